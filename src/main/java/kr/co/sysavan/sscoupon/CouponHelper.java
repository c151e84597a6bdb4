package kr.co.sysavan.sscoupon;

import android.content.Intent;
import android.net.Uri;

/**
 * A coupon reaches the app through its launch: the "coupon" extra or the link's coupon parameter.
 */
public final class CouponHelper {
	private CouponHelper() {}

	public static boolean readIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		Uri link = intent.getData();
		return intent.hasExtra("coupon") || (link != null && link.isHierarchical() && link.getQueryParameter("coupon") != null);
	}
}
