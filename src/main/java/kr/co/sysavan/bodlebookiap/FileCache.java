package kr.co.sysavan.bodlebookiap;

import java.io.File;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.TaskExecutor;
import kr.co.sysavan.sspatcher.FileUtils;

/**
 * The books' files on the device: files/cache/<content id>/<file>. Loading the library lists what
 * is there; a screen that pauses drops the answer of a load still running.
 */
public class FileCache {
	private static final String TAG = "FileCache";
	public static final Library defaultLibrary = new Library("default");
	private static final FileCache instance = new FileCache();
	private volatile int generation = 0;

	public static FileCache getInstance() {
		return instance;
	}

	public String getPath(String contentId, String file) {
		return FileUtils.getFile(contentId + "/" + file).getPath();
	}

	/** Answers of loads started before this call are dropped. */
	public void pause() {
		generation++;
	}

	/** Loads library; key names the last movie played, for the log. */
	public void loadLibrary(final Library library, String key, final Library.OnLoadedListener listener) {
		final int started = ++generation;
		final File root = FileUtils.getFile("");
		Logger.debug(TAG, "load " + library.name + " after " + key);
		TaskExecutor.getDefault().execute(new Runnable() {
			@Override
			public void run() {
				library.load(root);
				if (started == generation) {
					listener.onLoaded();
				}
			}
		});
	}
}
