package kr.co.sysavan.pinkfongid.membership.ui

/** The product screen, as its fragments and delegates use it. */
interface ProductActivityHost {
    fun addHiddenFragment()

    fun getLayoutId(): Int
}
