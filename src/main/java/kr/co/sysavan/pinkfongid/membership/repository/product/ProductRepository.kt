/*
 * Fetches a product page from the configured server, parsing it in the PTV form when the server is
 * Pinkfongtv and in the interactive form otherwise.
 */
package kr.co.sysavan.pinkfongid.membership.repository.product

import kr.co.sysavan.pinkfongid.membership.PinkfongConfig
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.repository.Http

/**
 * Product pages of the configured server: <server>/products[?product_id=..].
 */
class ProductRepository(private val server: PinkfongConfig.Server) {
    suspend fun getPage(productId: String?, headers: Map<String, String>): Result<ProductPage> {
        val url = server.url + "/products" + (productId?.let { "?product_id=$it" } ?: "")
        val type = if (server is PinkfongConfig.Server.Pinkfongtv) ProductPage.Ptv::class.java else ProductPage.Interactive::class.java
        // The headers, such as the bearer token from the use case, go with a GET, and no body is
        // sent.
        return Http.call(url, type, headers)
    }
}
