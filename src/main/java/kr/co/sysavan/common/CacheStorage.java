package kr.co.sysavan.common;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.sysavan.valdalin.AppContextHolder;

/**
 * What the app keeps on the device: named values (such as the cover image name).
 */
public class CacheStorage {
	private static final CacheStorage instance = new CacheStorage();

	public static CacheStorage getInstance() {
		return instance;
	}

	private static SharedPreferences prefs() {
		return AppContextHolder.getContext().getSharedPreferences("cache_storage", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}
}
