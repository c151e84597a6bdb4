package kr.co.sysavan.pinkfongid.membership.ui.delegate

import androidx.fragment.app.FragmentActivity

import kr.co.sysavan.pinkfongid.membership.ui.ProductActivityHost
import kr.co.sysavan.pinkfongid.membership.ui.interactive.InteractiveViewModel
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductFragment

/** The product screen and its view model, for the delegates. */
class ProductDelegateHost(val activity: FragmentActivity, val viewModel: InteractiveViewModel) {
    /** The product list, once its view is up. */
    fun productFragment(): ProductFragment? =
        (activity.supportFragmentManager.findFragmentByTag("product_fragment") as? ProductFragment)?.takeIf { it.view != null }

    fun showHidden() = (activity as ProductActivityHost).addHiddenFragment()
}
