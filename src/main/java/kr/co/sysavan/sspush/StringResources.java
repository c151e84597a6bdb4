package kr.co.sysavan.sspush;

import kr.co.sysavan.bodlebookiap.R;

/**
 * The app resource push uses.
 */
public final class StringResources {
	public static final int APP_NAME = R.string.app_name;

	private StringResources() {}
}
