package kr.co.sysavan.ssiap;

import android.app.Activity;

/**
 * The store the app sells through, with the store screen that serves its requests.
 */
public enum StoreType {
	Undefined(null),
	GoogleStore(kr.co.sysavan.ssiap.GoogleStore.class),
	OZStore(kr.co.sysavan.ssiap.OZStore.class),
	SKTStore(kr.co.sysavan.ssiap.SKTStore.class);

	public final Class<? extends Activity> storeActivity;

	StoreType(Class<? extends Activity> storeActivity) {
		this.storeActivity = storeActivity;
	}
}
