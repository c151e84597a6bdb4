/*
 * Static relay between the billing service and the store screen. register and unregister set the
 * single observer. notifyPurchase records the new state and then posts it to the observer, and
 * notifyResponse posts a request's response code. Every method synchronizes on the class, so a
 * notification never races a register or unregister.
 */
package kr.co.sysavan.ssiap.googlemarket;

import android.content.Context;

import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.ssiap.record.GooglePurchaseRecord;
import kr.co.sysavan.ssiap.googlemarketv3.PurchaseStates.PurchaseState;

/**
 * Hands the billing service's news to the store screen's observer. Purchase states are recorded
 * even when no screen is up.
 */
public final class PurchaseNotifier {
	private static PurchaseListener observer = null;

	private PurchaseNotifier() {}

	public static synchronized void register(PurchaseListener listener) {
		observer = listener;
	}

	public static synchronized void unregister() {
		observer = null;
	}

	public static synchronized void notifyPurchase(Context context, String orderId, String productId, long purchaseTime, PurchaseState purchaseState, String developerPayload) {
		BillingManager manager = BillingManager.getInstance();
		// The state is written only when the manager's record is the Google one; with no observer
		// registered, this write is the call's only effect.
		if (manager != null && manager.getPurchaseRecord() instanceof GooglePurchaseRecord) {
			((GooglePurchaseRecord) manager.getPurchaseRecord()).setPurchaseState(productId, purchaseState);
		}
		if (observer != null) {
			observer.postPurchaseStateChange(purchaseState, productId);
		}
	}

	static synchronized void notifyResponse(PurchaseRequest request, ResponseCode code) {
		if (observer != null) {
			observer.postResponse(request, code);
		}
	}
}
