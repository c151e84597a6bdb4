package kr.co.sysavan.pinkfongid.membership.ui.delegate

import kr.co.sysavan.pinkfongid.membership.ui.interactive.InteractiveViewModel

/** The view model's part that outlives the screen: the product last shown in detail. */
class ProductViewModelDelegate(private val viewModel: InteractiveViewModel) {
    val shownProductId: String?
        get() = viewModel.productDetail.value?.productId

    fun reload(shownProductId: String? = null) = viewModel.reload(shownProductId)
}
