/*
 * Keeps one manager that registers store items, tracks which of them the user owns, and runs
 * purchase, restore and consume requests through a store-specific screen found by reflection.
 * Public request methods retry every 200 ms on the main looper until no request is in flight, then
 * add RequestType entries to requestQueue. processNextRequest takes the first entry and either
 * dispatches it to the attached IStoreActivity or launches that screen. The screen reports through
 * onStoreResult, which chains the next queued request or finishes with callbacks, local broadcasts
 * and a message. Afterwards endRequest must reset the manager to idle. refreshItems rebuilds
 * ownership from the database, restored records and extra items, and isAlreadyOwned and
 * isPurchased read that state.
 */
package kr.co.sysavan.ssiap

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kr.co.sysavan.sspatcher.Analytics
import kr.co.sysavan.sspatcher.Logger
import kr.co.sysavan.sspatcher.PreferenceHelper
import kr.co.sysavan.ssiap.db.PurchaseDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so initialize creates the single instance; the init block at the end
 * of the body runs after every property initializer above it.
 */
class PurchaseManager private constructor(application: Application, storeType: StoreType) {
    /**
     * Receives product query results, which ProductQueryCallbackWrapper has already merged into
     * the cache before forwarding them here.
     */
    interface ProductQueryListener {
        fun onProductsQueried(success: Boolean, productDetailsMap: Map<String, ProductDetails>?)
    }

    enum class ItemType {
        // The store item which is bought once and permanency available.
        SINGLE_PERMANENCY_ITEM,
        // The store item which is increased by the number of purchases, and consumed by usage.
        COUNTABLE_ITEM
    }

    /**
     * A registered product. itemId keys storeItemsById and the product-details cache, and itemUid
     * (uppercased) keys storeItemsByUid. subItems lists further uids that owning this item adds to
     * purchasedUids. description and currencyCode start empty and are filled from ProductDetails.
     */
    open class StoreItem(
        private val itemId: String,
        private val itemUid: String,
        private val itemName: String,
        private val itemPrice: String,
        private val itemType: ItemType
    ) {
        private var subItems = ArrayList<String>()
        private var description = ""
        private var currencyCode = ""
        fun getId(): String {
            return itemId
        }

        fun getUid(): String {
            return itemUid
        }

        fun getName(): String {
            return itemName
        }

        fun getDescription(): String {
            return description
        }

        fun getPrice(): String {
            return itemPrice
        }

        fun getCurrencyCode(): String {
            return currencyCode
        }

        fun getType(): ItemType {
            return itemType
        }

        fun setDescription(description: String) {
            this.description = description
        }

        fun setCurrencyCode(currencyCode: String) {
            this.currencyCode = currencyCode
        }

        fun getSubitems(): ArrayList<String> {
            return subItems
        }

        fun setSubitems(subItems: ArrayList<String>) {
            this.subItems = subItems
        }
    }

    /**
     * A snapshot of a StoreItem for the request in progress. It copies only the five constructor
     * values, so its subitems, description and currency code start at their defaults, and both
     * extra data strings start empty.
     */
    class ProcessingItem(base: StoreItem) : StoreItem(base.getId(), base.getUid(), base.getName(), base.getPrice(), base.getType()) {
        private var extraDataA: String = ""
        private var extraDataB: String = ""
        fun getExtraDataA(): String {
            return extraDataA
        }

        fun getExtraDataB(): String {
            return extraDataB
        }

        fun setExtraDataA(extraDataA: String) {
            this.extraDataA = extraDataA
        }

        fun setExtraDataB(extraDataB: String) {
            this.extraDataB = extraDataB
        }
    }

    /**
     * An owned-item entry keyed by storeItemId in the ownership maps; refreshItems counts it as
     * active only while endDate is after the current time.
     */
    class PurchasedItem(storeItemId: String, quantity: Int, expiredDate: Date) {
        private var storeItemId: String
        private var quantity: Int
        private var endDate: Date
        fun getStoreItemId(): String {
            return storeItemId
        }

        fun getQuantity(): Int {
            return quantity
        }

        fun getEndDate(): Date {
            return endDate
        }

        fun setStoreItemId(storeItemId: String) {
            this.storeItemId = storeItemId
        }

        fun setQuantity(quantity: Int) {
            this.quantity = quantity
        }

        fun setEndDate(endDate: Date) {
            this.endDate = endDate
        }

        init {
            this.storeItemId = storeItemId
            this.quantity = quantity
            this.endDate = expiredDate
        }
    }

    /**
     * Receipt fields of one store transaction; the constructor stores transactionId as orderId and
     * marketPayloadData as statement.
     */
    open class TransactionData(
        transactionId: String,
        storeItemId: String,
        payloadData: String,
        marketPayloadData: String,
        signatureData: String
    ) {
        private var orderId: String
        private var storeItemId: String
        private var payload: String
        private var statement: String
        private var signature: String
        fun getOrderId(): String {
            return orderId
        }

        fun getStoreItemId(): String {
            return storeItemId
        }

        fun getPayload(): String {
            return payload
        }

        fun getStatement(): String {
            return statement
        }

        fun getSignature(): String {
            return signature
        }

        fun setOrderId(transactionId: String) {
            orderId = transactionId
        }

        fun setStoreItemId(storeItemId: String) {
            this.storeItemId = storeItemId
        }

        fun setPayload(payload: String) {
            this.payload = payload
        }

        fun setStatement(statement: String) {
            this.statement = statement
        }

        fun setSignature(signature: String) {
            this.signature = signature
        }

        init {
            this.orderId = transactionId
            this.storeItemId = storeItemId
            this.payload = payloadData
            this.statement = marketPayloadData
            this.signature = signatureData
        }
    }

    /**
     * The secondary constructor copies every field of any TransactionData into a new
     * PurchaseRecord.
     */
    class PurchaseRecord(transactionId: String, storeItemId: String, payloadData: String, marketPayloadData: String, signatureData: String) : TransactionData(transactionId, storeItemId, payloadData, marketPayloadData, signatureData) {
        constructor(r: TransactionData) : this(r.getOrderId(), r.getStoreItemId(), r.getPayload(), r.getStatement(), r.getSignature())
    }

    /**
     * User-facing texts. At initialize, loadStringResources fills only the ones that are still
     * empty, so values assigned earlier are kept. formatMessage replaces {itemname} and
     * {itemprice} in them before display.
     */
    object MessageStrings {
        @JvmField
        var check_bought_history: String = ""
        @JvmField
        var processing_purchase: String = ""
        @JvmField
        var complete_purchase: String = ""
        @JvmField
        var canceled_purchase: String = ""
        @JvmField
        var already_purchased: String = ""
        @JvmField
        var succ_restore: String = ""
        @JvmField
        var fail_restore: String = ""
        @JvmField
        var fail_network: String = ""
        @JvmField
        var fail_maintenance: String = ""
        @JvmField
        var fail_etc: String = ""
        @JvmField
        var confirm_purchase: String = ""
        @JvmField
        var processing_consume: String = ""
    }

    /**
     * Global settings read across the manager: showPurchaseConfirm decides whether the confirm
     * dialog appears, useRealDB decides whether a restore is queued before a purchase, and
     * isPreventRestoreWithoutProjectionId decides whether the paid_user property is written.
     */
    object StoreConfig {
        @Deprecated("")
        @JvmField
        val publicKey: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhojf3kL5Vw4QXbzXHiCAoXKXm183yMouzXM5+xT9TKQBNynRQSoc07rFm4cGkucmfkxEhx8MjzlzqeDurjiYMDXzlN5umh6uIW4CU0AXYPf5bwOUzeO2bPBqWTj64piuDV/O1MqirT7ae9ezAhxlO1lGAPlV06wvYc2il76DbPD99hzulvpJYGMFziX3zI4wxUtbEe9GrBw872395Tvbl51q7xb1zDnMFHO3PFOf2FxUGyv75JyYOZ4r369dafhILzo7GvZQvz/pqlFickpOr9RsOEqoNjOH5EdyF4dXLoZZ4yM2llGTqYVpMiyPE0bcPEy50+FHW5z4ZufcVsjgjQIDAQAB"
        @Deprecated("")
        @JvmField
        val publicKeyStage: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhe2JYF3KGFkjtCovoAuxLRx26fxV61i88EPKDRIPwnTO6BzpJNLxMJir/cDq1Sk4fzLdLvA8ImkAqPrmFlfA7MQ+nCP2LuqUI/MGfoPKrKw56MfOwhZfH26+GbpnHh92ZvivcdnzYcmz5RWz9ErDoi2EYUBx/jd00fDhqpPsFPxTAaBV9NmIEWRruy7fgCJAvqnQFiAzrXuEQ/2AvhTPhm+62VwKWUA3z776pen7a6dYvN0oaY7j2VT/le8tZAXnLaylsVUGca2eWoyr8/zPxOE+MFG76RcHKneqGeS4fAwrCqrGhopvUdJxGW3twu4X7jFoaf1BSwo8UIk2z9xKewIDAQAB"
        @Deprecated("")
        @JvmField
        val publicKeyDev: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsd9HHoT3tFNFzWP4wFHeWNIm3pUPO8BtpxE94uNm82cUedF272rlQ16T7J5QvMBOjyhX8u0JTi+aohlJV9znikwPoY79EWqiPT9eGKHiKAuJWTGX2NbYrJjptYRJ5IEJTPV76nHbu+qwuxKbqT2hQwEUfC03iAyQXkTC/CetTjYU2EE3v/9L/FJfnUboNm+ILISrGxopUqM08LyiPwigPFSyU9oiJS6XG/tRodOEE9psI5J7mBXXNpiGUDzTrlKVLq1Z269Wc+u/XSrKIur8G3evP49Pn5FyruS1sxyEUlMPt1xuqVgHfnoHnrkFl5LPnSp232hUqOCugp6vZ+yoOwIDAQAB"

        @JvmField
        var appID: String = ""
        @JvmField
        var accessToken: String = ""
        @JvmField
        var userId: String = ""
        @JvmField
        var uid: String = "nstore_purchase_list"

        // 결제 전에 구입목록 복원을 먼저 요청할지 여부.
        @Deprecated("")
        @JvmField
        var useRealDB: Boolean = true
        @JvmField
        var apiUrl: String = ""
        // 결제 전에 확인 팝업을 띄울지 여부.
        @JvmField
        var showPurchaseConfirm: Boolean = true
        // true 이면 "paid_user" 속성도 함께 기록합니다.
        var isPreventRestoreWithoutProjectionId = true
        @JvmField
        var profileId: String = ""
        @JvmField
        var extraInfo: String = ""

        var isTestMode = false
        var isStageServer = false
        var isDevServer = false
        var isSandbox = false
        var isVerbose = false
    }

    /**
     * The kind of work in flight. None means idle, the only state in which isBusy is false and new
     * requests start immediately.
     */
    private enum class RequestType {
        None,
        Purchase,
        RestoreAllFromMarket,
        Consume
    }

    /**
     * Contract for the store-specific screen. dispatchRequest calls its restoreAll, purchase or
     * consume; the manager shows progress and dialogs through it and closes it through
     * closeActivity.
     */
    interface IStoreActivity {
        fun getActivity(): Activity
        /**
         * @return pending 되었는가?
         */
        fun isPending(): Boolean
        fun restoreAll()
        /** Show progress message
         */
        fun showProgress(message: String)

        /** Dismiss progress
         */
        fun hideProgress()

        fun purchase(data: ProcessingItem, etcData: JSONObject)
        fun queryProductDetails(context: Context, itemIds: Collection<String>, callback: ProductQueryListener)
        fun consume(receiptData: Collection<PurchaseRecord>)
        fun close()
    }

    /**
     * The outcome reported to onStoreResult. Each value other than SUCCESS selects a default
     * message there, and ERROR_PURCHASED_ALREADY also triggers refreshItems when the flow exits.
     */
    enum class PurchaseResult {
        SUCCESS,
        SUCCESS_BUT_NO_PURCHASED_ITEM,
        ERROR_SYSTEM_ERROR,
        ERROR_MAINTENANCE,
        ERROR_TIMEOUT,
        ERROR_PURCHASE_CANCEL,
        ERROR_ETC,
        ERROR_PURCHASED_ALREADY
    }

    interface ReadyListener {
        fun onReady()
    }

    interface ResultCallback {
        // return If you return false, onStoreActivityProcessing(Result) does not exit SS IAP Activity.
        // if you want to show message, return true.
        fun onResult(result: PurchaseResult): Boolean
    }

    interface ConsumeCallback {
        // return If you return false, onStoreActivityProcessing(Result) does not exit SS IAP Activity.
        // if you want to show message, return true.
        fun onConsumed(result: Boolean, successList: Collection<PurchaseRecord>, receiptData: Collection<PurchaseRecord>): Boolean
    }

    /**
     * An ownership record loaded from preferences by loadRestoredItems; refreshItems uppercases
     * its transactionId and matches it against registered uids.
     */
    class RestoredItem {
        private var storeItemId: String = ""
        private var name: String = ""
        private var description: String = ""
        private var transactionId: String = ""
        fun getStoreItemId(): String {
            return storeItemId
        }

        fun setStoreItemId(itemId: String) {
            this.storeItemId = itemId
        }

        fun getName(): String {
            return name
        }

        fun setName(name: String) {
            this.name = name
        }

        fun getDescription(): String {
            return description
        }

        fun setDescription(description: String) {
            this.description = description
        }

        fun getTransactionId(): String {
            return transactionId
        }

        fun setTransactionId(transactionId: String) {
            this.transactionId = transactionId
        }

        /**
         * The hash uses transactionId alone.
         */
        override fun hashCode(): Int {
            return transactionId.hashCode()
        }

        /**
         * Two items are equal when they are the same object, or when both storeItemId and
         * transactionId match ignoring case.
         */
        override fun equals(o: Any?): Boolean {
            var result = super.equals(o)
            if (!result && o is RestoredItem) {
                result = storeItemId.equals(o.storeItemId, ignoreCase = true) && transactionId.equals(o.transactionId, ignoreCase = true)
            }
            return result
        }
    }

    /**
     * Set for each purchase or restore request, and cleared once onStoreResult has called it.
     */
    private var resultCallback: ResultCallback? = null
    /**
     * Set by consumeItems, and cleared after onStoreResult invokes onConsumed.
     */
    private var consumeCallback: ConsumeCallback? = null
    private var readyListener: ReadyListener? = null
    /**
     * The current request; isBusy reads it, so every public request method defers itself while it
     * is not None.
     */
    private var requestType: RequestType = RequestType.None
    private var requestData: Any? = null
    private var storeActivity: IStoreActivity? = null
    /**
     * The caller's extra JSON for the current purchase, handed to IStoreActivity.purchase.
     */
    private var etcData = JSONObject()
    /**
     * Each startPurchase replaces this with the caller's object; others can read it through the
     * public getter.
     */
    var extraOutputData = JSONObject()
        private set

    /**
     * Held weakly so an Activity passed to setActivity is not kept alive; processNextRequest uses
     * it to launch the store screen when none is attached.
     */
    private var activityRef = WeakReference<Activity>(null)

    private var application: Application = application
    var storeType: StoreType = StoreType.Undefined
        private set

    /**
     * Created from the store implementation in the init block; refreshItems reads purchased items
     * from it.
     */
    lateinit var dbBase: PurchaseDatabase
        private set

    // 등록된 Store 아이템 목록 맵
    internal val storeItemsById = HashMap<String, StoreItem>()
    /**
     * Keyed by uid uppercased with Locale.US, so refreshItems can match restored transaction ids
     * regardless of their case.
     */
    private val storeItemsByUid = HashMap<String, StoreItem>()
    /**
     * consumeItems holds the records handed to the store for consumption and consumedItems those
     * reported as consumed; onStoreResult passes both lists to ConsumeCallback.
     */
    var consumeItems = ArrayList<PurchaseRecord>()
    var consumedItems = ArrayList<PurchaseRecord>()

    // 활성화된 아이템 목록
    private val activeItems = HashMap<String, PurchasedItem>()
    /**
     * Items granted through addExtraItem(s). refreshItems never clears them, and in the combined
     * map they override permanent entries with the same id.
     */
    private val extraItems = HashMap<String, PurchasedItem>()
    /**
     * Permanently owned items, rebuilt by each refreshItems from restored records and database
     * records.
     */
    private val permanentItems = HashMap<String, PurchasedItem>()

    // 구매된 모든 아이템의 uid들
    private val purchasedUids: MutableSet<String> = hashSetOf()

    // 처리중인 구매 요청
    var processingItem: ProcessingItem? = null
        private set

    // 요청 대기열
    private val requestQueue = ArrayList<Pair<RequestType, Any?>>()
    /**
     * Main-looper handler used for the 200 ms retries, the dispatch posts and closing the screen.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Sends a LocalBroadcastManager intent with the store item id, plus the name and display price
     * when details are cached. An empty id sends nothing.
     */
    private fun broadcastEventLocal(act: String, storeItemId: String) {
        Logger.info(TAG, "broadcastEventLocal act:$act $storeItemId")
        if (TextUtils.isEmpty(storeItemId)) {
            return
        }
        try {
            val i = Intent(act)
            i.putExtra("store_item_id", storeItemId)
            val t = getProductDetails(storeItemId)
            if (t != null) {
                i.putExtra("item_name", t.itemName)
                i.putExtra("display_price", t.itemPrice)
                if (!TextUtils.isEmpty(t.itemPriceAmountMicros) && !TextUtils.isEmpty(t.itemPriceCurrencyCode)) {
                    // Converts micros to units: a micros string of 1990000000 gives a price_value
                    // of 1990.0. A non-numeric string throws NumberFormatException; the catch
                    // below logs it, and no broadcast is sent.
                    val priceValue = t.itemPriceAmountMicros.toLong() / 1000000.0
                    i.putExtra("price_value", priceValue)
                    i.putExtra("currency_code", t.itemPriceCurrencyCode)
                }
            }
            LocalBroadcastManager.getInstance(application).sendBroadcast(i)
        } catch (e: Throwable) {
            Log.e(TAG, "", e)
        }
    }

    /**
     * Filled only by loadRestoredItems; refreshItems turns its entries into permanent ownership.
     */
    private val restoredItems = HashSet<RestoredItem>()
    /**
     * Read from preferences on every access; saveRestoreHistory(true) sets it after a successful
     * restore.
     */
    val hasRestoreHistory: Boolean
        get() = readRestoreHistory()

    private fun readRestoreHistory(): Boolean {
        return instance.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RESTORE_HISTORY, false)
    }

    /**
     * Publishes the permanent item ids as a JSON array user property. When the setting is on, it
     * also writes paid or free, and an empty set gives free.
     */
    protected fun savePurchasedItemIds() {
        try {
            val arr = JSONArray(getPermanentItemIds())
            PreferenceHelper.setUserProperty(application, "purchased_item_ids", arr.toString())
            if (StoreConfig.isPreventRestoreWithoutProjectionId) {
                PreferenceHelper.setUserProperty(application, "paid_user", if (arr.length() > 0) "paid" else "free")
            }
        } catch (e: Exception) {
            Logger.error(TAG, "", e)
        }
    }

    /**
     * Product details keyed by store item id. ProductQueryCallbackWrapper fills it;
     * registerStoreItem and broadcastEventLocal read it.
     */
    internal val productDetails: MutableMap<String, ProductDetails> = ConcurrentHashMap()

    /**
     * On the main thread, this creates a new store screen instance by reflection just to run the
     * query, and results pass through ProductQueryCallbackWrapper. Off the main thread it reposts
     * itself after 200 ms. Any exception, including a missing implementation, reports failure with
     * a null map.
     */
    fun queryProductDetails(context: Context, storeItemIds: Collection<String>, listener: ProductQueryListener) {
        if (isMainThread()) {
            val callbackWrapper = ProductQueryCallbackWrapper(listener, this)
            try {
                // get store implement class
                val storeImpl = loadStoreImpl()
                if (storeImpl != null) {
                    val sactivity = storeImpl.getStoreActivityClass(application).newInstance() as IStoreActivity
                    sactivity.queryProductDetails(context, storeItemIds, callbackWrapper)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Not supported yet")
                listener.onProductsQueried(false, null)
            }
        } else {
            mainHandler.postDelayed({ queryItemsDelayed(storeItemIds, listener) }, 200)
        }
    }

    /**
     * Uses the application context, so callers need no Activity.
     */
    fun queryProductDetailsWithContext(storeItemIds: Collection<String>, listener: ProductQueryListener) {
        val context = application.applicationContext
        queryProductDetails(context, storeItemIds, listener)
    }

    /**
     * When busy or off the main thread, the call retries every 200 ms until it can start.
     * Otherwise it copies the list, starts consumedItems empty, and queues and starts a single
     * Consume request.
     */
    fun consumeItems(items: Collection<PurchaseRecord>, callback: ConsumeCallback?) {
        if (!isBusy && isMainThread()) {
            Logger.info(TAG, "consumeItems cnt:" + items.size)
            consumeCallback = callback
            consumeItems = ArrayList(items)
            consumedItems = ArrayList()
            requestQueue.add(Pair(RequestType.Consume, null))
            processNextRequest()
        } else {
            mainHandler.postDelayed({ consumeItemsDelayed(items, callback) }, 200)
        }
    }

    //==============================================================================================
    // 데이터 조회 및 설정 메소드
    //==============================================================================================
    fun clearStoreItems() {
        storeItemsById.clear()
        storeItemsByUid.clear()
        // With no store items left, the rebuild leaves purchasedUids empty, so isPurchased returns
        // false until items are registered again.
        rebuildPurchasedUids()
    }

    /**
     * Queries every registered id; with none registered, the query receives an empty collection.
     */
    fun queryAllProductDetails(listener: ProductQueryListener) {
        queryProductDetailsWithContext(storeItemsById.keys, listener)
    }

    /**
     * Derives owned uids from the active item ids. Each active id with a registered StoreItem adds
     * its uid and all its subitem uids; an active id without a registration adds nothing.
     */
    protected fun rebuildPurchasedUids() {
        purchasedUids.clear()
        for (storeItemId in getActiveItemIds()) {
            val storeItem = storeItemsById[storeItemId]
            if (null != storeItem) {
                purchasedUids.add(storeItem.getUid())
                purchasedUids.addAll(storeItem.getSubitems())
            }
        }
    }

    /* storeItem 을 등록합니다. */
    fun registerStoreItem(storeItem: StoreItem) {
        // Items with an empty id are ignored, and registering the same id again replaces the
        // earlier entry in storeItemsById.
        if (storeItem.getId().length > 0) {
            // Copies already cached product details, so an item registered after a query still
            // gets its name and currency code.
            val pd = productDetails[storeItem.getId()]
            if (pd != null) {
                storeItem.setDescription(pd.itemName)
                storeItem.setCurrencyCode(pd.itemPriceCurrencyCode)
            }
            storeItemsById[storeItem.getId()] = storeItem
            storeItemsByUid[storeItem.getUid().uppercase(Locale.US)] = storeItem
            Logger.debug(TAG, "Register store_item_id: " + storeItem.getId() + " uid: " + storeItem.getUid() + " name: " + storeItem.getName() + " price: " + storeItem.getPrice() + " type: " + storeItem.getType())
            for (i in 0 until storeItem.getSubitems().size) {
                Logger.debug(TAG, "   - item_uid: " + storeItem.getSubitems()[i])
            }
            rebuildPurchasedUids()
        }
    }

    /* storeItems 을 등록합니다. */
    fun registerStoreItems(sItems: Collection<StoreItem>) {
        // Indexes items the same way as registerStoreItem but does not copy cached product
        // details, and rebuilds purchasedUids once after the whole batch.
        for (storeItem in sItems) {
            if (storeItem.getId().length > 0) {
                storeItemsById[storeItem.getId()] = storeItem
                storeItemsByUid[storeItem.getUid().uppercase(Locale.US)] = storeItem
                Logger.debug(TAG, "Register store_item_id: " + storeItem.getId() + " item_uid: " + storeItem.getUid())
                for (i in 0 until storeItem.getSubitems().size) {
                    Logger.debug(TAG, "   - item_uid: " + storeItem.getSubitems()[i])
                }
            }
        }
        rebuildPurchasedUids()
    }

    /**
     * Reads the stored purchase records from the database on every call.
     */
    fun getStoredPurchaseRecords(): ArrayList<PurchaseRecord> {
        return dbBase.loadPurchaseRecords()
    }

    /**
     * A shared runnable that closes the store screen once a result message has been dismissed.
     */
    private val finishRunnable = Runnable { closeActivity() }
    /**
     * Only stores the two values; receiptData and getReceiptType read them back.
     */
    fun setAppReceipt(receipt_type: String, receipt_data: Any) {
        Log.i(TAG, "setAppReceiptForAccountID $receipt_type")
        Log.i(TAG, "data : $receipt_data")
        receiptType = receipt_type
        receiptData = receipt_data
    }

    private var receiptType = ""
    var receiptData: Any = Any()
        private set

    fun getReceiptType(): String {
        return receiptType
    }

    /**
     * Attaches the store screen. processNextRequest dispatches directly while one is attached, and
     * endRequest detaches it.
     */
    fun setStoreActivity(iFunc: IStoreActivity) {
        storeActivity = iFunc
    }

    fun setReadyListener(listener: ReadyListener) {
        readyListener = listener
    }

    /**
     * An exact, case-sensitive lookup in the uids built by rebuildPurchasedUids.
     */
    fun isPurchased(itemUid: String): Boolean {
        return purchasedUids.contains(itemUid)
    }

    // 해당 함수는 storeItemId 로 검색합니다.
    fun isAlreadyOwned(storeItemId: String): Boolean {
        // An item is owned if its id is active, if its own uid is purchased, or if every one of
        // its subitem uids is purchased. For example, with subitems [a, b] and only a purchased,
        // the count is 1 of 2, so the result is false. An item with no subitems can match only
        // through its own uid.
        var result = activeItems.containsKey(storeItemId)
        if (!result) {
            val storeItem = getStoreItem(storeItemId)
            if (storeItem != null) {
                result = if (isPurchased(storeItem.getUid())) {
                    true
                } else {
                    var test = 0
                    for (uid in storeItem.getSubitems()) {
                        if (isPurchased(uid)) {
                            test++
                        }
                    }
                    test > 0 && test == storeItem.getSubitems().size
                }
            }
        }
        return result
    }

    fun getProductDetails(storeItemId: String): ProductDetails? {
        return productDetails[storeItemId]
    }

    @Deprecated("")
    fun getTransactions(): Collection<TransactionData> {
        return dbBase.loadTransactions()
    }

    @Deprecated("")
    fun saveTransaction(item: TransactionData) {
        dbBase.saveTransaction(item)
    }

    fun getStoreItem(storeItemId: String): StoreItem? {
        return storeItemsById[storeItemId]
    }

    /**
     * Rebuilds activeItems and permanentItems while extraItems survive. Order matters: restored
     * records go in first, database records then overwrite the same ids, and extras override both
     * in the combined map.
     */
    fun refreshItems() {
        activeItems.clear()
        permanentItems.clear()

        val purchasedItems = dbBase.loadPurchasedItems()
        for (restored in restoredItems) {
            // Uppercased to match the storeItemsByUid keys; uids that are not registered are
            // logged and skipped.
            val storedUid = restored.getTransactionId().uppercase(Locale.US)
            val storeItem = storeItemsByUid[storedUid]
            if (storeItem == null) {
                Log.e(TAG, "storedUID : $storedUid is not registered.")
                continue
            }
            if (restored.getName().isEmpty()) {
                // 비어있던 데이터인 경우는 현재의 상품 정보로 보정해서 갱신함.
                restored.setName(storeItem.getUid())
                restored.setDescription(storeItem.getId())
            }
            // Only single-permanency items gain ownership from a restore. The key is the
            // description, which holds the store item id when the name was empty above, and the
            // end date is infinite.
            if (ItemType.SINGLE_PERMANENCY_ITEM == storeItem.getType()) {
                val purchasedItem = PurchasedItem(restored.getDescription(), 1, PurchaseDatabase.infiniteDate())
                permanentItems[purchasedItem.getStoreItemId()] = purchasedItem
            }
        }

        // 실제 구매한 목록도 확인함.
        for (purchasedItem in purchasedItems) {
            permanentItems[purchasedItem.getStoreItemId()] = purchasedItem
        }
        val combinedPurchased = HashMap<String, PurchasedItem>()
        combinedPurchased.putAll(permanentItems)
        combinedPurchased.putAll(extraItems)
        // An item stays active only if its end date is strictly after now; an end date equal to or
        // before now drops it.
        val today = Date()
        for (purchasedItem in combinedPurchased.values) {
            // 자동 만료된 데이터 검증.
            if (purchasedItem.getEndDate().after(today)) {
                activeItems[purchasedItem.getStoreItemId()] = purchasedItem
            }
        }
        // Once the maps are rebuilt, uids are derived, the ready listener is told, and the
        // permanent ids are published, in that order.
        rebuildPurchasedUids()
        readyListener?.onReady()
        savePurchasedItemIds()
    }

    /**
     * Grants each id with quantity 1 and an infinite end date, then rebuilds all state once for
     * the whole batch.
     */
    fun addExtraItems(storeItemIds: Collection<String>) {
        for (itemId in storeItemIds) {
            val purchasedItem = PurchasedItem(itemId, 1, PurchaseDatabase.infiniteDate())
            extraItems[itemId] = purchasedItem
        }
        refreshItems()
    }

    /**
     * Rebuilds immediately, so adding many ids one at a time repeats refreshItems for each id.
     */
    fun addExtraItem(storeItemId: String) {
        val purchasedItem = PurchasedItem(storeItemId, 1, PurchaseDatabase.infiniteDate())
        extraItems[storeItemId] = purchasedItem
        refreshItems()
    }

    // storeItemId를 구매 요청합니다.
    fun purchase(store_item_id: String) {
        // A purchase with no callback and empty extra data.
        purchaseItemWithCallback(store_item_id, null, JSONObject())
    }

    // callback을 이용할 경우.
    fun purchaseItemWithCallback(store_item_id: String, callback: ResultCallback?, etcData: JSONObject) {
        startPurchase(store_item_id, callback, etcData, JSONObject())
    }

    /**
     * Throws IllegalStateException at once for an unregistered id, even while busy. When the
     * manager is free and on the main thread, it records the callback and data and shows progress.
     * It queues a restore first if no restore has succeeded yet, broadcasts the checkout intent,
     * then queues the Purchase. Otherwise it retries every 200 ms.
     */
    @JvmOverloads
    fun startPurchase(storeItemId: String, callback: ResultCallback? = null, etcData: JSONObject, extraOutputData: JSONObject) {
        val item = storeItemsById[storeItemId]
                ?: throw IllegalStateException("not registered store item")

        // 이미 요청중일때는 잠시 후 다시 시도합니다.
        if (!isBusy && isMainThread()) {
            Logger.info(TAG, "purchaseItem() pid: $storeItemId")
            resultCallback = callback
            processingItem = ProcessingItem(item)
            this.etcData = etcData
            this.extraOutputData = extraOutputData

            showProcessing(MessageStrings.processing_purchase)

            // 복원 이력이 없으면 결제 전에 구입목록 복원을 먼저 요청합니다.
            if (!hasRestoreHistory && StoreConfig.useRealDB) {
                // Queued ahead of the Purchase, so the restore runs first, and onStoreResult moves
                // on to the purchase only if that restore succeeds.
                queueRestoreAll()
            }
            broadcastEventLocal(ACTION_INITIATED_CHECKOUT, storeItemId)
            requestQueue.add(Pair(RequestType.Purchase, null))
            processNextRequest()
        } else {
            mainHandler.postDelayed({ purchaseItemDelayed(storeItemId, callback, etcData, extraOutputData) }, 200)
        }
    }

    /* 모든 구매한 아이템들을 복원합니다.
    * 요청 처리중일때는 잠시 후 다시 시도됨 */
    fun restorePurchases(callback: ResultCallback? = null) {
        // The restore becomes the queued request, and the callback receives its result.
        if (!isBusy && isMainThread()) {
            resultCallback = callback
            queueRestoreAll()
            processNextRequest()
        } else {
            mainHandler.postDelayed({ restoreAllDelayed(callback) }, 200)
        }
    }

    /**
     * Returns the etcdata object of a JSON developer payload; a payload that cannot be parsed, or
     * has no such key, gives an empty object.
     */
    fun getEtcData(developer_payload: String): JSONObject {
        var obj = JSONObject()
        try {
            val root = JSONObject(developer_payload)
            obj = root.getJSONObject("etcdata")
        } catch (e: Exception) {
            Logger.error(TAG, "getEtcData - parsing error", e)
        }
        return obj
    }

    /**
     * Puts etcData under etcdata in the payload JSON; if the payload cannot be parsed, the
     * original string is returned unchanged.
     */
    fun setEtcDataToDeveloperPayload(developerPayload: String, etcData: JSONObject): String {
        var developerPayload = developerPayload
        try {
            val root = JSONObject(developerPayload)
            root.put("etcdata", etcData)
            developerPayload = root.toString()
        } catch (e: Exception) {
            Logger.error(TAG, "setEtcDataToDeveloperPayload - parsing error", e)
        }
        return developerPayload
    }

    /* 스토어 구현 클래스(StoreImplMain)를 찾아 생성합니다. */
    private fun loadStoreImpl(): IStoreImpl? {
        // The implementation is cached in the companion, so every call after the first shares it.
        val cached = storeImpl
        if (cached != null) {
            return cached
        }
        val className = try {
            Class.forName("kr.co.sysavan.ssiap.StoreImplMain").name
        } catch (e: ClassNotFoundException) {
            null
        }
        // When the store library is absent, Class.forName throws ClassNotFoundException, className
        // becomes null, and this line fails with IllegalStateException.
        checkNotNull(className) { "Import sub ssiap_??? library" }
        try {
            // Needs a public no-argument constructor; any reflection failure is rethrown wrapped
            // in IllegalStateException.
            val impl = Class.forName(className).getConstructor().newInstance() as IStoreImpl
            storeImpl = impl
            return impl
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    /**
     * Takes the first entry of requestQueue and makes it current. The shown callers invoke this
     * only right after adding an entry, or after checking that the queue is not empty.
     */
    private fun processNextRequest() {
        val request = requestQueue.removeAt(0)
        val storeActivityClass = loadStoreImpl()?.getStoreActivityClass(application)

        // set request type
        requestType = request.first
        requestData = request.second
        // Cleared so that scheduleDispatch can post once for this new request.
        pendingDispatch = false

        // 만약 대기중인데 attached Activity 가 있으면 해당 Activity 에 call 해줍니다.
        if (storeActivity != null) {
            scheduleDispatch()
        } else {
            // With no attached screen, the store screen is launched from the saved Activity
            // without a transition animation. If that Activity is gone, the request stays current
            // but nothing is started.
            val ctx = activityRef.get()
            if (ctx != null) {
                ctx.startActivity(Intent(ctx, storeActivityClass))
                ctx.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Returns the manager to idle once the store screen is done: it resets requestType, hides
     * progress, clears the dispatch flag and detaches storeActivity. Calling it while requests are
     * still queued throws.
     */
    fun endRequest() {
        // 요청 완료.
        if (requestQueue.size > 0) {
            throw IllegalStateException("bug")
        }
        requestType = RequestType.None
        dismissProgress()
        pendingDispatch = false
        storeActivity = null
    }

    // 콜백을 받지 않아도 됩니다.
    fun onStoreResult(result: PurchaseResult, message: String) {
        // A successful restore with more queued work starts the next request and returns early. A
        // failed restore, and any purchase or consume, finishes the whole chain. A call while idle
        // does nothing.
        Logger.debug(TAG, "onStoreActivityProcessing(): $result")
        when (requestType) {
            RequestType.RestoreAllFromMarket -> {
                if (result == PurchaseResult.SUCCESS || result == PurchaseResult.SUCCESS_BUT_NO_PURCHASED_ITEM) {
                    saveRestoreHistory(true)

                    // 요청이 더 있나 확인함.
                    if (requestQueue.size > 0) {
                        processNextRequest()
                        return
                    }
                }
            }
            RequestType.Purchase, RequestType.Consume -> {
            }
            RequestType.None -> return // 종료.
            else -> throw IllegalStateException("not implemented for request type$requestType")
        }

        // 모든 처리 완료.
        dismissProgress()
        // Any remaining queued requests are dropped, so a purchase queued behind a failed restore
        // never runs.
        requestQueue.clear()
        val exit: Boolean
        if (requestType == RequestType.Consume) {
            // With no callback, the flow exits as if the callback had returned true.
            exit = consumeCallback?.onConsumed(PurchaseResult.SUCCESS == result, consumedItems, consumeItems) ?: true
            consumeCallback = null
        } else {
            exit = resultCallback?.onResult(result) ?: true
            resultCallback = null

            // Checkout broadcasts go out only for purchases: success and cancel each send one, and
            // other errors send none.
            if (requestType == RequestType.Purchase) {
                if (result == PurchaseResult.SUCCESS) {
                    this.processingItem?.let {
                        broadcastEventLocal(ACTION_PURCHASE_SUCCESS, it.getId())
                    }
                } else if (result == PurchaseResult.ERROR_PURCHASE_CANCEL) {
                    this.processingItem?.let {
                        broadcastEventLocal(ACTION_PURCHASE_CANCELED, it.getId())
                    }
                }
            }
        }
        // When the callback returns false, no message is shown and the screen is not closed here.
        if (exit) {
            var msg = message
            if (result == PurchaseResult.SUCCESS) {
                if (requestType == RequestType.Purchase) {
                    if (msg.isEmpty()) {
                        msg = MessageStrings.complete_purchase
                    }
                } else if (requestType == RequestType.RestoreAllFromMarket) {
                    if (msg.isEmpty()) {
                        msg = MessageStrings.succ_restore
                    }
                } else if (requestType == RequestType.Consume) {
                    // 소비는 기본 메시지 없음.
                } else {
                    throw IllegalStateException("No implemented! bug")
                }
            } else {
                // An empty message argument falls back to a default. For example, ERROR_TIMEOUT
                // with an empty message shows fail_network, while a successful consume has no
                // default, so the screen closes directly.
                val defaultMessage = when (result) {
                    PurchaseResult.ERROR_PURCHASE_CANCEL -> MessageStrings.canceled_purchase
                    PurchaseResult.SUCCESS_BUT_NO_PURCHASED_ITEM -> MessageStrings.fail_restore
                    PurchaseResult.ERROR_TIMEOUT -> MessageStrings.fail_network
                    PurchaseResult.ERROR_MAINTENANCE -> MessageStrings.fail_maintenance
                    PurchaseResult.ERROR_PURCHASED_ALREADY -> {
                        // 이미 구입한 아이템이라는 의미. 최신 구입 정보를 가져오자.
                        this.refreshItems()
                        MessageStrings.already_purchased
                    }
                    else -> MessageStrings.fail_etc
                }
                if (msg.isEmpty()) {
                    msg = defaultMessage
                }
            }
            if (msg.isNotEmpty()) {
                showMessageThenRun(msg, finishRunnable)
            } else {
                closeActivity()
            }
        }
    }

    private var pendingDispatch = false
    /**
     * Coalesces calls: once a dispatch is posted, further calls do nothing until
     * processNextRequest or endRequest clears the flag, and nothing is posted while idle.
     * dispatchRequest runs on a later turn of the main loop.
     */
    fun scheduleDispatch() {
        if (requestType != RequestType.None && !pendingDispatch) {
            pendingDispatch = true
            mainHandler.post { dispatchRequest() }
        }
    }

    // restore 히스토리.
    @Deprecated("")
    private fun loadRestoredItems() {
        // Reads the saved JSON array, where each entry needs appid and stored_uid strings. A
        // malformed entry stops the loop, and the items read before it are kept.
        restoredItems.clear()
        val c = instance.application
        val shared = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val data = shared.getString(KEY_RESTORE_ITEMS, "[]")
        try {
            val arr = JSONArray(data)
            for (i in 0 until arr.length()) {
                val item = RestoredItem()
                val obj = arr.getJSONObject(i)
                item.setStoreItemId(obj.getString("appid"))
                item.setTransactionId(obj.getString("stored_uid"))
                restoredItems.add(item)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "", e)
        }
    }

    // 구매 확인창에서 cancel을 선택한 경우의 처리.
    private fun onPurchaseDialogCancelled(data: ProcessingItem, dialog: DialogInterface?) {
        // Logs a pay_btn_cancel analytics event, then closes the store screen without calling
        // onStoreResult.
        try {
            val obj = JSONObject()
            obj.put("event", "pay_btn_cancel")
            obj.put("uid", data.getUid())
            obj.put("time", Analytics.currentTime())
            Analytics.getInstance().sendEvent(obj.toString())
        } catch (e: JSONException) {
            Logger.error(TAG, "", e)
        }
        closeActivity()
    }

    // 구매 확인창에서 ok를 선택한 경우의 처리.
    private fun onPurchaseDialogConfirmed(data: ProcessingItem, activity: IStoreActivity, dialog: DialogInterface?) {
        // Logs pay_btn_ok, then hands the item and the current etcData to the store screen to
        // start payment.
        try {
            val obj = JSONObject()
            obj.put("event", "pay_btn_ok")
            obj.put("uid", data.getUid())
            obj.put("time", Analytics.currentTime())
            Analytics.getInstance().sendEvent(obj.toString())
        } catch (e: JSONException) {
            Logger.error(TAG, "", e)
        }
        activity.purchase(data, etcData)
    }

    // restore history 설정.
    private fun saveRestoreHistory(success: Boolean) {
        // Written with apply, so the in-memory value changes at once and the disk write happens
        // asynchronously.
        val pref = instance.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putBoolean(KEY_RESTORE_HISTORY, success)
        editor.apply()
    }

    /**
     * Progress calls do nothing while no store screen is attached.
     */
    fun dismissProgress() {
        if (storeActivity != null) {
            storeActivity!!.hideProgress()
        }
    }

    fun showProcessing(message: String) {
        val replacedMessage = formatMessage(message)
        if (null != storeActivity) {
            storeActivity!!.showProgress(replacedMessage)
        }
    }

    /**
     * Without an attached store activity, afterRun never runs. When building or showing the
     * dialog throws, afterRun runs at once. Both dismissing and confirming run afterRun.
     */
    fun showMessageThenRun(message: String, afterRun: Runnable) {
        try {
            val replacedMessage = formatMessage(message)
            if (null != storeActivity) {
                val activity = storeActivity!!.getActivity()
                AlertDialog.Builder(activity)
                        .setOnCancelListener { dialog: DialogInterface? -> runAfterCancel(afterRun, dialog) }
                        .setTitle(activity.getString(kr.co.sysavan.ssiap.R.string.ssiap_popup_title_confirm))
                        .setMessage(replacedMessage)
                        .setPositiveButton(activity.getString(kr.co.sysavan.ssiap.R.string.ssiap_btn_confirm)) { dialog: DialogInterface?, which: Int -> runAfterConfirm(afterRun, dialog, which) }
                        .show()
            }
        } catch (e: Exception) {
            afterRun.run()
        }
    }

    private fun runAfterCancel(afterRun: Runnable, dialog: DialogInterface?) {
        afterRun.run()
    }

    private fun runAfterConfirm(afterRun: Runnable, dialog: DialogInterface?, which: Int) {
        afterRun.run()
    }

    /**
     * Replaces {itemname} and {itemprice} case-sensitively with the processing item's name and
     * price, or with empty text when there is none. For example, "Buy {itemname} for {itemprice}"
     * with name Gold and price 1,200 becomes "Buy Gold for 1,200".
     */
    private fun formatMessage(message: String): String {
        return message.replace(PLACEHOLDER_ITEM_NAME, if (null != processingItem) processingItem!!.getName() else "", ignoreCase = false)
                .replace(PLACEHOLDER_ITEM_PRICE, if (null != processingItem) processingItem!!.getPrice() else "", ignoreCase = false)
    }

    /**
     * These accessors return new sets, so callers cannot change the internal maps through them.
     */
    fun getActiveItems(): Set<PurchasedItem> {
        return HashSet(activeItems.values)
    }

    fun getActiveItemIds(): Set<String> {
        return HashSet(activeItems.keys)
    }

    fun getPermanentItemIds(): Set<String> {
        return HashSet(permanentItems.keys)
    }

    fun getPurchasedUids(): Set<String> {
        return HashSet(purchasedUids)
    }

    /**
     * True from processNextRequest until endRequest; onStoreResult alone does not clear it.
     */
    private val isBusy: Boolean
        get() = requestType != RequestType.None

    fun setActivity(fromActivity: Activity) {
        this.activityRef = WeakReference(fromActivity)
    }

    /**
     * Posted to the main looper, so the close happens after the current call returns, and it does
     * nothing if the screen has been detached by then.
     */
    fun closeActivity() {
        mainHandler.post { storeActivity?.close() }
    }

    /**
     * Performs the current request on the attached screen; a None request does nothing.
     */
    private fun dispatchRequest() {
        when (requestType) {
            RequestType.RestoreAllFromMarket -> storeActivity?.restoreAll()
            RequestType.Purchase -> {
                dismissProgress()
                val item = processingItem ?: return
                // Countable items can be bought again. Any other type that is already owned is
                // reported through onStoreResult, posted so that it runs after this dispatch
                // returns.
                if (item.getType() != ItemType.COUNTABLE_ITEM && isAlreadyOwned(item.getId())) {
                    mainHandler.post { reportAlreadyPurchased() }
                    return
                }
                // With confirmation on, the purchase starts only from the yes button; the no
                // button and a cancel both end the flow.
                if (StoreConfig.showPurchaseConfirm) {
                    val message = formatMessage(MessageStrings.confirm_purchase)
                    val activity = storeActivity ?: return
                    AlertDialog.Builder(activity.getActivity())
                            .setTitle(kr.co.sysavan.ssiap.R.string.ssiap_popup_title_confirm)
                            .setMessage(message)
                            .setOnCancelListener { dialog: DialogInterface? -> onPurchaseDialogCancelled(item, dialog) }
                            .setNegativeButton(kr.co.sysavan.ssiap.R.string.ssiap_btn_no) { dialog: DialogInterface?, _: Int -> onPurchaseDialogCancelled(item, dialog) }
                            .setPositiveButton(kr.co.sysavan.ssiap.R.string.ssiap_btn_yes) { dialog: DialogInterface?, _: Int -> onPurchaseDialogConfirmed(item, activity, dialog) }
                            .show()
                    return
                }
                storeActivity?.purchase(item, etcData)
            }
            RequestType.Consume -> storeActivity?.consume(consumeItems)
            else -> {
            }
        }
    }

    protected fun finalize() {
        clearState()
    }

    /**
     * Drops the Activity reference and closes the database; the instance itself remains.
     */
    private fun clearState() {
        activityRef.clear()
        dbBase.close()
    }

    private val isActivityActive: Boolean
        get() = storeActivity?.isPending() ?: false

    /**
     * Reports with an empty message, so already_purchased is shown by default.
     */
    private fun reportAlreadyPurchased() {
        onStoreResult(PurchaseResult.ERROR_PURCHASED_ALREADY, "")
    }

    private val currentRequestType: RequestType
        get() = requestType

    /**
     * Only queues the restore; callers decide when processNextRequest runs.
     */
    private fun queueRestoreAll() {
        requestQueue.add(Pair(RequestType.RestoreAllFromMarket, null))
    }

    /**
     * The retry entry points posted by the public methods. Each one calls its public method again,
     * which re-checks the busy and thread conditions.
     */
    private fun queryItemsDelayed(storeItemIds: Collection<String>, listener: ProductQueryListener) {
        queryProductDetailsWithContext(storeItemIds, listener)
    }

    private fun consumeItemsDelayed(items: Collection<PurchaseRecord>, callback: ConsumeCallback?) {
        consumeItems(items, callback)
    }

    private fun restoreAllDelayed(callback: ResultCallback?) {
        restorePurchases(callback)
    }

    private fun purchaseItemDelayed(storeItemId: String, callback: ResultCallback?, etcData: JSONObject, extraOutputData: JSONObject) {
        startPurchase(storeItemId, callback, etcData, extraOutputData)
    }

    companion object {
        const val TAG = "PurchaseManager"
        /**
         * Set once by initialize; getInstance before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: PurchaseManager
        private const val PREFS_NAME = "ssiap"
        private const val KEY_RESTORE_HISTORY = "restoreHistory"
        private const val KEY_RESTORE_FROM_SS_SERVER_HISTORY = "restoreFromSSServerHistory"
        private const val KEY_PURCHASED_LIST = "purchasedList"
        private const val KEY_RESTORE_ITEMS = "restoreItemsFromSSServer"
        private const val PLACEHOLDER_ITEM_NAME = "{itemname}"
        private const val PLACEHOLDER_ITEM_PRICE = "{itemprice}"

        const val ACTION_INITIATED_CHECKOUT = "kr.co.sysavan.ssiap.intent.INITIATED_CHECKOUT"
        const val ACTION_PURCHASE_SUCCESS = "kr.co.sysavan.ssiap.intent.PURCHASE_SUCCESS"
        const val ACTION_PURCHASE_CANCELED = "kr.co.sysavan.ssiap.intent.PURCHASE_CANCELED"

        /**
         * The store implementation cache that loadStoreImpl fills and every instance shares.
         */
        private var storeImpl: IStoreImpl? = null

        /**
         * Clears the state of the existing instance but leaves it assigned, so getInstance still
         * returns it.
         */
        @JvmStatic
        fun release() {
            if (::instance.isInitialized) {
                instance.clearState()
            }
        }

        /**
         * Builds the instance only on the first call, then loads the texts and restored items.
         * Every call, including later ones, initializes the store implementation and throws
         * IllegalStateException if its store type differs from the requested one.
         */
        @JvmStatic
        fun initialize(app: Application, storeType: StoreType) {
            if (!::instance.isInitialized) {
                instance = PurchaseManager(app, storeType)
                loadStringResources(app)
                // Loaded after construction, so the init block's refreshItems saw no restored
                // items; they take effect on the next refreshItems.
                instance.loadRestoredItems()
            }
            val impl = instance.loadStoreImpl()
            impl?.initialize(app)
            if (impl?.getStoreType() != storeType) {
                throw IllegalStateException(String.format("Invalid library! ssiap::initialize %s != %s", storeType.name, impl?.getStoreType()?.name))
            }
        }

        @JvmStatic
        fun getInstance(): PurchaseManager {
            return instance
        }

        /**
         * Compares loopers, so it is true only on the thread that runs the main looper.
         */
        fun isMainThread(): Boolean {
            return Looper.getMainLooper() == Looper.myLooper()
        }

        private fun loadStringResources(app: Application) {
            if (TextUtils.isEmpty(MessageStrings.check_bought_history)) {
                MessageStrings.check_bought_history = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_check_bought_history)
            }
            if (TextUtils.isEmpty(MessageStrings.processing_purchase)) {
                MessageStrings.processing_purchase = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_processing_purchase)
            }
            if (TextUtils.isEmpty(MessageStrings.complete_purchase)) {
                MessageStrings.complete_purchase = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_complete_purchase)
            }
            if (TextUtils.isEmpty(MessageStrings.canceled_purchase)) {
                MessageStrings.canceled_purchase = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_canceled_purchase)
            }
            if (TextUtils.isEmpty(MessageStrings.already_purchased)) {
                MessageStrings.already_purchased = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_already_purchased)
            }
            if (TextUtils.isEmpty(MessageStrings.succ_restore)) {
                MessageStrings.succ_restore = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_succ_restore)
            }
            if (TextUtils.isEmpty(MessageStrings.fail_restore)) {
                MessageStrings.fail_restore = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_fail_restore)
            }
            if (TextUtils.isEmpty(MessageStrings.fail_network)) {
                MessageStrings.fail_network = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_fail_network)
            }
            if (TextUtils.isEmpty(MessageStrings.fail_maintenance)) {
                MessageStrings.fail_maintenance = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_fail_maintenance)
            }
            if (TextUtils.isEmpty(MessageStrings.fail_etc)) {
                MessageStrings.fail_etc = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_fail_etc)
            }
            if (TextUtils.isEmpty(MessageStrings.confirm_purchase)) {
                MessageStrings.confirm_purchase = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_confirm_purchase)
            }
            if (TextUtils.isEmpty(MessageStrings.processing_consume)) {
                MessageStrings.processing_consume = app.getString(kr.co.sysavan.ssiap.R.string.ssiap_processing_consume)
            }
        }
    }

    enum class StoreType {
        SKTStore,
        SamsungStore,
        AmazonStore,
        GoogleStoreV3,
        NStore,
        Xiaomi,
        Alipay,
        Undefined
    }

    /**
     * Store price data. itemPriceAmountMicros is a decimal string that broadcastEventLocal divides
     * by 1,000,000 to get the price in units.
     */
    class ProductDetails(
        val itemName: String,
        @JvmField val itemPrice: String, // display-able item price
        val itemPriceAmountMicros: String,
        val itemPriceCurrencyCode: String // price currency code
    )

    /**
     * Runs after all property initializers. It creates dbBase through the store implementation
     * before refreshItems, which loads purchased items from that database.
     */
    init {
        this.storeType = storeType
        mainHandler = Handler(Looper.getMainLooper())
        val storeImpl = loadStoreImpl()
        if (null != storeImpl) {
            dbBase = storeImpl.createDatabase(application)
        }
        refreshItems()
    }
}
