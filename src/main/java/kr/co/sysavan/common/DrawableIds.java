package kr.co.sysavan.common;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The main and cover screens' views (ids), and the cover's background drawable.
 */
public final class DrawableIds {
	public static final int COVER_BACKGROUND = R.drawable.cover_background;
	public static final int main_scroll = R.id.main_scroll;
	public static final int banner_layout = R.id.banner_layout;
	public static final int top_layout = R.id.top_layout;
	public static final int content_layout = R.id.content_layout;
	public static final int panel_container = R.id.panel_container;
	public static final int title_image = R.id.title_image;
	public static final int tab_image = R.id.tab_image;
	public static final int fox_view = R.id.fox_view;
	public static final int hint_view = R.id.hint_view;
	public static final int badge_layout = R.id.badge_layout;
	public static final int badge_count = R.id.badge_count;
	public static final int top_background = R.id.top_background;
	public static final int bottom_background = R.id.bottom_background;
	public static final int left_button = R.id.left_button;
	public static final int right_button = R.id.right_button;
	public static final int album_tab = R.id.album_tab;
	public static final int store_tab = R.id.store_tab;

	private DrawableIds() {}
}
