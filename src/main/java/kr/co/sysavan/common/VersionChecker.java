/*
 * Fetches a JSON answer from the version server on the shared pool and hands it back on the main
 * thread. There, deliver stores the version, notice and banner and calls the listeners. execute
 * needs init and setServer first; the update dialog and the banner link also need setContext or
 * register. The getters and showBanner read what the last successful answer stored, giving null or
 * a hidden banner before that. The class also reports the device's connection type.
 */
package kr.co.sysavan.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.sysavan.bodlebookiap.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the version server for the current version, the notice and the banner: {"version",
 * "notice": {"version", "title", "finish_on_confirm"}, "banner": {"text", "link"}}. With a forced
 * update and a newer version the user is sent to the store instead of going on.
 */
public class VersionChecker {
	private static final String TAG = "VersionChecker";
	private static final VersionChecker instance = new VersionChecker();

	public interface ResultListener {
		void onResult(VersionInfo info);
	}

	public interface ErrorListener {
		void onError(Exception error);
	}

	public interface FinishListener {
		void onFinish();
	}

	public static class VersionInfo {
		public final double version;

		public VersionInfo(double version) {
			this.version = version;
		}
	}

	/**
	 * Posting to this handler moves deliver onto the main thread, so listeners and the dialog run
	 * where views may be touched.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Application application;
	private Activity context;
	private boolean forceUpdate = false;
	private String url;
	private ResultListener resultListener;
	private ErrorListener errorListener;
	private FinishListener finishListener;
	private VersionInfo versionInfo = null;
	private NoticeInfo notice = null;
	private JSONObject banner = null;

	public static VersionChecker getInstance() {
		return instance;
	}

	public void init(Application application) {
		this.application = application;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setServer(String url, String appName, String appKey) {
		try {
			// App name and key become URL-encoded query parameters; for example, "my app" becomes
			// app=my+app. An encoding failure can only come from the charset name and is rethrown
			// unchecked.
			this.url = url + "?app=" + URLEncoder.encode(appName, "UTF-8") + "&key=" + URLEncoder.encode(appKey, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setResultListener(ResultListener listener) {
		resultListener = listener;
	}

	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	public void setFinishListener(FinishListener listener) {
		finishListener = listener;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public NoticeInfo getNotice() {
		return notice;
	}

	/**
	 * Network and parsing run on the pool. Whatever the outcome, one deliver call follows on the
	 * main thread with either the parsed object or the exception.
	 */
	public void execute() {
		TaskExecutor.getDefault().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = null;
				Exception failure = null;
				try {
					answer = fetch();
				} catch (IOException | JSONException e) {
					failure = e;
				}
				// Copied into final locals so the posted runnable can capture them.
				final JSONObject json = answer;
				final Exception error = failure;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(json, error);
					}
				});
			}
		});
	}

	private JSONObject fetch() throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerHosts.resolve(url)).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// Any status other than 200 becomes an IOException, which reaches the error listener.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("version server answered " + connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private void deliver(JSONObject json, Exception error) {
		if (error != null) {
			Logger.error(TAG, "version check failed", error);
			if (errorListener != null) {
				errorListener.onError(error);
			}
		} else {
			// Missing fields fall back to -1 or null. An answer of {} gives version -1, which
			// never counts as newer, because appVersion is at least -1.
			versionInfo = new VersionInfo(json.optDouble("version", -1D));
			JSONObject n = json.optJSONObject("notice");
			notice = n == null ? null : new NoticeInfo(n.optDouble("version", -1D), n.optString("title"), n.optBoolean("finish_on_confirm"));
			banner = json.optJSONObject("banner");
			if (resultListener != null) {
				resultListener.onResult(versionInfo);
			}
			// A forced update with a newer server version shows the blocking dialog and skips the
			// finish listener. For example, server 2.1 against versionName "2.0" shows the dialog.
			if (forceUpdate && versionInfo.version > appVersion()) {
				askForUpdate();
				return;
			}
		}
		// This is reached after an error too, so the finish listener runs whether or not the check
		// succeeded.
		if (finishListener != null) {
			finishListener.onFinish();
		}
	}

	/**
	 * versionName must parse as a number such as "2.0". Anything else, such as "2.0.1", gives -1,
	 * so any server version above -1 counts as newer.
	 */
	private double appVersion() {
		try {
			return Double.parseDouble(application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return -1D;
		}
	}

	private void askForUpdate() {
		// The dialog cannot be cancelled, so OK is the only way out. OK opens the store page for
		// this package and finishes the activity.
		new AlertDialog.Builder(context).setTitle(R.string.update_required).setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					context.finish();
				}).show();
	}

	/** The screen that shows the banner. */
	public void register(Activity activity) {
		this.context = activity;
	}

	public void showBanner(RelativeLayout layout) {
		// Earlier content is removed first, so repeated calls do not stack banners. A missing
		// banner or empty text hides the layout instead.
		layout.removeAllViews();
		if (banner == null || banner.optString("text").isEmpty()) {
			layout.setVisibility(View.GONE);
			return;
		}
		TextView text = new TextView(layout.getContext());
		text.setText(banner.optString("text"));
		text.setGravity(Gravity.CENTER);
		final String link = banner.optString("link");
		// Without a link the banner still shows but does not react to clicks.
		if (!link.isEmpty()) {
			text.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
		}
		layout.addView(text, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setVisibility(View.VISIBLE);
	}

	public void hideBanner(RelativeLayout layout) {
		layout.setVisibility(View.GONE);
	}

	public NetworkType getNetworkType() {
		// Falls back to the activity when init has not been called.
		Context app = application != null ? application : context;
		// Airplane mode is checked before connectivity, so it is reported even if a connection is
		// still up.
		if (Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
			return NetworkType.Airplane;
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkType.None;
		}
		// Any connected type other than mobile, not just Wi-Fi, is reported as Wifi.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.ThreeG : NetworkType.Wifi;
	}
}
