package kr.co.sysavan.sspush;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import kr.co.sysavan.common.Logger;

/**
 * Sets up push: keeps the device and app details that SSPushReceiver sends to the push server and
 * asks the push service (C2DM) for a registration id, which arrives as a REGISTRATION broadcast.
 */
public final class PushManager {
	private static final String TAG = "PushManager";

	private PushManager() {}

	/** receiverClassName: the screen a push notification opens. */
	public static void initialize(Application app, String receiverClassName) {
		PushHelper.setPreference(app, "receiver_class", receiverClassName);
	}

	public static void register(Application app, String email, String appName) {
		if (PushHelper.getPreference(app, "device_uid").length() == 0) {
			PushHelper.setPreference(app, "device_uid", UUID.randomUUID().toString());
		}
		String appVersion = "";
		try {
			appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, "no package info", e);
		}
		PushHelper.setPreference(app, "sender", email);
		PushHelper.setPreference(app, "app_name", appName);
		PushHelper.setPreference(app, "app_version", appVersion == null ? "" : appVersion);
		PushHelper.setPreference(app, "device_name", Build.DEVICE);
		PushHelper.setPreference(app, "device_model", Build.MODEL);
		PushHelper.setPreference(app, "device_version", Build.VERSION.RELEASE);
		PushHelper.setPreference(app, "langugage", Locale.getDefault().getLanguage());
		PushHelper.setPreference(app, "timezone", TimeZone.getDefault().getID());
		PushHelper.setPreference(app, "country", Locale.getDefault().getCountry());
		requestRegistration(app);
	}

	/** Sends the C2DM REGISTER request for the stored sender. */
	static void requestRegistration(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", PushHelper.getPreference(context, "sender"));
		try {
			if (context.startService(intent) == null) {
				Logger.warn(TAG, "no push service on this device");
			}
		} catch (RuntimeException e) {
			Logger.error(TAG, "push registration not started", e);
		}
	}
}
