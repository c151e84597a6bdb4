/*
 * request and sendLog flatten their fields into key/value arguments. post turns these into an
 * ordered form and queues postForm on the shared pool, which encodes the form and sends it. Only
 * setUrl is needed before sending; without init and setVersionInfo, those fields go out as empty
 * strings and -1. Failures are only logged, and no caller learns the outcome.
 */
package kr.co.sysavan.common;

import android.app.Application;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the launch stats and the event logs to the stats server, as form posts in the background.
 */
public class ServerRequest {
	private static final String TAG = "ServerRequest";
	private static ServerRequest instance = null;
	private String url = null;
	private String appName = "";
	private String appKey = "";
	private String packageName = "";
	private double version = -1D;

	/**
	 * Created on first use; synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized ServerRequest getInstance() {
		if (instance == null) {
			instance = new ServerRequest();
		}
		return instance;
	}

	/**
	 * A new formatter is made on each call because SimpleDateFormat is not thread-safe.
	 */
	public static String currentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void init(Application application, String appName, String appKey) {
		this.appName = appName;
		this.appKey = appKey;
		this.packageName = application.getPackageName();
	}

	public void setVersionInfo(double version) {
		this.version = version;
	}

	/** Sends the launch stats. */
	public void request() {
		post("event", "launch", "app_name", appName, "app_key", appKey, "package", packageName,
				"app_version", String.valueOf(version), "device_model", Build.MODEL,
				"os_version", Build.VERSION.RELEASE, "time", currentTime());
	}

	public void sendLog(String log) {
		post("event", "log", "app_name", appName, "app_key", appKey, "log", log);
	}

	private void post(String... params) {
		// The URL is read once here, so a later setUrl does not change where an already queued
		// post goes. With no URL, the post is dropped with a warning.
		final String target = url;
		if (target == null) {
			Logger.warn(TAG, "no stats url set");
			return;
		}
		final Map<String, String> form = new LinkedHashMap<String, String>();
		// Arguments are taken as key, value pairs, and an odd trailing key is ignored. A repeated
		// key keeps its first position but takes its last value.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.put(params[i], params[i + 1]);
		}
		TaskExecutor.getDefault().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.debug(TAG, "sent: " + postForm(target, form));
				} catch (IOException e) {
					Logger.error(TAG, "send failed", e);
				}
			}
		});
	}

	/** Posts the form to url (through ServerHosts) on this thread; the server's status. */
	public static int postForm(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet()) {
			// Keys are used as given. Values are URL-encoded in UTF-8, and a null value is sent
			// empty; for example, log "a b&c" becomes "log=a+b%26c".
			body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
					.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerHosts.resolve(url)).openConnection();
		connection.setDoOutput(true);
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// Reading the status waits for the server's reply, bounded by the 10-second timeouts
		// above.
		int status = connection.getResponseCode();
		connection.disconnect();
		return status;
	}
}
