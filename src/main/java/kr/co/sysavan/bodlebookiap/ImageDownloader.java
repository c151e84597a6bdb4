/*
 * Loads a named image for a category. When the cached file exists, the task reads it locally.
 * Otherwise it requests the content server and, on success, writes the bytes into the cache before
 * handing them to the callback. A generation counter drops stale answers: load captures the
 * current value, and cancel bumps it.
 */
package kr.co.sysavan.bodlebookiap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.sysavan.common.DownloadTask;
import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.TaskExecutor;

/**
 * Images of the content server (http://content.example/<category>/<name>), kept in the file cache
 * under the category. A load answers from the cache when the file is there.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";
	public static final String CONTENT_SERVER = "http://content.example/";
	public static final String DEFAULT_CATEGORY = "images";
	private static final ImageDownloader instance = new ImageDownloader();
	private volatile int generation = 0;

	public interface Callback {
		void onImageLoaded(byte[] data);
	}

	public static ImageDownloader getInstance() {
		return instance;
	}

	/**
	 * A book's files sit in the cache folder named by its id.
	 */
	public String getFilePath(int bookId, String fileName) {
		return FileCache.getInstance().getPath(String.valueOf(bookId), fileName);
	}

	/** Answers of loads started before this call are dropped. */
	public void cancel() {
		generation++;
	}

	public void load(String category, String name, final Callback callback) {
		// Unlike FileCache.loadLibrary, this reads the counter without incrementing it, so a new
		// load does not drop earlier ones; only cancel does.
		final int started = generation;
		final File cached = new File(FileCache.getInstance().getPath(category, name));
		final boolean fromServer = !cached.isFile();
		DownloadTask task = new DownloadTask();
		task.setPath(fromServer ? CONTENT_SERVER + category + "/" + name : cached.getPath());
		task.setCallback(new DownloadTask.Callback() {
			@Override
			public void onComplete(DownloadTask task, boolean success) {
				// A failed task returns here, so the caller gets no answer at all on failure.
				if (!success || started != generation) {
					return;
				}
				if (fromServer) {
					cached.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(cached)) {
						out.write(task.getData());
					} catch (IOException e) {
						// A failed cache write is only logged; the callback still receives the
						// bytes.
						Logger.error(TAG, "not cached: " + cached, e);
					}
				}
				callback.onImageLoaded(task.getData());
			}
		});
		task.executeOn(TaskExecutor.getDefault());
	}
}
