package kr.co.sysavan.common;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resources that the shared screens use.
 */
public final class LayoutIds {
	public static final int movie = R.layout.movie_song;
	public static final int COVER = R.layout.cover_view;
	public static final int main_view = R.layout.main_view;

	private LayoutIds() {}
}
