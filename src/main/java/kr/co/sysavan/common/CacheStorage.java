package kr.co.sysavan.common;

import android.os.StatFs;

import java.io.File;

import kr.co.sysavan.valdalin.AppContextHolder;

/**
 * Folders of the app's storage, one per key: getString(key, name) is the path of name in the
 * key's folder (the folder itself for ""). Also the free space of that storage.
 */
public class CacheStorage {
	private static final CacheStorage instance = new CacheStorage();
	private static long freeBytes = -1;

	public static CacheStorage getInstance() {
		return instance;
	}

	private static File folder(String key) {
		File folder = new File(AppContextHolder.getContext().getFilesDir(), key);
		folder.mkdirs();
		return folder;
	}

	public static String getString(String key, String name) {
		return name.isEmpty() ? folder(key).getPath() : new File(folder(key), name).getPath();
	}

	public boolean contains(String key, String name) {
		return new File(folder(key), name).isFile();
	}

	public static void refresh() {
		File files = AppContextHolder.getContext().getFilesDir();
		freeBytes = files.isDirectory() ? new StatFs(files.getPath()).getAvailableBytes() : -1;
	}

	/** The storage can be written. */
	public static boolean isAvailable() {
		File files = AppContextHolder.getContext().getFilesDir();
		return files.isDirectory() && files.canWrite();
	}

	public static long getFreeBytes() {
		return freeBytes;
	}
}
