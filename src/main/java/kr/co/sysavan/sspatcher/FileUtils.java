package kr.co.sysavan.sspatcher;

import java.io.File;

import kr.co.sysavan.valdalin.AppContextHolder;

/**
 * Where the app keeps downloaded files: the paths in the catalog are read under files/cache.
 */
public final class FileUtils {
	private FileUtils() {}

	public static File getFile(String path) {
		return new File(new File(AppContextHolder.getContext().getFilesDir(), "cache"), path);
	}
}
