package kr.co.sysavan.sspatcher;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.ServerHosts;

/**
 * Loads a file into memory in the background: a file of the device, or a URL of a server. The
 * listener is told on the main thread, with 200 for a file that was read, else the server's status
 * (404 for a missing file).
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String path;
	private int connectTimeout;
	private int readTimeout;
	private Listener listener;
	/**
	 * Volatile because the executor's thread writes it and the main thread reads it.
	 */
	private volatile byte[] data;

	public interface Listener {
		void onComplete(int httpStatus, Boolean complete, Boolean error);
	}

	public void prepare(String path, int connectTimeout, int readTimeout) {
		this.path = path;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public byte[] getData() {
		return data;
	}

	public void start(Executor executor) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status;
				boolean error = false;
				try {
					status = path.startsWith("http://") || path.startsWith("https://") ? fetch() : read();
				} catch (IOException e) {
					Logger.error(TAG, "load failed: " + path, e);
					// An I/O failure reports status 0 with error true, and data keeps whatever it
					// held before.
					status = 0;
					error = true;
				}
				final int httpStatus = status;
				final boolean failed = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read only when the main thread runs this, so one set
						// after start still gets the result.
						if (listener != null) {
							listener.onComplete(httpStatus, !failed, failed);
						}
					}
				});
			}
		});
	}

	private int read() throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
		try (InputStream in = new FileInputStream(file)) {
			data = readAll(in);
		}
		return HttpURLConnection.HTTP_OK;
	}

	private int fetch() throws IOException {
		// ServerHosts maps the path before it is opened. Any status but 200 leaves data untouched
		// and is returned as it is.
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerHosts.resolve(path)).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			try (InputStream in = connection.getInputStream()) {
				data = readAll(in);
			}
		}
		connection.disconnect();
		return status;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read gives no more bytes.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
