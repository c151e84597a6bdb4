package kr.co.sysavan.ssiap;

/**
 * The ids the LG U+ and T store libraries know this app by.
 */
public final class StoreConfig {
	public static String lguAppId = "";
	public static String lguOption = "";
	public static String tstoreAppId = "";

	private StoreConfig() {}
}
