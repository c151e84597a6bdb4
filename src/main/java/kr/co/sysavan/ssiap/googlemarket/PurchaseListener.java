package kr.co.sysavan.ssiap.googlemarket;

import android.app.Activity;
import android.os.Handler;

import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.ssiap.ProductItem;
import kr.co.sysavan.ssiap.PurchaseResult;
import kr.co.sysavan.ssiap.RequestType;
import kr.co.sysavan.ssiap.googlemarketv3.PurchaseStates.PurchaseState;

/**
 * The Google store screen's observer: turns the market's purchase states and responses into the
 * IAP manager's results, on the screen's thread.
 */
public class PurchaseListener {
	private final Handler handler;

	/** activity: the store screen observed; handler: its thread. */
	public PurchaseListener(Activity activity, Handler handler) {
		this.handler = handler;
	}

	void postPurchaseStateChange(final PurchaseState state, final String productId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BillingManager manager = BillingManager.getInstance();
				ProductItem item = manager.getCurrentItem();
				if (manager.getRequestType() == RequestType.Purchase && item != null && item.productId.equals(productId)) {
					manager.notifyResult(state == PurchaseState.PURCHASED ? PurchaseResult.SUCCESS : PurchaseResult.ERROR_PURCHASE_CANCEL, "");
				}
			}
		});
	}

	void postResponse(final PurchaseRequest request, final ResponseCode code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BillingManager manager = BillingManager.getInstance();
				if (code == ResponseCode.RESULT_OK) {
					// a purchase ends with its state change; a restore ends here
					if (request instanceof RestoreTransactionsRequest) {
						manager.notifyResult(manager.getPurchasedIds().isEmpty() ? PurchaseResult.SUCCESS_BUT_NO_PURCHASED_ITEM : PurchaseResult.SUCCESS, null);
					}
				} else if (code == ResponseCode.RESULT_USER_CANCELED) {
					manager.notifyResult(PurchaseResult.ERROR_PURCHASE_CANCEL, null);
				} else if (code == ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
					manager.notifyResult(PurchaseResult.ERROR_TIMEOUT, null);
				} else {
					manager.notifyResult(PurchaseResult.ERROR_ETC, null);
				}
			}
		});
	}
}
