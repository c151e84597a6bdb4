package kr.co.sysavan.ssiap.record;

import android.content.ContentValues;
import android.content.Context;

import java.util.Date;

/**
 * T store purchases: restored items and the auth info (expiry) of items that are not permanent.
 */
public class SktPurchaseRecord extends PurchaseRecord {
	public static final int STATE_RESTORED = 2;

	public SktPurchaseRecord(Context context) {
		super(context, "tstore");
	}

	public synchronized void setAuthInfo(String itemId, String authInfo, Date expires) {
		ContentValues values = new ContentValues();
		values.put("auth_info", authInfo);
		values.put("expires", expires == null ? null : expires.getTime());
		// auth info is given for an item the buyer holds: one not recorded yet is recorded purchased
		if (getWritableDatabase().update(table, values, "item_id = ?", new String[] {itemId}) == 0) {
			values.put("item_id", itemId);
			values.put("quantity", 1);
			values.put("state", STATE_PURCHASED);
			getWritableDatabase().insert(table, null, values);
		}
	}
}
