package kr.co.sysavan.ssiap;

import android.app.Activity;

/**
 * A store screen: it serves the IAP manager's requests and reports through notifyResult.
 */
public interface UserState {
	void purchase(ProductItem p);

	void restoreItems();

	void closeStore();

	Activity getActivity();

	void queryProducts(String productId);
}
