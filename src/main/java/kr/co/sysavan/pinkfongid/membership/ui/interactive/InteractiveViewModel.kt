/*
 * Adapts the shared page loader to pages from the interactive server, taking that server's product
 * list out of each loaded page.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import app.membership.ProductApi

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.ui.CaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.PageViewModel

/** The interactive server's products. */
class InteractiveViewModel(useCase: ProductApi, caseHandler: CaseHandler) :
    PageViewModel<Product.Interactive>(useCase, caseHandler) {
    /**
     * A page of any other kind yields null, which reload turns into an empty product list.
     */
    override fun productsOf(page: ProductPage): List<Product.Interactive>? = (page as? ProductPage.Interactive)?.productIds
}
