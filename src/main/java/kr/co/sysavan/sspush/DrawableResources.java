package kr.co.sysavan.sspush;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resource push uses.
 */
public final class DrawableResources {
	public static final int icon = R.drawable.push_icon;

	private DrawableResources() {}
}
