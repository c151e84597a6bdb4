/*
 * Holds one product's share of a billing Purchase: the item type and product ID passed in, the
 * Purchase itself, and field values read from it once during construction. Inventory.addPurchase
 * builds one instance per product ID of a purchase, so several instances can share one Purchase
 * object. Each setter reassigns only its own field, leaving the stored Purchase and the other
 * fields as they were.
 */
package kr.co.sysavan.ssiap.googlemarketv3

import com.android.billingclient.api.Purchase

/**
 * Represents an in-app purchase of a single product: its item type, its product ID and
 * the purchase fields copied from the billing library's [Purchase].
 */
class PurchaseInfo(itemType: String, sku: String, purchase: Purchase) {
    /**
     * Supplied by the caller, not read from the Purchase; Inventory.getOwnedSkusOfType filters
     * entries on it.
     */
    private var itemType: String
    /**
     * Inventory.addPurchase stores this entry under the same value it passes here.
     */
    private var sku: String
    private var purchase: Purchase
    private var orderId: String
    private var packageName: String
    private var purchaseTime: Long
    private var purchaseState: Int
    private var developerPayload: String
    private var purchaseToken: String
    private var quantity: Int
    private var autoRenewing: Boolean
    private var signature: String
    private var originalJson: String


    init {
        this.itemType = itemType
        this.sku = sku
        this.purchase = purchase
        // Read once here, so a later setPurchase does not refresh these fields.
        orderId = purchase.orderId
        packageName = purchase.packageName
        purchaseTime = purchase.g()
        purchaseState = purchase.f()
        developerPayload = purchase.developerPayload
        purchaseToken = purchase.purchaseToken
        quantity = purchase.i()
        autoRenewing = purchase.l()
        signature = purchase.signature
        originalJson = purchase.originalJson
    }

    fun getDeveloperPayload(): String {
        return developerPayload
    }

    fun getItemType(): String {
        return itemType
    }

    fun getOrderId(): String {
        return orderId
    }

    fun getOriginalJson(): String {
        return originalJson
    }

    fun getPackageName(): String {
        return packageName
    }

    fun getPurchase(): Purchase {
        return purchase
    }

    fun getPurchaseState(): Int {
        return purchaseState
    }

    fun getPurchaseTime(): Long {
        return purchaseTime
    }

    fun getPurchaseToken(): String {
        return purchaseToken
    }

    fun getQuantity(): Int {
        return quantity
    }

    fun getSignature(): String {
        return signature
    }

    fun getSku(): String {
        return sku
    }

    fun isAutoRenewing(): Boolean {
        return autoRenewing
    }

    fun setAutoRenewing(autoRenewing: Boolean) {
        this.autoRenewing = autoRenewing
    }

    fun setDeveloperPayload(developerPayload: String) {
        this.developerPayload = developerPayload
    }

    fun setItemType(itemType: String) {
        this.itemType = itemType
    }

    fun setOrderId(orderId: String) {
        this.orderId = orderId
    }

    fun setOriginalJson(originalJson: String) {
        this.originalJson = originalJson
    }

    fun setPackageName(packageName: String) {
        this.packageName = packageName
    }

    /**
     * Replaces only the stored Purchase; fields read from the old one stay unchanged.
     */
    fun setPurchase(purchase: Purchase) {
        this.purchase = purchase
    }

    fun setPurchaseState(purchaseState: Int) {
        this.purchaseState = purchaseState
    }

    fun setPurchaseTime(purchaseTime: Long) {
        this.purchaseTime = purchaseTime
    }

    fun setPurchaseToken(purchaseToken: String) {
        this.purchaseToken = purchaseToken
    }

    fun setQuantity(quantity: Int) {
        this.quantity = quantity
    }

    fun setSignature(signature: String) {
        this.signature = signature
    }

    /**
     * Does not re-key the entry in an Inventory map that already holds it.
     */
    fun setSku(sku: String) {
        this.sku = sku
    }

    /**
     * Prints the stored Purchase, not the copied fields, so setter changes other than setItemType
     * and setPurchase do not show here.
     */
    override fun toString(): String {
        return "PurchaseInfo(type:$itemType):$purchase"
    }
}
