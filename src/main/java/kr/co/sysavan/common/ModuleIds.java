package kr.co.sysavan.common;

/**
 * The app's modules, as they are registered at start.
 */
public final class ModuleIds {
	public static final String MODULE_ABOUT = "about";
	public static final String MODULE_BILLING = "billing";
	public static final String MODULE_COUPON = "coupon";
	public static final String MODULE_DOWNLOAD = "download";
	public static final String MODULE_HAAD = "haad";

	private ModuleIds() {}
}
