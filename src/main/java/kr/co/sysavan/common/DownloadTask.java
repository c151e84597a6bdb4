package kr.co.sysavan.common;

import java.util.concurrent.Executor;

import kr.co.sysavan.sspatcher.FileDownloader;

/**
 * Loads one file (a device path or a server URL) in the background and tells its callback on the
 * main thread.
 */
public class DownloadTask {
	private final FileDownloader downloader = new FileDownloader();
	private String path;
	private Callback callback;

	public interface Callback {
		void onComplete(DownloadTask task, boolean success);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public byte[] getData() {
		return downloader.getData();
	}

	public void executeOn(Executor executor) {
		downloader.prepare(path, 10000, 10000);
		downloader.setListener(new FileDownloader.Listener() {
			@Override
			public void onComplete(int httpStatus, Boolean complete, Boolean error) {
				if (callback != null) {
					callback.onComplete(DownloadTask.this, complete && !error && httpStatus == 200);
				}
			}
		});
		downloader.start(executor);
	}
}
