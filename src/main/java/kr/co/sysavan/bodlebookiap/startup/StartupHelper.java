/*
 * Copies the current display metrics into shared static fields: screen size in pixels, density for
 * pixel conversions, and a tablet flag set when the smallest screen width is at least 600 dp.
 */
package kr.co.sysavan.bodlebookiap.startup;

import android.app.Activity;
import android.util.DisplayMetrics;

import kr.co.sysavan.bodlebookiap.AppFlags;
import kr.co.sysavan.bodlebookiap.AppState;
import kr.co.sysavan.bodlebookiap.ScreenUtil;

/**
 * Measures the screen the app runs on.
 */
public final class StartupHelper {
	private StartupHelper() {}

	public static void initialize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		AppState.screenWidth = metrics.widthPixels;
		AppState.screenHeight = metrics.heightPixels;
		ScreenUtil.density = metrics.density;
		AppFlags.isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
