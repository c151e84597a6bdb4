/*
 * Adapts the shared page loader to pages from the PTV server, taking that page's product list.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import app.membership.ProductApi

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.ui.CaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.PageViewModel

/** The PTV server's products, their statuses resolved through PtvPurchaseStatusResolver. */
class PinkfongTvViewModel(useCase: ProductApi, caseHandler: CaseHandler) :
    PageViewModel<Product.Ptv>(useCase, caseHandler) {
    /**
     * Any page not of the PTV kind gives null, and reload then shows no products.
     */
    override fun productsOf(page: ProductPage): List<Product.Ptv>? = (page as? ProductPage.Ptv)?.products
}
