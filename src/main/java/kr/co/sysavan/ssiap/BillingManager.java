package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Set;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.ssiap.record.GooglePurchaseRecord;
import kr.co.sysavan.ssiap.record.PurchaseRecord;
import kr.co.sysavan.ssiap.record.SktPurchaseRecord;

/**
 * The IAP manager. It keeps the purchase records of the configured store, starts that store's
 * screen for a purchase, a restore or a query, hands the request to the screen once it is up and
 * reports the result to its PurchaseListener.
 */
public class BillingManager {
	private static final String TAG = "BillingManager";
	private static BillingManager instance = null;

	private final Application application;
	private final StoreType storeType;
	private final PurchaseRecord purchaseRecord;
	private UserState store = null;
	private Activity activity = null;
	private PurchaseListener listener = null;
	private RequestType requestType = RequestType.None;
	private ProductItem currentItem = null;
	private String queriedId = null;
	private boolean requestPending = false;

	private BillingManager(Application application, StoreType storeType) {
		this.application = application;
		this.storeType = storeType;
		if (storeType == StoreType.GoogleStore) {
			purchaseRecord = new GooglePurchaseRecord(application);
		} else if (storeType == StoreType.SKTStore) {
			purchaseRecord = new SktPurchaseRecord(application);
		} else {
			purchaseRecord = new PurchaseRecord(application, storeType.name().toLowerCase());
		}
	}

	public static synchronized void init(Application application, StoreType storeType) {
		dispose();
		instance = new BillingManager(application, storeType);
	}

	public static synchronized void dispose() {
		if (instance != null) {
			instance.purchaseRecord.close();
			instance = null;
		}
	}

	public static synchronized BillingManager getInstance() {
		return instance;
	}

	public final StoreType getStoreType() {
		return storeType;
	}

	public final PurchaseRecord getPurchaseRecord() {
		return purchaseRecord;
	}

	public final Set<String> getPurchasedIds() {
		return purchaseRecord.getPurchasedIds();
	}

	public final Set<String> getPurchasedItems() {
		return getPurchasedIds();
	}

	/** The app's products are all of the type IapConfig.productType. */
	public final ProductInfo getProductInfo(String productId) {
		return productId == null ? null : new ProductInfo(productId, IapConfig.productType);
	}

	public final ProductItem getCurrentItem() {
		return currentItem;
	}

	public final RequestType getRequestType() {
		return requestType;
	}

	public final boolean isStoreAvailable() {
		return storeType.storeActivity != null;
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final void setListener(PurchaseListener listener) {
		this.listener = listener;
	}

	public final void purchase(ProductItem item) {
		currentItem = item;
		startRequest(RequestType.Purchase);
	}

	/** Restores the purchases the store holds for this user into the record. */
	public final void refreshPurchases() {
		startRequest(RequestType.RestoreAllFromMarket);
	}

	public final void queryProduct(String productId) {
		queriedId = productId;
		startRequest(RequestType.Query);
	}

	private void startRequest(RequestType type) {
		if (requestType != RequestType.None || !isStoreAvailable()) {
			Logger.warn(TAG, "request refused: " + type + " while " + requestType);
			return;
		}
		requestType = type;
		requestPending = true;
		if (store != null) {
			dispatch();
			return;
		}
		Context context = activity != null ? activity : application;
		Intent intent = new Intent(context, storeType.storeActivity);
		if (activity == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private void dispatch() {
		if (!requestPending || store == null) {
			return;
		}
		requestPending = false;
		if (requestType == RequestType.Purchase) {
			store.purchase(currentItem);
		} else if (requestType == RequestType.RestoreAllFromMarket) {
			store.restoreItems();
		} else if (requestType == RequestType.Query) {
			store.queryProducts(queriedId);
		}
	}

	/** Called by a store screen when it is created. */
	public final void setStore(UserState store) {
		this.store = store;
	}

	/** The store screen is up: the waiting request goes to it. */
	public final void onStoreResumed() {
		dispatch();
	}

	public final void onStoreFinished() {
		store = null;
		requestPending = false;
		requestType = RequestType.None;
	}

	/** Drops a request that has not reached the store screen yet. */
	public final void clearRequest() {
		requestPending = false;
	}

	private static int messageOf(PurchaseResult result, RequestType type) {
		switch (result) {
		case SUCCESS:
			return type == RequestType.Purchase ? R.string.ssiap_complete_purchase : R.string.ssiap_succ_restore;
		case SUCCESS_BUT_NO_PURCHASED_ITEM:
			return R.string.ssiap_fail_restore;
		case ERROR_PURCHASE_CANCEL:
			return R.string.ssiap_canceled_purchase;
		case ERROR_TIMEOUT:
			return R.string.ssiap_fail_network;
		case ERROR_MAINTENANCE:
			return R.string.ssiap_fail_maintenance;
		case ERROR_PURCHASED_ALREADY:
			return R.string.ssiap_already_purchased;
		default:
			return R.string.ssiap_fail_etc;
		}
	}

	/**
	 * Ends the current request: the user is told the result, the store screen closes and, when
	 * items were bought or restored, the listener shows them.
	 */
	public final void notifyResult(PurchaseResult result, String extra) {
		Logger.debug(TAG, "notifyResult " + requestType + " " + result + " " + extra);
		Toast.makeText(application, messageOf(result, requestType), Toast.LENGTH_SHORT).show();
		requestType = RequestType.None;
		requestPending = false;
		if (store != null) {
			store.closeStore();
		}
		if (result == PurchaseResult.SUCCESS && listener != null) {
			listener.restorePurchasedItems();
		}
	}
}
