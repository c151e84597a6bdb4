package kr.co.sysavan.ssiap.googlemarket;

import android.os.Bundle;
import android.os.RemoteException;

import java.security.SecureRandom;

import kr.co.sysavan.common.Logger;

/**
 * A billing request to the market service. run() sends it at once when the service is connected,
 * else queues it and binds; isDone() sends a queued request once the connection is up. The
 * market's later RESPONSE_CODE for its request id reaches onResponse.
 */
public abstract class PurchaseRequest {
	private static final String TAG = "PurchaseRequest";
	private static final SecureRandom random = new SecureRandom();
	protected final BillingService service;
	private final int startId;
	private boolean sent = false;

	protected PurchaseRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	public final int getStartId() {
		return startId;
	}

	public final boolean run() {
		if (send()) {
			return true;
		}
		BillingService.pendingRequests.add(this);
		return service.bindToMarketService();
	}

	public final boolean isDone() {
		return sent || send();
	}

	private boolean send() {
		if (BillingService.marketService == null) {
			return false;
		}
		try {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method());
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME", service.getPackageName());
			fill(request);
			Bundle response = BillingService.marketService.sendBillingRequest(request);
			sent = true;
			long requestId = response.getLong("REQUEST_ID", -1);
			if (requestId >= 0) {
				BillingService.pendingResponses.put(requestId, this);
			}
			ResponseCode code = ResponseCode.fromInt(response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal()));
			if (code != ResponseCode.RESULT_OK) {
				onResponse(code);
			} else {
				onSent(response);
			}
			return true;
		} catch (RemoteException e) {
			Logger.error(TAG, "billing request failed", e);
			BillingService.marketService = null;
			return false;
		}
	}

	protected static long nonce() {
		return random.nextLong();
	}

	/** The request's BILLING_REQUEST name. */
	protected abstract String method();

	/** Adds the request's own fields. */
	protected void fill(Bundle request) {
	}

	/** The service accepted the request. */
	protected void onSent(Bundle response) {
	}

	public void onResponse(ResponseCode code) {
		Logger.debug(TAG, method() + " -> " + code);
	}
}
