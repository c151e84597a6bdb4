package kr.co.sysavan.common;

/**
 * The app's modules, as they are registered at start.
 */
public final class ModuleIds {
	public static final String MODULE_A = "about";
	public static final String MODULE_B = "billing";
	public static final String MODULE_C = "coupon";
	public static final String MODULE_D = "download";
	public static final String MODULE_H = "haad";

	private ModuleIds() {}
}
