/*
 * Wraps a ProductQueryListener so that a successful result is first merged into PurchaseManager's
 * shared productDetails cache and copied onto the matching registered StoreItems, and only then
 * forwarded to the caller's listener.
 */
package kr.co.sysavan.ssiap

import kr.co.sysavan.ssiap.PurchaseManager.ProductDetails
import kr.co.sysavan.ssiap.PurchaseManager.ProductQueryListener
import kr.co.sysavan.ssiap.PurchaseManager.StoreItem

class ProductQueryCallbackWrapper internal constructor(private val listener: ProductQueryListener, private val priMan: PurchaseManager) : ProductQueryListener {
    // update current product details
    override fun onProductsQueried(success: Boolean, productDetailsMap: Map<String, ProductDetails>?) {
        if (success && null != productDetailsMap) {
            priMan.productDetails.putAll(productDetailsMap)
            for (storeItemId in productDetailsMap.keys) {
                val storeItem: StoreItem? = priMan.storeItemsById[storeItemId]
                val det: ProductDetails? = productDetailsMap[storeItemId]
                // Ids that were never registered are still cached above, but no StoreItem is
                // updated for them.
                if (null != storeItem && null != det) {
                    storeItem.setDescription(det.itemName)
                    storeItem.setCurrencyCode(det.itemPriceCurrencyCode)
                }
            }
        }
        // The caller's listener gets the untouched original arguments in every case, including
        // failure and a null map.
        listener.onProductsQueried(success, productDetailsMap)
    }
}
