package kr.co.sysavan.sspush;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.ServerHosts;

/**
 * Posts the device's registration to the push server in the background.
 */
public class RegistrationTask {
	private static final String TAG = "RegistrationTask";
	private String url;
	private Map<String, String> params;
	private Listener listener;

	/** Told whether the push server took the registration. */
	public interface Listener {
		void onRegistered(boolean success);
	}

	public void start(String url, Map<String, String> params, Listener listener) {
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	public void execute(Executor executor, Long... unused) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				listener.onRegistered(post());
			}
		});
	}

	private boolean post() {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(ServerHosts.resolve(url)).openConnection();
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			int status = connection.getResponseCode();
			connection.disconnect();
			return status == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Logger.error(TAG, "registration not sent", e);
			return false;
		}
	}
}
