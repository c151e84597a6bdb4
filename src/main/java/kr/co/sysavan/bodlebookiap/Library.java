package kr.co.sysavan.bodlebookiap;

import java.io.File;

/**
 * A file cache's library: its folder, made ready before the movie screen reads from it.
 */
public class Library {
	public interface OnLoadedListener {
		void onLoaded();
	}

	public final String name;

	public Library(String name) {
		this.name = name;
	}

	synchronized void load(File root) {
		root.mkdirs();
	}
}
