package kr.co.sysavan.common;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resources that the shared screens use.
 */
public final class ViewIds {
	public static final int cover = R.id.cover;
	public static final int surface = R.id.surface;

	private ViewIds() {}
}
