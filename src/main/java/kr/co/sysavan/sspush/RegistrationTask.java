/*
 * Background post in two steps: start stores the URL, form params and listener. execute then runs
 * the post on the given executor and tells the listener the outcome on that executor's thread.
 */
package kr.co.sysavan.sspush;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executor;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.ServerRequest;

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

	public void execute(Executor executor) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// start must come first, or listener is null here.
				listener.onRegistered(post());
			}
		});
	}

	private boolean post() {
		try {
			// Only a 200 status counts as success; any other status or an I/O failure gives false.
			return ServerRequest.postForm(url, params) == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Logger.error(TAG, "registration not sent", e);
			return false;
		}
	}
}
