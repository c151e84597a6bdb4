/*
 * A public static switch, off by default, gates only the debug level. The info, warn and error
 * levels are always written through android.util.Log.
 */
package kr.co.sysavan.common;

import android.util.Log;

/**
 * The app's log: debug lines are written only while debugEnabled is set.
 */
public final class Logger {
	public static boolean debugEnabled = false;

	private Logger() {}

	public static void debug(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
