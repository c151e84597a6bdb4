package kr.co.sysavan.ssiap.googlemarket;

import android.os.Bundle;

/**
 * Asks the market to send again every purchase this user made; they arrive as purchase state
 * changes, and the market's RESPONSE_CODE ends the restore.
 */
public class RestoreTransactionsRequest extends PurchaseRequest {
	public RestoreTransactionsRequest(BillingService service) {
		super(service, -1);
	}

	@Override
	protected String method() {
		return "RESTORE_TRANSACTIONS";
	}

	@Override
	protected void fill(Bundle request) {
		request.putLong("NONCE", nonce());
	}

	@Override
	public void onResponse(ResponseCode code) {
		super.onResponse(code);
		PurchaseNotifier.notifyResponse(this, code);
	}
}
