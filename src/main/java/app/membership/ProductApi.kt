package app.membership

import kotlin.k2_2

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.Request

/**
 * Suspend-style loaders: each returns its result or a suspension marker and resumes the callback
 * with a ProductPage result.
 */
interface ProductApi {

    suspend fun loadProducts(): Result<ProductPage>

    /**
     * productCode may be null, unlike the request arguments of the other loaders.
     */
    suspend fun loadProductsByCode(productCode: String?): Result<ProductPage>

    suspend fun loadAllProducts(): Result<ProductPage>

    suspend fun <T : Request> loadProductsPage(params: T): Result<ProductPage>

    /**
     * Resumes with k2_2, whose toString is kotlin.Unit, so completion carries no payload.
     */
    suspend fun <T : Request> submitRequest(params: T): k2_2

    fun reset()

    /**
     * setVisible and isVisible form a pair; isEnabled has no setter in this interface.
     */
    fun setVisible(enabled: Boolean)

    fun isVisible(): Boolean

    fun isEnabled(): Boolean

    fun getRegion(): String?
}
