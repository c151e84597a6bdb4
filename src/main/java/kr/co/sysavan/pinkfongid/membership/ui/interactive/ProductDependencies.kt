/*
 * Decides what the list shows about buying each product; PageViewModel.reload calls it once per
 * product, passing the whole list along.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.CaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.ProductItem
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.PtvPurchaseStatusResolver

/**
 * The product screen's case handler: PTV products through PtvPurchaseStatusResolver; an
 * interactive product by its own purchasable flag and status.
 */
class ProductDependencies : CaseHandler {
    private val ptvResolver = PtvPurchaseStatusResolver()

    /**
     * PTV products go to PtvPurchaseStatusResolver along with the full list, while any other
     * product is judged on its own. For example, no status and purchasable gives Pending, no
     * status and not purchasable gives NotApplicable, and status "x" with purchasable gives
     * Purchasable("x").
     */
    override fun resolve(bundle: ProductItem<*>, products: List<Product>): CaseHandler.Result {
        val product = bundle.product
        if (product is Product.Ptv) return ptvResolver.resolve(bundle, products)
        val status = product.purchaseStatus
        return when {
            status == null -> if (product.isPurchasable) CaseHandler.Result.Pending else CaseHandler.Result.NotApplicable
            product.isPurchasable -> CaseHandler.Result.Purchasable(status)
            else -> CaseHandler.Result.UnPurchasable(status)
        }
    }
}
