/*
 * Store screen built on the LguIAPLib base class that implements UserState with a static
 * StoreState shared across instances. Each request clears the state's completed flag and results,
 * then either records ERROR_TIMEOUT and completes the state at once when no usable network is
 * found, or calls an inherited method with the product or item id. onCreate builds the purchaser
 * from the app id, option and StoreState, hands it to the base class and points the state at this
 * activity. A finishing pause clears that reference and ends the store session with
 * BillingManager.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.feelingk.lguiab.LguIAPLib;

import kr.co.sysavan.common.Logger;

public class OZStore extends LguIAPLib implements UserState {
	static final String TAG = "OZStore";
	/**
	 * Static, so one StoreState outlives each activity instance; onCreate creates it only when
	 * none exists yet.
	 */
	static StoreState storeState = null;
	com.feelingk.lguiab.c.f lguPurchaser = null;

	/**
	 * Wi-Fi counts as available, and mobile only when its subtype is known; no active network, or
	 * a missing connectivity or telephony service, gives false. Example: a mobile connection
	 * reporting NETWORK_TYPE_UNKNOWN returns false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		boolean isAvailable = false;

		if (conMan != null && telephoneManager != null) {
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			if (netInfo == null) {
				isAvailable = false;
			} else {
				int netType = netInfo.getType();
				int netSubtype = netInfo.getSubtype();

				if (netType == ConnectivityManager.TYPE_WIFI) {
					isAvailable = true;
				} else // WIFI is off
				{
					if (netType == ConnectivityManager.TYPE_MOBILE && netSubtype != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						// WIFI is off
						isAvailable = true;
					}
				}
			}
		}

		return isAvailable;
	}

	@Override
	public final void purchase(ProductItem p) {
		Logger.debug(TAG, "purchase :" + p.productId + " " +this.hashCode());

		// The flag and results are cleared first, so the state starts empty for this request
		// whichever branch follows.
		storeState.completed = false;
		storeState.results.clear();
		// Without a usable network, the request ends at once with ERROR_TIMEOUT and the store is
		// never called.
		if (!isNetworkAvailable()) {
			storeState.setResult(PurchaseResult.ERROR_TIMEOUT);
			storeState.complete();
		} else {
			a(StoreConfig.lguAppId, p.productId);
		}
	}

	@Override
	public final void restoreItems() {
		storeState.completed = false;
		storeState.results.clear();
		if (!isNetworkAvailable()) {
			storeState.setResult(PurchaseResult.ERROR_TIMEOUT);
			storeState.complete();
		} else {
			e();
		}
	}

	@Override
	public final void closeStore() {
		finish();
	}

	@Override
	public final Activity getActivity() {
		return this;
	}

	@Override
	public final void queryProducts(String itemId) {
		storeState.completed = false;
		storeState.results.clear();
		// The queried id is stored in the shared state before the request starts.
		storeState.requestedItemId = itemId;
		if (!isNetworkAvailable()) {
			storeState.setResult(PurchaseResult.ERROR_TIMEOUT);
			storeState.complete();
		} else {
			c(itemId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);

		BillingManager.getInstance().setStore(this);

		Logger.debug(TAG, "OzStore Init: " + StoreConfig.lguAppId);

		if (storeState == null) {
			storeState = new StoreState();
		}
		// Built anew on every onCreate, even when an earlier StoreState is reused.
		lguPurchaser = new com.feelingk.lguiab.c.f(this, StoreConfig.lguAppId, "0", StoreConfig.lguOption, storeState);
		a(lguPurchaser);

		// Set last; onPause clears it when finishing, so the shared state does not keep a finished
		// activity.
		storeState.activity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.isFinishing()) {
			BillingManager.getInstance().onStoreFinished();
			storeState.activity = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info(TAG, "onResume()");

		BillingManager.getInstance().onStoreResumed();
	}
}
