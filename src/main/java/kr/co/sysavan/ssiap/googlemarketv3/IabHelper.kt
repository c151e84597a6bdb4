package kr.co.sysavan.ssiap.googlemarketv3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.sysavan.sspatcher.Logger

import org.json.JSONException

class IabHelper(
    ctx: Context,
    public var base64PublicKey: String,
    bundle: Bundle?
) : PurchasesUpdatedListener {

    // Is setup done?
    var setupDone = false

    // Has this object been disposed of?
    var disposed = false

    // Are subscriptions supported?
    var subscriptionsSupported = false

    // Is an asynchronous operation in progress?
    // (only one at a time can be in progress)
    private var asyncInProgress = false

    // (for logging/debugging)
    // if asyncInProgress == true, what asynchronous operation is in progress?
    var asyncOperation = ""

    /**
     * Null before startSetup and after a service disconnect.
     */
    var billingClient: BillingClient? = null

    // The item type of the current purchase flow
    private var purchasingItemType: String? = null

    // Request code, kept in the saved state
    private var requestCode = 0

    // Application context of the context passed during initialization
    var context: Context

    // The listener notified of finished purchase operations
    private var purchaseListener: OnIabPurchaseFinishedListener? = null

    // Debug tag, for logging
    var logTag = "IabHelper"

    // Enable debug logging?
    var debugLog = false

    /**
     * Called to notify that setup is complete.
     */
    interface OnIabSetupFinishedListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param result The result of the setup process.
         */
        public fun onIabSetupFinished(result: IabResult)
    }

    /**
     * Callback for when a purchase is finished.
     */
    interface OnIabPurchaseFinishedListener {
        /**
         * Callback for when a purchase is finished.
         *
         * @param result    IabResult
         * @param purchases The purchases, if any.
         */
        public fun onIabPurchaseFinished(result: IabResult, purchases: List<Purchase>?)
    }

    /**
     * Callback that notifies when a consumption operation finished.
     */
    interface OnConsumeFinishedListener {
        /**
         * Callback that notifies when a consumption operation finished.
         *
         * @param purchase The purchase that was (or was to be) consumed.
         * @param result   The result of the consumption operation.
         */
        public fun onConsumeFinished(purchase: PurchaseInfo, result: IabResult)
    }

    /**
     * Callback that notifies when multiple consumption operations finished.
     */
    interface OnConsumeMultiFinishedListener {
        /**
         * Callback that notifies when multiple consumption operations finished.
         *
         * @param purchases The purchases that were (or were to be) consumed.
         * @param results   The results of the consumption operations.
         */
        public fun onConsumeMultiFinished(purchases: List<PurchaseInfo>, results: List<IabResult>)
    }

    /**
     * Listener that notifies when an inventory query operation completes.
     */
    interface QueryInventoryFinishedListener {
        /**
         * Listener that notifies when an inventory query operation completes.
         *
         * @param result    The result of the operation.
         * @param inventory The inventory.
         */
        public fun onQueryInventoryFinished(result: IabResult, inventory: Inventory)
    }

    /**
     * Only one operation may run at a time. Every path that starts one must reach
     * endAsyncOperation, or every later purchase, query or consume throws here.
     */
    private fun startAsyncOperation(operationId: String) {
        if (asyncInProgress) {
            throw IllegalStateException(
                "Can't start async operation (" +
                        operationId + ") because another async operation(" +
                        asyncOperation + ") is in progress."
            )
        }
        asyncOperation = operationId
        asyncInProgress = true
        logDebug("Starting async operation: $operationId")
    }

    /**
     * A missing code counts as OK. A Long is narrowed with toInt(), and any other type throws.
     */
    private fun getResponseCodeFromBundle(bundle: Bundle): Int {
        val responseCode = bundle[RESPONSE_CODE]
        return when (responseCode) {
            null -> {
                logDebug("Bundle with null response code, assuming OK (known issue)")
                RESULT_OK
            }
            is Int -> {
                responseCode
            }
            is Long -> {
                responseCode.toInt()
            }
            else -> {
                logError("Unexpected type for bundle response code.")
                logError(responseCode.javaClass.name)
                throw RuntimeException("Unexpected type for bundle response code: " + responseCode.javaClass.name)
            }
        }
    }

    // The response code may come as an Int or as a Long
    private fun getResponseCodeFromIntent(intent: Intent): Int {
        // Unlike a missing code, a missing extras bundle gives RESULT_UNKNOWN rather than OK.
        val extras = intent.extras ?: return RESULT_UNKNOWN
        val responseCode = extras[RESPONSE_CODE]
        return when (responseCode) {
            null -> {
                logError("Intent with no response code, assuming OK (known issue)")
                RESULT_OK
            }
            is Int -> {
                responseCode
            }
            is Long -> {
                responseCode.toInt()
            }
            else -> {
                logError("Unexpected type for intent response code.")
                logError(responseCode.javaClass.name)
                throw RuntimeException("Unexpected type for intent response code: " + responseCode.javaClass.name)
            }
        }
    }

    /**
     * Only the application context is kept, so the helper holds no reference to the calling
     * activity. Saved state is restored before any operation can run.
     */
    init {
        this.context = ctx.applicationContext
        restoreState(bundle)
        logDebug("IAB helper created.")
    }

    /**
     * Enables or disables debug logging for In-app Billing.
     *
     * @param enable Set to true to enable debug logging, false to disable debug logging.
     */
    public fun setDebugLogVerified(enable: Boolean) {
        verifyState()
        debugLog = enable
    }

    /**
     * Stays false until setup has finished with a successful feature check.
     */
    public val isSubscriptionsSupportedChecked: Boolean
        /**
         * Returns whether subscriptions are supported.
         */
        get() {
            verifyState()
            return subscriptionsSupported
        }

    /**
     * Sets a listener that will be notified of any finished purchase operations.
     */
    public fun setPurchaseListener(purchaseListener: OnIabPurchaseFinishedListener) {
        this.purchaseListener = purchaseListener
    }

    public fun setPurchaseListenerOrNull(purchaseFinishedListener: OnIabPurchaseFinishedListener?) {
        purchaseListener = purchaseFinishedListener
    }

    public fun getPurchaseListener(): OnIabPurchaseFinishedListener? {
        return purchaseListener
    }

    /**
     * Starts the setup process. This will start up the setup process asynchronously.
     * You will be notified through the listener when the setup process is complete.
     *
     * @param listener The listener to notify when the setup process is complete.
     */
    public fun startSetup(listener: OnIabSetupFinishedListener?) {
        // If already set up, can't do it again.
        verifyState()
        if (setupDone) {
            throw IllegalStateException("IAB helper is already set up.")
        }

        logDebug("Starting in-app billing setup.")
        // This object is registered as the purchase listener, so all purchase outcomes come back
        // through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build().also {
                it?.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        logDebug("Billing service connected.")
                        try {
                            val packageName = context.packageName
                            logDebug("Checking for in-app billing 3 support.")

                            // check for in-app billing v3 support
                            val response = billingResult.responseCode
                            // On failure setupDone stays false, so every operation guarded by
                            // ensureSetupDone keeps throwing.
                            if (response != RESULT_OK) {
                                listener?.onIabSetupFinished(
                                    IabResult(
                                        response,
                                        "Error checking for billing v4 support."
                                    )
                                )

                                return
                            }

                            logDebug("In-app billing version 3 supported for $packageName")

                            // check for subscriptions support
                            val result = billingClient?.isFeatureSupported("subscriptions")
                            var responseCode = result?.responseCode
                            if (responseCode == RESULT_OK) {
                                subscriptionsSupported = true
                            }

                            // Setup is marked done before the listener runs, so the listener may
                            // start queries immediately.
                            setupDone = true
                            listener?.onIabSetupFinished(IabResult(RESULT_OK, "Setup successful."))
                        } catch (e: RemoteException) {
                            listener?.onIabSetupFinished(
                                IabResult(
                                    IABHELPER_REMOTE_EXCEPTION,
                                    "RemoteException while setting up in-app billing."
                                )
                            )
                            e.printStackTrace()
                        }

                    }

                    // After a disconnect, calls made through billingClient?. are skipped silently.
                    // setupDone keeps its value.
                    override fun onBillingServiceDisconnected() {
                        logDebug("Billing client disconnected.")
                        billingClient = null
                    }

                })
            }
    }

    /**
     * Launches a subscription purchase flow for the given SKU.
     * The extraData is not used.
     *
     * @param act         The calling activity.
     * @param sku         The SKU of the item to purchase.
     * @param requestCode A request code (to differentiate from other responses -- as in [startActivityForResult][Activity.startActivityForResult]).
     * @param listener    The listener to notify when the purchase flow cannot be started
     */
    @JvmOverloads
    public fun launchSubscription(
        act: Activity,
        sku: String,
        requestCode: Int,
        listener: OnIabPurchaseFinishedListener?,
        extraData: String? = ""
    ) {
        startPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData)
    }

    /**
     * Launches an in-app purchase flow for the given SKU.
     * The extraData is not used.
     *
     * @param act         The calling activity.
     * @param sku         The SKU of the item to purchase.
     * @param requestCode A request code (to differentiate from other responses -- as in [Activity.startActivityForResult]).
     * @param listener    The listener to notify when the purchase flow cannot be started
     */
    @JvmOverloads
    public fun launchInAppPurchase(
        act: Activity,
        sku: String,
        requestCode: Int,
        listener: OnIabPurchaseFinishedListener,
        extraData: String = ""
    ) {
        startPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData)
    }

    private fun startPurchaseFlow(
        activity: Activity,
        sku: String,
        skuType: String,
        requestCode: Int,
        listener: OnIabPurchaseFinishedListener?,
        extraData: String?
    ) {
        verifyState()
        ensureSetupDone("launchPurchaseFlow")
        startAsyncOperation("launchPurchaseFlow")

        // The async operation is ended before the listener is told, so the listener can launch
        // another flow.
        if (skuType == ITEM_TYPE_SUBS && !subscriptionsSupported) {
            val r = IabResult(
                IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                "Subscriptions are not available."
            )
            this@IabHelper.endAsyncOperation()
            listener?.onIabPurchaseFinished(r, null)
            return
        }

        try {
            logDebug("Constructing buy for $sku, item type: $skuType")

            val skuList = ArrayList<String>().also {
                it.add(sku)
            }

            val skuDetailsParams = SkuDetailsParams.newBuilder().apply {
                setSkusList(skuList).setType(skuType)
            }.build()

            // The in-progress flag set above is cleared in onPurchasesUpdated, not when this query
            // returns.
            billingClient?.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                launchBillingFlow(listener, this, activity, billingResult, skuDetailsList)
            }
        } catch (e: RemoteException) {
            logError("RemoteException while launching purchase flow for sku $sku")
            e.printStackTrace()

            this@IabHelper.endAsyncOperation()
            listener?.onIabPurchaseFinished(
                IabResult(
                    IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"
                ), null
            )
        } catch (e: Exception) {
            logError("RemoteException while launching purchase flow for sku $sku")
            e.printStackTrace()

            this@IabHelper.endAsyncOperation()
            listener?.onIabPurchaseFinished(
                IabResult(
                    IABHELPER_UNKNOWN_ERROR,
                    "Unknown exception while starting purchase flow"
                ), null
            )
        }

    }

    private fun launchBillingFlow(
        listener: OnIabPurchaseFinishedListener?,
        iabHelper: IabHelper,
        activity: Activity,
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        if (billingResult.responseCode == RESULT_OK) {

            // The query asked for a single sku, so only the first details entry is used.
            skuDetailsList?.let {
                val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(it[0])
                    .build()

                iabHelper.billingClient?.launchBillingFlow(activity, billingFlowParams)
            }
        } else {
            listener?.onIabPurchaseFinished(
                IabResult(
                    billingResult.responseCode,
                    "Unable to buy item"
                ), null
            )
        }
    }


    /**
     * The keys must match those written in saveState. A missing key keeps the current value, and
     * requestCode falls back to its current value.
     */
    private fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            bundle.getString("mAsyncOperation")?.let { asyncOperation = it }
            requestCode = bundle.getInt("mRequestCode", requestCode)
            bundle.getString("mPurchasingItemType")?.let { purchasingItemType = it }
        }
    }

    private fun logError(msg: String) {
        Log.e(logTag, "In-app billing error: $msg")
    }

    private fun logWarning(msg: String) {
        Log.w(logTag, "In-app billing warning: $msg")
    }

    fun logDebug(msg: String) {
        // Either the per-instance flag or the global Logger flag enables debug output.
        if (debugLog || Logger.debugEnabled) {
            Log.d(logTag, msg)
        }
    }

    /**
     * Purchase results arrive here rather than through an activity result, because this object is
     * the client's PurchasesUpdatedListener. The async flag is cleared first, so a listener may
     * start the next operation. The purchase listener can be called more than once per update:
     * once from inside the branch below and again with the final outcome.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        verifyState()
        endAsyncOperation()

        val responseCode = billingResult.responseCode
        var grantedPurchases: List<Purchase>? = purchases
        // Worked example for RESULT_OK with 3 purchases where one fails verification and has one
        // sku. The listener first gets one VERIFICATION_FAILED call with null. It then gets a
        // final VERIFICATION_FAILED call with the 2 verified purchases. If all 3 verify, it gets
        // "Success" with all 3, then "Purchase success" with the same 3.
        val outcome: IabResult? =
            when (responseCode) {
                RESULT_OK -> {
                    var responseResult = IabResult(RESULT_OK, "Purchase success")
                    logDebug("Successful resultcode from purchase activity.")
                    logDebug("Purchase data: $purchases")

                    purchases?.let {
                        try {
                            val verifiedPurchases = ArrayList<Purchase>()
                            for (purchase in it) {
                                logDebug("Data signature: ${purchase.signature}")
                                // Each purchase is checked against base64PublicKey. Failed
                                // purchases are left out of grantedPurchases and are neither
                                // consumed nor acknowledged.
                                val signatureValid = Security.verifyPurchase(
                                    base64PublicKey,
                                    purchase.originalJson,
                                    purchase.signature
                                )
                                if (!signatureValid) {
                                    // One failure notice is sent per sku of the rejected purchase.
                                    // responseResult ends holding the message for its last sku.
                                    for (sku in purchase.skus) {
                                        logError("Purchase signature verification FAILED for sku $sku")
                                        responseResult = IabResult(
                                            IABHELPER_VERIFICATION_FAILED,
                                            "Signature verification failed for sku $sku"
                                        )
                                        purchaseListener?.onIabPurchaseFinished(responseResult, null)
                                    }
                                    // This only fires when the purchase listed no skus, so the
                                    // loop above left the result at OK. The generic failure
                                    // message is used instead.
                                    if (responseResult.response == RESULT_OK) {
                                        responseResult = IabResult(
                                            IABHELPER_VERIFICATION_FAILED,
                                            "Signature verification failed"
                                        )
                                    }
                                    continue
                                }
                                verifiedPurchases.add(purchase)

                                logDebug("PurchaseToken: ${purchase.purchaseToken}")
                                // Depending on purchase.l(), a verified purchase is either
                                // consumed or acknowledged. Both replies are only logged and do
                                // not change the result reported to the listener.
                                if (purchase.l()) {
                                    val consumeParams = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()
                                    billingClient?.consumeAsync(consumeParams)
                                    { billingResult, str ->
                                        logConsumeResult(billingResult, str)
                                    }
                                } else {
                                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()
                                    billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                                        logAcknowledgeResult(billingResult)
                                    }
                                }
                            }
                            grantedPurchases = verifiedPurchases
                            // The early "Success" call happens only when no purchase was rejected.
                            // It passes the original list, which then equals verifiedPurchases.
                            if (verifiedPurchases.size == it.size) {
                                logDebug("Purchase signature successfully verified.")
                                purchaseListener?.onIabPurchaseFinished(IabResult(RESULT_OK, "Success"), purchases)
                            }
                        } catch (e: JSONException) {
                            // On a parse failure, no purchases are granted, even those already
                            // verified before the exception.
                            grantedPurchases = null
                            logError("Failed to parse purchase data.")
                            e.printStackTrace()
                            responseResult = IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.")
                            purchaseListener?.onIabPurchaseFinished(responseResult, null)
                        }
                    }
                    responseResult
                }
                RESULT_USER_CANCELED -> {
                    val r = IabResult(RESULT_USER_CANCELED, "User canceled.")
                    purchaseListener?.onIabPurchaseFinished(r, null)
                    r
                }
                // The literal 2 has no named constant here; getResponseDescription calls it
                // "Unknown". -1, 2 and 3 are all reported as RESULT_BILLING_UNAVAILABLE, and the
                // listener gets only the final call.
                RESULT_SERVICE_DISCONNECTED, 2, RESULT_BILLING_UNAVAILABLE ->
                    IabResult(RESULT_BILLING_UNAVAILABLE, "Service or Billing Error.")

                // The listener is called twice: first with ITEM_ALREADY_OWNED and "Success", then
                // with "Item already owned". Both calls carry the unfiltered purchases.
                RESULT_ITEM_ALREADY_OWNED -> {
                    val billingResult =
                        IabResult(
                            RESULT_ITEM_ALREADY_OWNED,
                            "Item already owned"
                        )
                    purchaseListener?.onIabPurchaseFinished(
                        IabResult(
                            RESULT_ITEM_ALREADY_OWNED,
                            "Success"
                        ), purchases
                    )
                    billingResult
                }
                else ->
                    IabResult(RESULT_UNKNOWN, "Unknown Error.")
            }

        // Every branch of the when yields a result, so this final notification is always sent.
        outcome?.let {
            purchaseListener?.onIabPurchaseFinished(it, grantedPurchases)
        }
    }


    /**
     * Queries the Google Play Billing for the owned in-app products and their details.
     * The listener is called on the main UI thread.
     *
     * @param listener      [QueryInventoryFinishedListener] to be called after this operation is complete.
     */
    public fun queryInventory(listener: QueryInventoryFinishedListener) {
        // querySkuDetails is ignored, and an empty sku list means no extra details are requested.
        queryInventory(true, emptyList(), listener)
    }

    /**
     * Queries the Google Play Billing for the owned in-app products and their details.
     * The listener is called on the main UI thread.
     *
     * @param querySkuDetails   Not used.
     * @param listener          [QueryInventoryFinishedListener] to be called after this operation is complete.
     */
    public fun queryInventory(querySkuDetails: Boolean, listener: QueryInventoryFinishedListener) {
        queryInventory(querySkuDetails, emptyList(), listener)
    }

    /**
     * Queries the Google Play Billing for the owned in-app products and the details of the given skus.
     * The listener is called on the main UI thread.
     *
     * @param querySkuDetails   Not used.
     * @param moreSkus          A list of sku strings whose details are queried.
     * @param listener [QueryInventoryFinishedListener] to be called after this operation is complete.
     */
    public fun queryInventory(
        querySkuDetails: Boolean,
        moreSkus: List<String>,
        listener: QueryInventoryFinishedListener
    ) {
        // Only the in-app pass starts here; the subscription pass is chained from
        // onSkuDetailsResponse.
        verifyState()
        ensureSetupDone("queryInventory")
        startAsyncOperation("refresh inventory")
        val result: Inventory = Inventory()
        queryInventoryPurchase(ITEM_TYPE_INAPP, moreSkus, result, listener)
    }

    /**
     * Queries the Google Play Billing for a list of purchased products and logs a failure.
     *
     * @param inv Not used.
     * @param itemType type of product to be queried.
     * @return int  {@linkplain #RESULT_OK}.
     */
    @Throws(JSONException::class, RemoteException::class)
    public fun queryPurchases(
        inv: Inventory,
        itemType: String
    ): Int {
        logDebug("Querying owned items, item type: $itemType")
        logDebug("Package name: ${context.packageName}")

        // The returned RESULT_OK is not the service's answer. That answer is only logged, and inv
        // is left unchanged.
        billingClient?.queryPurchasesAsync(itemType)
        { billingResult, purchases ->
            logOwnedItemsResult(billingResult, purchases)
        }

        return RESULT_OK
    }

    private fun logOwnedItemsResult(
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        val response = billingResult.responseCode
        if (response != RESULT_OK) {
            logDebug("getPurchases() failed: ${getResponseDescription(response)}")
        }
    }

    // State check hook; currently does nothing.
    private fun verifyState() {
        // Nothing to do
    }

    private fun ensureSetupDone(operation: String) {
        if (!setupDone) {
            logError("Illegal state for operation ($operation): IAB helper is not set up.")
            throw IllegalStateException("IAB helper is not set up. Can't perform operation: $operation")
        }
    }

    /**
     * Consumes the given in-app purchase.
     * See also [consumeAsync]
     */
    @Throws(IabException::class)
    public fun consumeItem(itemInfo: PurchaseInfo) {
        verifyState()
        ensureSetupDone("consume")

        // Only in-app items can be consumed. Subscriptions are rejected before the token is
        // examined.
        if (itemInfo.itemType != ITEM_TYPE_INAPP) {
            throw IabException(
                IABHELPER_INVALID_CONSUMPTION,
                "Items of type '" + itemInfo.itemType + "' can't be consumed."
            )
        }

        try {
            val token = itemInfo.purchaseToken
            val sku = itemInfo.sku
            // An empty token throws IabException. In runConsumeAsync this becomes the result for
            // that purchase instead of stopping the loop.
            if (token == "") {
                logError("Can't consume " + sku + ". No token.")
                throw IabException(
                    IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                            + sku + " " + itemInfo
                )
            }

            logDebug("Consuming sku: $sku, token: $token")
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build()

            // consumeItem returns once the request is issued. The service's answer comes later in
            // onConsumeCompleted. The OK result that runConsumeAsync records therefore means the
            // request was sent.
            billingClient?.consumeAsync(consumeParams) { billingResult: BillingResult, purchaseToken: String ->
                onConsumeCompleted(sku, billingResult, purchaseToken)
            }

        } catch (e: RemoteException) {
            throw IabException(
                IABHELPER_REMOTE_EXCEPTION,
                "Remote exception while consuming. PurchaseInfo: $itemInfo", e
            )
        }

    }

    private fun onConsumeCompleted(
        sku: String,
        consumeResult: BillingResult,
        purchaseToken: String
    ) {
        if (consumeResult.responseCode != RESULT_OK) {
            logDebug("Error consuming consuming sku $sku. ${getResponseDescription(consumeResult.responseCode)}")
            throw IabException(consumeResult.responseCode, "Error consuming sku $sku")
        } else {
            logDebug("Successfully consumed sku: $sku")
        }
    }


    /**
     * Consumes the given purchases asynchronously and notifies the multi listener.
     */
    public fun consumeAllAsyncWithListener(
        purchases: List<PurchaseInfo>,
        multiListener: OnConsumeMultiFinishedListener?
    ) {
        verifyState()
        ensureSetupDone("consume")
        consumeAllAsync(purchases, null, multiListener)
    }

    /**
     * Asynchronous wrapper for item consumption.
     *
     * See also [consumeItem]
     * @param purchase
     * @param listener Callback that notifies on the main UI thread when the consumption operation finished.
     */
    public fun consumeAsync(purchase: PurchaseInfo, listener: OnConsumeFinishedListener) {
        verifyState()
        ensureSetupDone("consume")
        val list = ArrayList<PurchaseInfo>()
        list.add(purchase)
        consumeAllAsync(list, listener, null)
    }

    /**
     * Ends the async operation in progress.
     */
    private fun endAsyncOperation() {
        logDebug("Ending async operation: $asyncOperation")
        asyncOperation = ""
        asyncInProgress = false
    }

    /**
     * Marks this object as disposed and clears the purchase listener.
     */
    public fun dispose() {
        // Clearing setupDone makes later operations throw from ensureSetupDone. The billing client
        // itself is left as is.
        logDebug("Disposing.")
        setupDone = false
        disposed = true
        purchaseListener = null
    }

    public val isAsyncInProgress: Boolean
        /**
         * Whether the instance is processing an asynchronous operation.
         * Only one asynchronous operation can be in progress at a time.
         */
        get() = asyncInProgress

    /**
     * Save the state to bundle.
     */
    public fun saveState(outState: Bundle) {
        // These keys are read back by restoreState; renaming one side silently drops the value.
        outState.putString("mAsyncOperation", asyncOperation)
        outState.putInt("mRequestCode", requestCode)
        outState.putString("mPurchasingItemType", purchasingItemType)
    }

    public fun setRequestCodeValue(requestCode: Int) {
        this.requestCode = requestCode
    }

    public fun getRequestCode(): Int {
        return requestCode
    }

    /**
     * This bypasses startAsyncOperation and leaves asyncOperation untouched. Setting true blocks
     * all later operations until endAsyncOperation runs.
     */
    public fun setAsyncInProgress(progress: Boolean) {
        asyncInProgress = progress
    }

    /**
     * Consumes the purchases on a background thread.
     */
    private fun consumeAllAsync(
        purchases: List<PurchaseInfo>,
        singleListener: OnConsumeFinishedListener?,
        multiListener: OnConsumeMultiFinishedListener?
    ) {
        // The handler is bound to the main looper, so both listeners run on the main thread. The
        // operation is marked in progress before the thread starts, so an overlapping call throws
        // on the caller's thread.
        val handler = Handler(Looper.getMainLooper())
        startAsyncOperation("consume")
        Thread {
            runConsumeAsync(purchases, handler, singleListener, multiListener)
        }.start()
    }

    /**
     * Consumes each purchase, then posts the results to the listeners through the handler.
     */
    private fun runConsumeAsync(
        purchases: List<PurchaseInfo>,
        handler: Handler,
        singleListener: OnConsumeFinishedListener?,
        multiListener: OnConsumeMultiFinishedListener?
    ) {

        // results gets an entry only for success or for an IabException that carries a result.
        // When every purchase yields one, results[i] belongs to purchases[i]. For example, if the
        // first purchase has an empty token, results[0] is the missing-token error.
        val results = mutableListOf<IabResult>()
        for (purchase in purchases) {
            try {
                consumeItem(purchase)
                results.add(IabResult(RESULT_OK, "Successful consume of sku " + purchase.sku))

            } catch (ex: IabException) {
                ex.result?.let { results.add(it) }
            }
        }

        // The flag is cleared on the worker thread before the listeners are posted. A listener may
        // therefore start a new operation right away.
        this@IabHelper.endAsyncOperation()

        // consumeAsync always passes a one-element list, so the single listener gets that purchase
        // and its result. Both posts run, and each skips a null listener.
        handler.post {
            singleListener?.onConsumeFinished(
                purchases[0],
                results[0]
            )
        }
        handler.post {
            multiListener?.onConsumeMultiFinished(
                purchases,
                results
            )
        }
    }

    public fun setPurchasingItemType(purchasingItemType: String?) {
        this.purchasingItemType = purchasingItemType
    }

    public fun getPurchasingItemType(): String? {
        return purchasingItemType
    }

    // Enables or disables debug logging and sets the log tag.
    public fun setDebugLogWithTag(debugLog: Boolean, tag: String) {
        // setDebugLogVerified runs first, so the tag changes only if that call returns.
        setDebugLogVerified(debugLog)
        logTag = tag
    }

    private fun queryInventoryPurchase(
        skuType: String,
        moreItemSkus: List<String>,
        inventory: Inventory,
        listener: QueryInventoryFinishedListener
    ) {

        val handler = Handler(Looper.getMainLooper())
        CoroutineScope(Dispatchers.c()).launch {
            var result = IabResult(RESULT_OK, "Inventory refresh successful.")

            // The try only covers issuing the request. The response is handled later in
            // onInventoryPurchasesResponse, outside this catch.
            try {
                billingClient?.queryPurchasesAsync(skuType) { billingResult, purchases ->
                    onInventoryPurchasesResponse(
                        inventory,
                        skuType,
                        moreItemSkus,
                        listener,
                        billingResult,
                        purchases
                    )
                }

            } catch (ex: IabException) {
                ex.result?.let { result = it }
                this@IabHelper.endAsyncOperation()
                launch(Dispatchers.e()) {
                    listener.onQueryInventoryFinished(result, inventory)
                }
                handler.post {
                    notifyInventoryResult(listener, result, inventory)
                }
            }
        }

    }

    private fun onInventoryPurchasesResponse(
        inventory: Inventory,
        skuType: String,
        moreItemSkus: List<String>,
        listener: QueryInventoryFinishedListener,
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {

        if (billingResult.responseCode == RESULT_OK) {
            purchases?.let {
                for (purchase in it) {
                    inventory.addPurchase(ITEM_TYPE_INAPP, purchase)
                }
            }
        }
        // Sku details are queried even when the purchase query did not return OK.
        querySkuDetailsAsync(skuType, moreItemSkus, inventory, listener)
    }

    private fun notifyInventoryResult(
        listener: QueryInventoryFinishedListener,
        result: IabResult,
        inventory: Inventory
    ) {
        listener.onQueryInventoryFinished(result, inventory)
    }


    /**
     * Queries the details of the given skus, then continues with subscriptions or calls the query listener.
     */
    private fun querySkuDetailsAsync(
        skuType: String,
        moreItemSkus: List<String>,
        inventory: Inventory,
        listener: QueryInventoryFinishedListener
    ) {

        val handler = Handler(Looper.getMainLooper())

        CoroutineScope(Dispatchers.c()).launch {
            var result = IabResult(RESULT_OK, "Inventory refresh successful.")

            try {
                val skuDetailsParams = SkuDetailsParams.newBuilder().apply {
                    setSkusList(moreItemSkus).setType(skuType)
                }.build()

                billingClient?.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                    onSkuDetailsResponse(
                        skuType, moreItemSkus, inventory, listener, handler, result,
                        billingResult, skuDetailsList
                    )
                }
            } catch (ex: IabException) {
                ex.result?.let { result = it }
                this@IabHelper.endAsyncOperation()
                handler.post {
                    notifyQueryResultCoroutine(listener, result, inventory)
                }
            }
        }
    }

    private fun onSkuDetailsResponse(
        skuType: String,
        moreItemSkus: List<String>,
        inventory: Inventory,
        listener: QueryInventoryFinishedListener,
        handler: Handler,
        result: IabResult,
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        // A failed details response leaves the inventory without details. The result passed on is
        // still the one created before the request, which is "successful" unless an IabException
        // was caught.
        if (billingResult.responseCode == RESULT_OK && skuDetailsList != null)
            for (skuDetails in skuDetailsList) {
                inventory.addSkuDetails(skuDetails)
            }

        // The query runs as a chain: in-app purchases, in-app details, then subscription purchases
        // and details if supported, and only then the listener. The async operation stays in
        // progress across the whole chain and ends on the last pass.
        if (skuType == ITEM_TYPE_INAPP && subscriptionsSupported) {
            queryInventoryPurchase(ITEM_TYPE_SUBS, moreItemSkus, inventory, listener)
        } else {
            this@IabHelper.endAsyncOperation()
            handler.post {
                notifyQueryResultAsync(listener, result, inventory)
            }
        }

    }

    private fun notifyQueryResultAsync(
        listener: QueryInventoryFinishedListener,
        result: IabResult,
        inventory: Inventory
    ) {
        listener.onQueryInventoryFinished(result, inventory)
    }

    private fun notifyQueryResultCoroutine(
        listener: QueryInventoryFinishedListener,
        result: IabResult,
        inventory: Inventory
    ) {
        listener.onQueryInventoryFinished(result, inventory)
    }


    private fun logAcknowledgeResult(billingResult: BillingResult) {
        if (billingResult.responseCode == RESULT_OK)
            logDebug("Acknowledge Purchase success.")
        else
            logDebug("Acknowledge Purchase fail.")
    }

    private fun logConsumeResult(billingResult: BillingResult, purchaseToken: String) {
        if (billingResult.responseCode == RESULT_OK)
            logDebug("Purchase item consume success.")
        else
            logDebug("Purchase item consume fail.")
    }

    companion object {
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val DETAILS_LIST = "DETAILS_LIST"
        const val BUY_INTENT = "BUY_INTENT"
        const val INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        const val INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE"
        const val INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST"
        const val INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"
        const val INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST"
        const val INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN"
        const val ITEM_TYPE_INAPP = "inapp"
        const val ITEM_TYPE_SUBS = "subs"
        const val ITEM_ID_LIST = "ITEM_ID_LIST"
        const val ITEM_TYPE_LIST = "ITEM_TYPE_LIST"
        const val RESULT_OK = 0
        const val RESULT_USER_CANCELED = 1
        const val RESULT_BILLING_UNAVAILABLE = 3
        const val RESULT_ITEM_UNAVAILABLE = 4
        const val RESULT_DEVELOPER_ERROR = 5
        const val RESULT_ERROR = 6
        const val RESULT_ITEM_ALREADY_OWNED = 7
        const val RESULT_ITEM_NOT_OWNED_CODE = 8
        const val RESULT_UNKNOWN = 9


        /**
         * A helper code equals this base minus its index in iabHelperMSG, so new codes must
         * continue the sequence.
         */
        const val IABHELPER_ERROR_BASE = -1000
        const val IABHELPER_REMOTE_EXCEPTION = -1001
        const val IABHELPER_BAD_RESPONSE = -1002
        const val IABHELPER_VERIFICATION_FAILED = -1003
        const val IABHELPER_SEND_INTENT_FAILED = -1004
        const val IABHELPER_USER_CANCELLED = -1005
        const val IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006
        const val IABHELPER_MISSING_TOKEN = -1007
        const val IABHELPER_UNKNOWN_ERROR = -1008
        const val IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009
        const val IABHELPER_INVALID_CONSUMPTION = -1010

        const val RESULT_SERVICE_TIMEOUT = -3
        const val RESULT_FEATURE_NOT_SUPPORTED = -2
        const val RESULT_SERVICE_DISCONNECTED = -1

        const val STATE_DISCONNECTED = 0
        const val STATE_CONNECTING = 1
        const val STATE_CONNECTED = 2
        const val STATE_CLOSED = 3
        const val STATE_ERROR = 4
        const val STATE_TIMEOUT = 5
        const val STATE_BUSY = 6
        const val STATE_IDLE = 7
        /**
         * This has the same value, 8, as RESULT_ITEM_NOT_OWNED_CODE.
         */
        const val RESULT_ITEM_NOT_OWNED = 8

        /*** Returns a human-readable description for the given response code. */
        public fun getResponseDescription(response: Int): String {
            // Both tables are positional: entry i must describe code i in iabMSG, and code base-i
            // in iabHelperMSG. Inserting or dropping an entry shifts every later lookup. iabMSG
            // has 9 entries, so 9 (RESULT_UNKNOWN) and any code above it come back as
            // "<code>:Unknown".
            val iabMSG = ("0:OK/1:User Canceled/2:Unknown/"
                    + "3:Billing Unavailable/4:Item unavailable/"
                    + "5:Developer Error/6:Error/7:Item Already Owned/"
                    + "8:Item not owned").split("/".toRegex()).toTypedArray()
            val iabHelperMSG = ("0:OK/-1001:Remote exception during initialization/"
                    + "-1002:Bad response received/"
                    + "-1003:Purchase signature verification failed/"
                    + "-1004:Send intent failed/"
                    + "-1005:User cancelled/"
                    + "-1006:Unknown purchase response/"
                    + "-1007:Missing token/"
                    + "-1008:Unknown error/"
                    + "-1009:Subscriptions not available/"
                    + "-1010:Invalid consumption attempt").split("/".toRegex()).toTypedArray()
            // Codes at or below IABHELPER_ERROR_BASE are looked up by their distance from the
            // base. For example, -1003 gives index -1000 - (-1003) = 3, which is "-1003:Purchase
            // signature verification failed". -1000 itself gives index 0, which is "0:OK". A
            // helper code below -1010 gives index 11 or more, past the 11 entries, so it becomes
            // "<code>:Unknown IAB Helper Error".
            return if (response <= IABHELPER_ERROR_BASE) {
                val index = IABHELPER_ERROR_BASE - response
                return if (index < iabHelperMSG.size) iabHelperMSG[index] else response.toString() + ":Unknown IAB Helper Error"


            } else if (response < 0 || response >= iabMSG.size) response.toString() + ":Unknown"
            else {
                iabMSG[response]
            }
        }

    }
}
