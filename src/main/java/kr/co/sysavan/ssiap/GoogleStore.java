/*
 * Store screen implementing UserState over a BillingService: purchase, restoreItems and
 * queryProducts each send a request, and any request the service refuses is reported at once to
 * BillingManager as ERROR_ETC. Later results go to a PurchaseListener that holds this activity and
 * a Handler; it is registered with PurchaseNotifier in onCreate and onStart and unregistered in
 * onStop. onCreate also makes this activity BillingManager's store, and a finishing pause unbinds
 * the service and ends the store session.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import kr.co.sysavan.ssiap.googlemarket.BillingService;
import kr.co.sysavan.ssiap.googlemarket.PurchaseListener;
import kr.co.sysavan.ssiap.googlemarket.PurchaseNotifier;

import org.json.JSONObject;

public class GoogleStore extends Activity implements UserState {
	private static final String TAG = "GoogleStore";
	private PurchaseListener purchaseListener;
	private BillingService billingService;
	private Handler handler;

	/**
	 * Cast from BillingManager's record, so BillingManager must hold a GooglePurchaseRecord when
	 * this activity is created, or onCreate throws ClassCastException.
	 */
	private kr.co.sysavan.ssiap.record.GooglePurchaseRecord store = null;

	
	@Override
	public final void purchase(ProductItem p) {
		// Only SINGLE_PERMANENCY_ITEM products are sold here; any other type ends at once with
		// ERROR_NOT_SUPPORT_ITEM_TYPE.
		if (p.type != ProductType.SINGLE_PERMANENCY_ITEM) {
			BillingManager.getInstance().notifyResult(PurchaseResult.ERROR_NOT_SUPPORT_ITEM_TYPE, null);
			return;
		}

		// The payload carries the product uid as JSON, for example {"uid":"u1"}; if put fails, the
		// empty object {} is sent instead.
		JSONObject payload = new JSONObject();
		try {
			payload.put("uid", p.uid);
		} catch (Exception e) { }
		
		if (!billingService.requestPurchaseState(p.productId, payload.toString())) {
			BillingManager.getInstance().notifyResult(PurchaseResult.ERROR_ETC, null);
		}
	}

	@Override
	public final void restoreItems() {
		if (!billingService.restoreTransactionsRequest()) {
			BillingManager.getInstance().notifyResult(PurchaseResult.ERROR_ETC, null);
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

	/**
	 * A product query is served by a restore request, and itemId is not used.
	 */
	@Override
	public final void queryProducts(String itemId) {		
		if (!billingService.restoreTransactionsRequest()) {
			BillingManager.getInstance().notifyResult(PurchaseResult.ERROR_ETC, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);

		handler = new Handler();
		// The listener is built before the service is set up so that it exists for the
		// registration at the end of onCreate.
		purchaseListener = new PurchaseListener(this, handler);

		super.onCreate(savedInstanceState);

		billingService = new BillingService();
		billingService.attachContext(this);

		BillingManager.getInstance().setStore(this);

		store = (kr.co.sysavan.ssiap.record.GooglePurchaseRecord) BillingManager.getInstance().getPurchaseRecord();

		PurchaseNotifier.register(purchaseListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing pause releases the service binding and ends the store session; an
		// ordinary pause keeps both.
		if (isFinishing()) {
			billingService.unbindMarketService();
			BillingManager.getInstance().onStoreFinished();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingManager.getInstance().onStoreResumed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		PurchaseNotifier.register(purchaseListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PurchaseNotifier.unregister();
	}
}
