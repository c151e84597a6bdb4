package kr.co.sysavan.ssiap.googlemarket;

import java.util.ArrayList;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.ssiap.IapConfig;
import kr.co.sysavan.ssiap.googlemarketv3.PurchaseStates.PurchaseState;
import kr.co.sysavan.ssiap.googlemarketv3.Security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the market's signed purchase data: {"nonce": n, "orders": [{notificationId, orderId,
 * productId, purchaseTime, purchaseState, developerPayload}, ...]}. Data whose signature does not
 * verify against IapConfig.licenseKey gives null; a key that can't be read verifies nothing.
 */
public final class PurchaseSignatureParser {
	private static final String TAG = "PurchaseSignatureParser";

	private PurchaseSignatureParser() {}

	public static ArrayList<PurchaseData> parse(String signedData, String signature) {
		if (signedData == null || signature == null || !verifies(signedData, signature)) {
			Logger.warn(TAG, "purchase data not verified");
			return null;
		}
		try {
			JSONObject json = new JSONObject(signedData);
			ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new PurchaseData(
						PurchaseState.fromOrdinal(order.getInt("purchaseState")),
						order.has("notificationId") ? order.getString("notificationId") : null,
						order.getString("productId"),
						order.optString("orderId", ""),
						order.getLong("purchaseTime"),
						order.has("developerPayload") ? order.getString("developerPayload") : null));
			}
			return purchases;
		} catch (JSONException e) {
			Logger.error(TAG, "purchase data unreadable", e);
			return null;
		}
	}

	private static boolean verifies(String signedData, String signature) {
		try {
			return Security.verifyPurchase(IapConfig.licenseKey, signedData, signature);
		} catch (IllegalArgumentException e) { // Security's answer for a key that is not a public key
			return false;
		}
	}
}
