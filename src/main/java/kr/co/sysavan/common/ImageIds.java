package kr.co.sysavan.common;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The images of the cover and main screens.
 */
public final class ImageIds {
	public static final int COVER_IMAGE = R.drawable.cover_image;
	public static final int background_top = R.drawable.background_top;
	public static final int background_bottom = R.drawable.background_bottom;
	public static final int title_my_album = R.drawable.title_my_album;
	public static final int title_store = R.drawable.title_store;
	public static final int tab_my_album = R.drawable.tab_my_album;
	public static final int tab_store = R.drawable.tab_store;

	private ImageIds() {}
}
