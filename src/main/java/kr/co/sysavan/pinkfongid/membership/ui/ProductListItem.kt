package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product

/** A row of the product list: a product, or a loading or failed placeholder. */
sealed class ProductListItem

/** A product, whether the user is signed in, and what its case handler decided. */
data class ProductItem<T : Product>(
    val product: T,
    val isLoggedIn: Boolean,
    val result: CaseHandler.Result = CaseHandler.Result.NotApplicable
) : ProductListItem()

class LoadingItem : ProductListItem() {
    companion object {
        private const val ROWS = 3

        @JvmStatic
        fun items(): List<ProductListItem> = List(ROWS) { LoadingItem() }
    }
}

data class FailedItem(val image: Int) : ProductListItem() {
    companion object {
        @JvmStatic
        fun items(): List<ProductListItem> = listOf(FailedItem(R.drawable.product_failed))
    }
}
