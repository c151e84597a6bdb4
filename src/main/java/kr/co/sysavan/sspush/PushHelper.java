package kr.co.sysavan.sspush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Joins push to the app: the push preferences, and the app screen that has registered a callback
 * to be shown messages while it runs.
 */
public final class PushHelper {
	private static final String PREFERENCES = "sspush";
	private static final PushHelper instance = new PushHelper();
	private static Callback callback = null;

	/** An app screen that shows push messages. */
	public interface Callback {
		Context getContext();

		void onMessage(String message);
	}

	private PushHelper() {}

	public static PushHelper getInstance() {
		return instance;
	}

	/** The registered screen, or null when no app screen runs. */
	public Context getContext() {
		return callback == null ? null : callback.getContext();
	}

	public static void setCallback(Callback newCallback) {
		callback = newCallback;
	}

	/** Shows a message in the registered screen, on the main thread. */
	public static void showMessage(Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onMessage(message);
				}
			}
		});
	}

	/** The app was opened from a push notification: its message is shown in the screen. */
	public static void register(Activity activity, String pendingPush) {
		showMessage(activity, pendingPush);
	}

	public static String getReceiverClassName(Context context) {
		return getPreference(context, "receiver_class");
	}

	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setPreference(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** The push service asks for the registration again. */
	public static void retry(Context context) {
		PushManager.requestRegistration(context);
	}
}
