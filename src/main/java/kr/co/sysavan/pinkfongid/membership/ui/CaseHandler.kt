package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.data.Product

/**
 * Decides whether a product of the page can be bought, given all the page's products.
 */
interface CaseHandler {
    sealed class Result {
        data class Purchasable(val status: String) : Result()
        data class UnPurchasable(val status: String) : Result()
        object NotApplicable : Result()
        object Pending : Result()
    }

    fun resolve(bundle: ProductItem<*>, products: List<Product>): Result
}
