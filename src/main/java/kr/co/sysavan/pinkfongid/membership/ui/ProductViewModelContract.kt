package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.data.Product

/** What the product screens ask of their view model. */
interface ProductViewModelContract<T : Product> {
    fun isEnabled(): Boolean

    fun getTitle(): String?

    fun setEnabled(enabled: Boolean)
}
