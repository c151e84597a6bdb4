/*
 * Holds the system display density, read once when the class loads.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.res.Resources;

public final class ScreenUtil {
	public static float density = Resources.getSystem().getDisplayMetrics().density;

	private ScreenUtil() {}
}
