package kr.co.sysavan.ssiap.record;

import android.content.Context;

import kr.co.sysavan.ssiap.googlemarketv3.PurchaseStates.PurchaseState;

/**
 * Google market purchases: a canceled or refunded order takes the item back.
 */
public class GooglePurchaseRecord extends PurchaseRecord {
	public GooglePurchaseRecord(Context context) {
		super(context, "google");
	}

	public void setPurchaseState(String productId, PurchaseState state) {
		setItemState(productId, state == PurchaseState.PURCHASED ? 1 : 0, state == PurchaseState.PURCHASED ? STATE_PURCHASED : STATE_NONE);
	}
}
