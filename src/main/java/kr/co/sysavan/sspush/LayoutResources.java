package kr.co.sysavan.sspush;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resource push uses.
 */
public final class LayoutResources {
	public static final int pushActivity = R.layout.push_activity;

	private LayoutResources() {}
}
