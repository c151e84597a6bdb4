package kr.co.sysavan.common;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resources that the shared screens use.
 */
public final class StringIds {
	public static final int no_previous_song = R.string.no_previous_song;
	public static final int no_next_song = R.string.no_next_song;
	public static final int ok = R.string.confirm;
	public static final int cancel = R.string.cancel;
	public static final int license_warning = R.string.license_warning;
	public static final int network_unavailable = R.string.network_unavailable;
	public static final int press_back_again = R.string.press_back_again;
	public static final int storage_low = R.string.storage_low;
	public static final int storage_unavailable = R.string.storage_unavailable;
	public static final int store_unavailable = R.string.store_unavailable;

	private StringIds() {}
}
