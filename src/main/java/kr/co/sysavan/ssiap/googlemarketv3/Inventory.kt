package kr.co.sysavan.ssiap.googlemarketv3

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class Inventory {
    private var skuDetailsMap: MutableMap<String, SkuDetails> = HashMap()
    private var purchaseMap: MutableMap<String, PurchaseInfo> = HashMap()

    /**
     * Adds a purchase to the current inventory, one entry per product ID it contains.
     * @param purchase the purchase to be added
     */
    fun addPurchase(itemType: String, purchase: Purchase) {
        purchase.k().forEach { sku ->
            purchaseMap[sku] = PurchaseInfo(itemType, sku, purchase)
        }

    }

    fun addSkuDetails(details: SkuDetails) {
        skuDetailsMap[details.sku] = details
    }

    fun erasePurchase(sku: String) {
        purchaseMap.remove(sku)
    }

    /** Returns a list of all owned product IDs.  */
    fun getAllOwnedSkus() = purchaseMap.keys.toList()

    /** Returns a list of all owned product IDs of a given type  */
    fun getOwnedSkusOfType(itemType: String): List<String> =
        purchaseMap.values.filter { it.getItemType() == itemType }.map { it.getSku() }

    fun getAllPurchases() = purchaseMap.values.toList()

    /**
     * Returns a purchase object for a given product, or null if there is no purchase.
     * @param sku The product ID to check.
     * @return The purchase information for the purchase of the given sku, or null if there is no
     * purchase of that sku.
     */
    fun getPurchase(sku: String) = purchaseMap[sku]


    fun getPurchaseMap() = purchaseMap

    /**
     * Returns the listing details for a given product.
     * @param sku The product ID to get the details for.
     * @return The details for the given product, or null if there are none.
     */
    fun getSkuDetails(sku: String) = skuDetailsMap[sku]

    fun getSkuDetailsMap() = skuDetailsMap

    /**
     * Returns whether or not there exists details for a given product.
     * @param sku The product ID to check for the presence of details.
     * @return Whether details exist for the given product.
     */
    fun hasDetails(sku: String) = skuDetailsMap.containsKey(sku)

    /**
     * Returns whether a user has purchased a given product.
     * @param sku The product ID to check for ownership.
     * @return If the user owns the given product.
     */
    fun hasPurchase(sku: String) = purchaseMap.containsKey(sku)

    fun setPurchaseMap(inapp: MutableMap<String, PurchaseInfo>) {
        purchaseMap = inapp
    }

    fun setSkuDetailsMap(inapp: MutableMap<String, SkuDetails>) {
        skuDetailsMap = inapp
    }
}
