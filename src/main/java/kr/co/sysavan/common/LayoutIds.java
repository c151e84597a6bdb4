package kr.co.sysavan.common;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resources that the shared screens use.
 */
public final class LayoutIds {
	public static final int movie = R.layout.movie_song;

	private LayoutIds() {}
}
