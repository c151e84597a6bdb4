package kr.co.sysavan.ssiap.googlemarket;

import android.os.Bundle;

/**
 * Tells the market that the purchases of these notifications were received.
 */
public class ConfirmNotificationsRequest extends PurchaseRequest {
	private final String[] notifyIds;

	public ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds) {
		super(service, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected String method() {
		return "CONFIRM_NOTIFICATIONS";
	}

	@Override
	protected void fill(Bundle request) {
		request.putStringArray("NOTIFY_IDS", notifyIds);
	}
}
