/*
 * Singleton that reads string settings from the private preference_store preferences of
 * AppContextHolder's context; that holder must be set before the first read.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.sysavan.valdalin.AppContextHolder;

/**
 * The app's own settings.
 */
public class PreferenceStore {
	private static final PreferenceStore instance = new PreferenceStore();

	public static PreferenceStore getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return AppContextHolder.getContext().getSharedPreferences("preference_store", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defaultValue) {
		return prefs().getString(key, defaultValue);
	}
}
