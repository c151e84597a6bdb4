/*
 * One order read from verified purchase data, held as immutable public fields. The parser fills it
 * from each entry of the orders array.
 */
package kr.co.sysavan.ssiap.googlemarket;

import kr.co.sysavan.ssiap.googlemarketv3.PurchaseStates.PurchaseState;

/**
 * One order of the market's signed purchase data.
 */
public class PurchaseData {
	public final PurchaseState purchaseState;
	public final String notificationId;
	public final String productId;
	/**
	 * Empty rather than null when the order has no orderId; notificationId and developerPayload
	 * are null when missing.
	 */
	public final String orderId;
	public final long purchaseTime;
	public final String developerPayload;

	public PurchaseData(PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime, String developerPayload) {
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
}
