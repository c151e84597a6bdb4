/*
 * Declares product loading: suspending loaders that differ in scope (default, by code, all, or
 * driven by a Request), plus synchronous accessors for reset, visibility, the enabled flag and the
 * region.
 */
package app.membership

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.Request

/**
 * Suspending loaders: each returns a ProductPage result.
 */
interface ProductApi {

    suspend fun loadProducts(): Result<ProductPage>

    /**
     * The code may be null; what a null code selects is up to the implementation.
     */
    suspend fun loadProductsByCode(productCode: String?): Result<ProductPage>

    suspend fun loadAllProducts(): Result<ProductPage>

    suspend fun <T : Request> loadProductsPage(params: T): Result<ProductPage>

    /**
     * Completion carries no payload.
     */
    suspend fun <T : Request> submitRequest(params: T)

    fun reset()

    fun setVisible(enabled: Boolean)

    fun isVisible(): Boolean

    fun isEnabled(): Boolean

    fun getRegion(): String?
}
