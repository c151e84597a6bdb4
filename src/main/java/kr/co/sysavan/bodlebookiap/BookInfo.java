package kr.co.sysavan.bodlebookiap;

import org.json.JSONObject;

/**
 * Files of a book in the catalog.
 */
public class BookInfo {
	/** A file of a book: its name, its path in the cache and on the content server, its size. */
	public static class ImageInfo {
		public String name;
		public String path;
		public long size;
		public long fileSize;

		public static ImageInfo fromJson(JSONObject json) {
			ImageInfo info = new ImageInfo();
			info.name = json.optString("name");
			info.path = json.optString("path");
			info.size = json.optLong("size");
			info.fileSize = info.size;
			return info;
		}
	}
}
