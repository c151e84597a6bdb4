/*
 * startDownload records a task under the book id, runs fetch on the default executor, and posts
 * finish back to the main thread. The task map, the current item and the weak view registry are
 * guarded by the instance lock. Progress percents are computed on the worker and posted to the
 * main thread for every view registered for the item. cancel removes the task and flags it, which
 * stops the copy loop and makes finish ignore the task's result.
 */
package kr.co.sysavan.bodlebookiap;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import kr.co.sysavan.bodlebookiap.album.AlbumItem;
import kr.co.sysavan.bodlebookiap.album.AlbumSelection;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumItemView;
import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.ServerHosts;
import kr.co.sysavan.common.TaskExecutor;
import kr.co.sysavan.sspatcher.FileUtils;
import kr.co.sysavan.sspatcher.PatcherManager;

/**
 * Downloads a book's screenshot and data from the content server into the cache, one book at a
 * time. The views registered for the book show the progress (state 3); a finished book joins the
 * album (state 0), a failed one can be downloaded again (state 4).
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private static final DownloadManager instance = new DownloadManager();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, DownloadTask> tasks = new HashMap<Integer, DownloadTask>();
	/**
	 * Weak keys let a dropped view leave the registry without unregisterView; several views may
	 * map to the same item.
	 */
	private final Map<AlbumItemView, AlbumItem> views = new WeakHashMap<AlbumItemView, AlbumItem>();
	private AlbumItem current = null;

	/** How far one download got. */
	public static class Request {
		/**
		 * These fields are volatile because the worker thread and other threads each write one and
		 * read the other.
		 */
		private volatile long downloadedSize = 0;
		private volatile boolean canceled = false;

		public long getDownloadedSize() {
			return downloadedSize;
		}
	}

	public static class DownloadTask {
		public final AlbumItem item;
		public final Request request = new Request();

		DownloadTask(AlbumItem item) {
			this.item = item;
		}
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public synchronized AlbumItem getCurrent() {
		return current;
	}

	public synchronized DownloadTask getTask(int bookId) {
		return tasks.get(bookId);
	}

	public synchronized void registerView(AlbumItemView view, AlbumItem item) {
		views.put(view, item);
	}

	public synchronized void unregisterView(AlbumItemView view) {
		views.remove(view);
	}

	public synchronized boolean canDownload(AlbumItem item) {
		// Returns false while the book already has a task, or when the device has no network.
		return !tasks.containsKey(item.bookId) && NetworkUtil.getNetworkType() != PatcherManager.NetworkType.None;
	}

	public synchronized void cancel(AlbumItem item) {
		DownloadTask task = tasks.remove(item.bookId);
		if (task != null) {
			task.request.canceled = true;
		}
		if (current == item) {
			current = null;
		}
	}

	public synchronized void startDownload(final AlbumItem item) {
		final DownloadTask task = new DownloadTask(item);
		// Starting a book that already has a task replaces that task in the map, so the older
		// task's finish is ignored while its fetch still runs.
		tasks.put(item.bookId, task);
		current = item;
		TaskExecutor.getDefault().execute(new Runnable() {
			@Override
			public void run() {
				final boolean done = fetch(task);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finish(task, done);
					}
				});
			}
		});
	}

	/** The screenshot that the movie screens show comes first, then the book data with its progress. */
	private boolean fetch(DownloadTask task) {
		// The && short-circuits, so if the screenshot fails the data file is never requested.
		return fetch(task, task.item.bookId + "/" + MovieActivity.SCREENSHOT_FILE, false)
				&& fetch(task, task.item.bookData.path, true);
	}

	private boolean fetch(DownloadTask task, String path, boolean showsProgress) {
		File target = FileUtils.getFile(path);
		// Bytes go to a .part file that is renamed only after the whole body arrived, so this
		// method puts only complete bodies at the target path. The finally block deletes the
		// leftover part on every exit.
		File partial = new File(target.getPath() + ".part");
		target.getParentFile().mkdirs();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					ServerHosts.resolve(ImageDownloader.CONTENT_SERVER + path)).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					// Cancellation is checked once per 8 KiB chunk, so it takes effect within one
					// read.
					if (task.request.canceled) {
						return false;
					}
					out.write(buffer, 0, n);
					if (showsProgress) {
						// Only the data file counts toward progress, so the screenshot's bytes
						// never raise the percent.
						task.request.downloadedSize += n;
						postProgress(task);
					}
				}
			}
			// A cancel that arrives after the last chunk still fails the fetch. renameTo reports a
			// failed move by returning false, not by throwing.
			return !task.request.canceled && partial.renameTo(target);
		} catch (IOException e) {
			Logger.error(TAG, "download failed: " + task.item.bookId, e);
			return false;
		} finally {
			// After a successful rename the part file no longer exists, and delete just returns
			// false.
			partial.delete();
		}
	}

	private void postProgress(final DownloadTask task) {
		// Multiplies before dividing, in long arithmetic: 4096 of 10000 bytes gives 409600 / 10000
		// = 40. Math.max keeps a zero file size from dividing by zero.
		final int percent = (int) (task.request.getDownloadedSize() * 100 / Math.max(1, task.item.bookData.fileSize));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (AlbumItemView view : viewsOf(task.item)) {
					view.setUpdateProgress(percent);
				}
			}
		});
	}

	private synchronized AlbumItemView[] viewsOf(AlbumItem item) {
		// Builds a snapshot array under the lock, so callers can loop over it after the lock is
		// released while views register or unregister.
		return views.entrySet().stream().filter(e -> e.getValue() == item).map(Map.Entry::getKey).toArray(AlbumItemView[]::new);
	}

	private void finish(DownloadTask task, boolean done) {
		synchronized (this) {
			// A task that is no longer in the map was canceled or replaced, so its result touches
			// neither the selection nor any view.
			if (tasks.get(task.item.bookId) != task) {
				return; // canceled
			}
			tasks.remove(task.item.bookId);
			if (current == task.item) {
				current = null;
			}
		}
		// This runs on the main thread, and the selection and views are updated outside the lock.
		if (done) {
			AlbumSelection.add(task.item.bookId);
			AlbumSelection.save();
			task.item.setSelected(true);
		}
		for (AlbumItemView view : viewsOf(task.item)) {
			// Every view registered for the item gets the outcome, not only the view that started
			// the download.
			view.setState(done ? 0 : 4);
		}
	}
}
