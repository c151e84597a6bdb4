package kr.co.sysavan.ssiap.googlemarket;

import android.os.Bundle;

/**
 * Asks the market for the purchases behind these notifications; they arrive as a purchase state
 * change.
 */
public class GetPurchaseInformationRequest extends PurchaseRequest {
	private final String[] notifyIds;

	public GetPurchaseInformationRequest(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected String method() {
		return "GET_PURCHASE_INFORMATION";
	}

	@Override
	protected void fill(Bundle request) {
		request.putLong("NONCE", nonce());
		request.putStringArray("NOTIFY_IDS", notifyIds);
	}
}
