package kr.co.sysavan.common;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resources that the shared screens use.
 */
public final class StringIds {
	public static final int no_previous_song = R.string.no_previous_song;
	public static final int no_next_song = R.string.no_next_song;

	private StringIds() {}
}
