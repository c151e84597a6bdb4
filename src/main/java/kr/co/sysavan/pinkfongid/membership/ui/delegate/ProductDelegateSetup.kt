package kr.co.sysavan.pinkfongid.membership.ui.delegate

import android.widget.Toast

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.State

/**
 * Wires the view model's data to the product screen: list, notices, messages, and a tap that
 * opens the product's details.
 */
class ProductDelegateSetup(private val host: ProductDelegateHost) {
    private val viewModel = host.viewModel
    private val activity = host.activity

    /** The banner's link is the screen's subtitle. */
    fun setupBanner() {
        viewModel.banner.observe(activity) { banner -> activity.title = banner?.link ?: activity.getString(R.string.app_name) }
    }

    fun setupProductItems() {
        viewModel.productItems.observe(activity) { items -> host.productFragment()?.setItems(items) }
    }

    fun setupNotices() {
        viewModel.notices.observe(activity) { notices -> host.productFragment()?.showNotices(notices) }
    }

    /** A failed load is told. */
    fun setupLoadFailure() {
        viewModel.state.observe(activity) { state ->
            if (state != State.Ok) Toast.makeText(activity, R.string.product_load_failed, Toast.LENGTH_SHORT).show()
        }
    }

    fun setupToastTexts() {
        viewModel.toastText.observe(activity) { text -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show() }
    }

    fun setupToastResIds() {
        viewModel.toastResId.observe(activity) { resId -> Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show() }
    }

    fun setupClicks() {
        viewModel.selectedProduct.observe(activity) { host.showHidden() }
    }
}
