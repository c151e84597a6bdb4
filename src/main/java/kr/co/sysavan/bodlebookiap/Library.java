package kr.co.sysavan.bodlebookiap;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * The contents that a file cache holds: one folder per content id.
 */
public class Library {
	public interface OnLoadedListener {
		void onLoaded();
	}

	public final String name;
	private final Set<String> contentIds = new TreeSet<String>();

	public Library(String name) {
		this.name = name;
	}

	synchronized void load(File root) {
		contentIds.clear();
		File[] folders = root.listFiles();
		if (folders != null) {
			for (File folder : folders) {
				if (folder.isDirectory()) {
					contentIds.add(folder.getName());
				}
			}
		}
	}

	public synchronized boolean contains(String contentId) {
		return contentIds.contains(contentId);
	}
}
