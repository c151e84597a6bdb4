package kr.co.sysavan.valdalin;

import android.content.Context;

/**
 * The application context for code that has no context of its own. The app's screens hand it in
 * when they are created.
 */
public final class AppContextHolder {
	private static Context context = null;

	private AppContextHolder() {}

	public static void setContext(Context any) {
		context = any.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
