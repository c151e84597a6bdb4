package kr.co.sysavan.ssiap.googlemarket;

/**
 * The restore that the store screen asks for.
 */
public class RestoreRequest extends RestoreTransactionsRequest {
	public RestoreRequest(BillingService service) {
		super(service);
	}
}
