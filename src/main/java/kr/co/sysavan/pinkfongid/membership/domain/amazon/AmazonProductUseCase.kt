/*
 * Serves product pages for the Amazon market by passing each load to ProductRepository. It adds a
 * bearer header only when UserApi yields a session token; without one, the page is requested
 * anonymously. Every load method ends in getPage, and only loadProductsByCode passes a product id.
 * The region of the last successful page is kept until reset, and a single visibility flag answers
 * both isVisible and isEnabled.
 */
package kr.co.sysavan.pinkfongid.membership.domain.amazon

import app.account.UserApi
import app.membership.ProductApi

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.MembershipRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository

/**
 * Product pages for the Amazon market: a page is loaded with the session's token when the user is
 * signed in. The region is the one of the last page loaded.
 */
open class AmazonProductUseCase(
    private val productRepository: ProductRepository,
    private val membershipRepository: MembershipRepository,
    private val marketRepository: MarketRepository,
    private val userApi: UserApi
) : ProductApi {
    private var visible = true
    private var region: String? = null

    open suspend fun getPage(productId: String?): Result<ProductPage> {
        val token = userApi.getSessionToken<Request>(null)
        // Any non-success token, such as NotLoggedIn, just leaves out the header rather than
        // failing the load.
        val headers = if (token is Result.Success<String>) mapOf("Authorization" to "Bearer ${token.value}") else emptyMap()
        return productRepository.getPage(productId, headers).also {
            // A failed load leaves the previous region in place.
            if (it is Result.Success) region = it.value.region
        }
    }

    override suspend fun loadProducts(): Result<ProductPage> = getPage(null)

    override suspend fun loadProductsByCode(productCode: String?): Result<ProductPage> = getPage(productCode)

    override suspend fun loadAllProducts(): Result<ProductPage> = getPage(null)

    /**
     * params are not used; this loads the same page as loadProducts.
     */
    override suspend fun <T : Request> loadProductsPage(params: T): Result<ProductPage> = getPage(null)

    override suspend fun <T : Request> submitRequest(params: T) = Unit

    override fun reset() {
        region = null
    }

    override fun setVisible(enabled: Boolean) {
        visible = enabled
    }

    override fun isVisible(): Boolean = visible

    override fun isEnabled(): Boolean = visible

    override fun getRegion(): String? = region

    fun isLoggedIn(): Boolean = userApi.isLoggedIn()
}
