/*
 * Buys one product. fill adds the item and payload to the REQUEST_PURCHASE bundle, and onSent
 * fires the checkout PendingIntent that the market returns. Any non-OK response code, including a
 * canceled checkout, goes to PurchaseNotifier so the store screen reports it.
 */
package kr.co.sysavan.ssiap.googlemarket;

import android.app.PendingIntent;
import android.os.Bundle;

import kr.co.sysavan.common.Logger;

/**
 * Asks the market to buy productId. The market answers with the checkout it opens; the outcome
 * comes later as a purchase state change.
 */
public class PurchaseStateRequest extends PurchaseRequest {
	private final String productId;
	private final String developerPayload;

	public PurchaseStateRequest(BillingService service, String productId, String developerPayload) {
		super(service, -1);
		this.productId = productId;
		this.developerPayload = developerPayload;
	}

	@Override
	protected String method() {
		return "REQUEST_PURCHASE";
	}

	@Override
	protected void fill(Bundle request) {
		request.putString("ITEM_ID", productId);
		request.putString("DEVELOPER_PAYLOAD", developerPayload);
	}

	@Override
	protected void onSent(Bundle response) {
		PendingIntent checkout = response.getParcelable("PURCHASE_INTENT");
		// An OK response without PURCHASE_INTENT sends nothing, and no result is reported from
		// here.
		if (checkout != null) {
			try {
				checkout.send(service, 0, null);
			} catch (PendingIntent.CanceledException e) {
				Logger.error("PurchaseStateRequest", "checkout canceled", e);
				// Reported as RESULT_ERROR, which the store screen's listener turns into
				// ERROR_ETC.
				onResponse(ResponseCode.RESULT_ERROR);
			}
		}
	}

	@Override
	public void onResponse(ResponseCode code) {
		super.onResponse(code);
		PurchaseNotifier.notifyResponse(this, code);
	}
}
