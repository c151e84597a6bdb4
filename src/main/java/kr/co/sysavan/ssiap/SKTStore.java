/*
 * Store screen on the IAPActivity base class; it implements the library's callback interface and
 * UserState. purchase, restoreItems and queryProducts reset the queue and start a request, and
 * most callbacks map their outcome to a PurchaseResult through setResult and then call
 * processNext. processNext requests the next id in pendingItems or, when the list is empty on the
 * first call after a reset, clears the request and reports lastResult to BillingManager. Owned,
 * restored and purchased items and expiry data are written to the SktPurchaseRecord taken from
 * BillingManager.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.feelingk.iap.IAPActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.ServerRequest;
import kr.co.sysavan.ssiap.record.PurchaseRecord;
import kr.co.sysavan.ssiap.record.SktPurchaseRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class SKTStore extends IAPActivity implements com.feelingk.iap.x, UserState {
	private static final String TAG = "TStore";
	/**
	 * Pattern for the 14-character expiry prefix read in the auth-info callback; onCreate sets the
	 * parser to Asia/Seoul time.
	 */
	private static final String DATE_PATTERN = "yyyyMMddHHmmss";
	private SktPurchaseRecord recordStore = null;
	private String currentItemId = null;
	/**
	 * Result that processNext reports; it starts as ERROR_ETC and changes only while queueDone is
	 * false.
	 */
	private PurchaseResult lastResult = PurchaseResult.ERROR_ETC;
	/**
	 * Product ids still to be requested: non-permanent items found by the restore and purchase
	 * callbacks, drained one per processNext call.
	 */
	private LinkedList<String> pendingItems = new LinkedList<String>();
	/**
	 * Set back to false by each request; the first processNext sets it, after which setResult is
	 * ignored and processNext never notifies.
	 */
	private boolean queueDone = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

	private void setResult(PurchaseResult type) {
		// set error only once
		if (queueDone == false) {
			lastResult = type;
		}
	}
	
	/**
	 * Builds "<date>_<appId>_<itemId>" from PurchaseRecord.DATE_FORMAT at the current time, so
	 * item p1 gives a tid ending in "_p1".
	 */
	private static String buildTransactionId(String itemId) {
		return String.format("%s_%s_%s", PurchaseRecord.DATE_FORMAT.format(new Date()), StoreConfig.tstoreAppId, itemId);
	}

	private void processNext() {
		// Only the first call after a reset sees false here; if items are still pending at that
		// point, no later call reports a result.
		final boolean errorOnly = queueDone;
		queueDone = true;
		if (pendingItems.isEmpty()) {
			if (!errorOnly)  {
			BillingManager.getInstance().clearRequest();
			// The success payload is the empty string only for a successful Purchase request;
			// every other outcome passes null.
			BillingManager.getInstance().notifyResult(lastResult,
					(lastResult == PurchaseResult.SUCCESS && BillingManager.getInstance().getRequestType() == RequestType.Purchase) ? "" : null);
			}
		} else {
			// poll removes the head, so each queued id is requested once, and currentItemId tells
			// the auth callback which record entry to update.
			currentItemId = pendingItems.poll();
			c(currentItemId);
		}
	}

	@Override
	public final Boolean a() {
		Logger.debug(TAG, "onItemQueryComplete()");
		
		return true;
	}

	@Override
	public final void a(int code, int errCode) {
		Logger.debug(TAG, String.format("onError(%d,%d)", code, errCode));
		
		if (code == 2004 && errCode == 9) {
			// 상품이 없는 상황에서 2004-9가 떨어지기도 한다.
			// 그럼 정상적으로 처리해야하므로, 빈 전체 조회 결과로 처리한다.
			a((com.feelingk.iap.b.t[]) null);
		} else {
			if (code == 2007) {
				setResult(PurchaseResult.SUCCESS_BUT_NO_PURCHASED_ITEM);
			} else if (code == 2008 || code == 2009 || code == 2010) {
				setResult(PurchaseResult.ERROR_TIMEOUT);
			} else if (errCode == 11) {
				setResult(PurchaseResult.ERROR_MAINTENANCE);
			} else if (errCode == 9) {
				setResult(PurchaseResult.ERROR_SYSTEM_ERROR);
			} else {
				setResult(PurchaseResult.ERROR_ETC);
			}
			
			processNext();
		}
	}

	@Override
	public final void a(com.feelingk.iap.b.u authInfo) {
		// authInfo.b must hold at least 14 characters. They are read as yyyyMMddHHmmss in Asia/Seoul
		// time. If parsing fails, an error is logged and a null expiry is stored.
		String expiredDate = new String(authInfo.b).substring(0, 14);
		Date expiredDateTime = null;
		try {
			expiredDateTime = dateFormat.parse(expiredDate);
		} catch (Exception e) {
			Logger.error(TAG, "onItemAuthInfo - parsing error " + expiredDate, e);
		}

		Logger.debug(TAG, "onItemAuthInfo() : " + authInfo.a + " " + expiredDateTime);

		// Files the value and expiry under currentItemId, which queryProducts or a queued request
		// set beforehand.
		recordStore.setAuthInfo(currentItemId, authInfo.a, expiredDateTime);
		
		setResult(PurchaseResult.SUCCESS);
		processNext();
	}

	@Override
	public final void purchase(ProductItem p) {
		// Reset so that this request's first outcome is the one reported.
		queueDone = false;
		pendingItems.clear();

		String itemId = p.productId;
		// The tid is written onto the caller's ProductItem, so the item carries the id used for
		// this purchase.
		p.tid = buildTransactionId(itemId);

		c(p.productId, p.tid);
		
	}

	@Override
	public final void a(com.feelingk.iap.b.t[] ownedItems) {
		Logger.debug(TAG, "onWholeQuery()");

		ArrayList<String> items = new ArrayList<String>();

		if (ownedItems != null && ownedItems.length > 0) {
			for (com.feelingk.iap.b.t item : ownedItems) {
				Logger.debug(TAG, "  - " + item.a+ " " + item.b);
				items.add(item.a);	// item id

				recordStore.setItemState(item.a, 1, SktPurchaseRecord.STATE_RESTORED);

				ProductInfo p = BillingManager.getInstance().getProductInfo(item.a);
				if (p != null) {
					if (p.type != ProductType.SINGLE_PERMANENCY_ITEM) {
						pendingItems.add(p.productId);
					}
				}
			}
		}

		if (items.size() == 0) {
			setResult(PurchaseResult.SUCCESS_BUT_NO_PURCHASED_ITEM);
		} else {
			setResult(PurchaseResult.SUCCESS);
		}

		processNext();
	}

	@Override
	public final void restoreItems() {
		// Reset before the restore request so its callbacks report afresh.
		queueDone = false;
		pendingItems.clear();
		m_();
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
		queueDone = false;
		pendingItems.clear();

		// currentItemId lets the auth callback file its result under this id.
		currentItemId = itemId;
		c(itemId);
	}

	@Override
	public final void d() {
		Logger.debug(TAG, "onDlgPurchaseCancel()");
		
		try {
			JSONObject jo = new JSONObject();
	        jo.put( "event", "lb_btn" );
	        jo.put( "uid", BillingManager.getInstance().getCurrentItem().uid );
	        jo.put( "time", ServerRequest.currentTime());
	        
	        ServerRequest.getInstance().sendLog( jo.toString() );
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		
		setResult(PurchaseResult.ERROR_PURCHASE_CANCEL);
		processNext();
	}

	@Override
	public final void d_() {
		Logger.debug(TAG, "onDlgError()");

		setResult(PurchaseResult.ERROR_ETC);
		processNext();
	}

	@Override
	public final void e_() {
		ProductItem pc = BillingManager.getInstance().getCurrentItem();
		Logger.debug(TAG, "onItemPurchaseComplete() : tid:" + pc.tid + " name: " + pc.name + " ");

		recordStore.setItemState(pc.productId, 1, PurchaseRecord.STATE_PURCHASED);
		
		try {
			JSONObject jo = new JSONObject();
	        jo.put( "event", "rb_btn" );
	        jo.put( "uid", pc.uid );
	        jo.put( "time", ServerRequest.currentTime());
	        
	        ServerRequest.getInstance().sendLog( jo.toString() );
		} catch (JSONException e) {
			Logger.error(TAG, "", e);
		}
		
		ProductInfo p = BillingManager.getInstance().getProductInfo(pc.productId);
		if (p != null) {
			if (p.type != ProductType.SINGLE_PERMANENCY_ITEM) {
				pendingItems.add(p.productId);
			}
		}

		setResult(PurchaseResult.SUCCESS);
		processNext();
	}

	@Override
	public final void f() {
		Logger.debug(TAG, "onDlgAutoPurchaseInfoCancel()");

		setResult(PurchaseResult.ERROR_ETC);
		processNext();
	}

	@Override
	public final void f_() {
		Logger.debug(TAG, "onItemUseQuery()");
		
		BillingManager.getInstance().notifyResult(PurchaseResult.SUCCESS, null);
	}

	@Override
	public final void g_() {
		Logger.debug(TAG, "onJoinDialogCancel()");
		
		BillingManager.getInstance().notifyResult(PurchaseResult.ERROR_ETC, null);
	}

	@Override
	public final void h_() {
		Logger.debug(TAG, "onJuminNumberDlgCancel()");

		BillingManager.getInstance().notifyResult(PurchaseResult.ERROR_ETC, null);
	}

	@Override
	public final void i_() {
		Logger.debug(TAG, "onPurchaseDismiss()");

		BillingManager.getInstance().notifyResult(PurchaseResult.ERROR_ETC, null);
	}

	@Override
	public void onBackPressed() {
		// the back key is ignored while the store screen is open
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);

		BillingManager.getInstance().setStore(this);

		recordStore = (SktPurchaseRecord)BillingManager.getInstance().getPurchaseRecord();

		// Setup handed to the base class: the app id and this activity, with b null and c zero.
		com.feelingk.iap.y ttsettings = new com.feelingk.iap.y();
		ttsettings.a = StoreConfig.tstoreAppId;
		ttsettings.b = null;
		ttsettings.c = 0;
		ttsettings.d = this;

		a(ttsettings);

		// Applied once at setup, so every later expiry string is parsed as Asia/Seoul time.
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing pause ends the store session in BillingManager.
		if (isFinishing()==true) {
			BillingManager.getInstance().onStoreFinished();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingManager.getInstance().onStoreResumed();
	}
}
