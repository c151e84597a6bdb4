package kr.co.sysavan.pinkfongid.membership.domain.amazon.interactive

import app.account.UserApi
import app.membership.OwnedItemsDeleter
import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse
import kr.co.sysavan.pinkfongid.membership.data.toSkuList
import kr.co.sysavan.pinkfongid.membership.data.updatePrices
import kr.co.sysavan.pinkfongid.membership.domain.amazon.AmazonProductUseCase
import kr.co.sysavan.pinkfongid.membership.repository.market.AmazonMarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.MembershipRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository

/**
 * Adds Amazon price merging to the pages that AmazonProductUseCase builds, and removes owned items
 * for the Amazon user through OwnedItemsDeleter.
 */
class InteractiveAmazonProductUseCaseImpl(
    private val productRepository: ProductRepository,
    private val ownedItemRepository: MembershipRepository,
    private val marketRepository: MarketRepository,
    private val userRepository: UserApi
) : AmazonProductUseCase(
    productRepository,
    ownedItemRepository,
    marketRepository,
    userRepository
), OwnedItemsDeleter {

    /**
     * Failed results from the parent are passed through untouched, and no price lookup is made for
     * them.
     */
    override suspend fun getPage(productId: String?): Result<ProductPage> {
        val result = super.getPage(productId)
        if (result !is Result.Success) return result
        val productPage = result.value
        // The same result object is returned after this call, so any price change has to land on
        // the page object itself.
        mergePrice(productPage)
        return result
    }

    // Fills in the Amazon SKU prices of an interactive page's products
    private suspend fun mergePrice(productPage: ProductPage) {
        // Any page that is not Interactive throws IllegalArgumentException here, which fails
        // getPage rather than returning an error result.
        require(productPage is ProductPage.Interactive)
        if (!productPage.productIds.isNullOrEmpty()) {
            // A null or empty SKU list skips the market call.
            toSkuList(productPage.productIds)?.let {
                if (it.isNotEmpty()) {
                    SkuDetailRequest.Amazon(it).let {
                        // If the SKU lookup fails, the error is dropped and the page keeps its
                        // earlier prices.
                        marketRepository.getSkuDetails(it).let { result ->
                            if (result is Result.Success) {
                                productPage.productIds.updatePrices(result.value)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This works only when the market repository is the Amazon one. Any other repository gives an
     * UnknownError result.
     */
    override suspend fun deleteOwnedItems(): Result<DeleteOwnedItemsResponse> =
        if (marketRepository is AmazonMarketRepository) {
            // If the fetched user info is not PidUserInfo, the request is built with 0L as the pid
            // id.
            userRepository.fetchUserInfo(null).let {
                DeleteOwnedItemsRequest.Amazon(
                    ownedItemRepository.amazonUserId(),
                    if (it is PidUserInfo) it.pidId else 0L
                ).let { request ->
                    ownedItemRepository.deleteOwnedItems(request)
                }
            }
        } else {
            Result.error(State.UnknownError)
        }
}
