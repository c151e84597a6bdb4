package kr.co.sysavan.ssiap;

/**
 * Set by the application before BillingManager.init. licenseKey is the market's base64 public key
 * that signed purchase data is verified with; productType is the type of the app's products.
 */
public final class IapConfig {
	public static final ProductType DEFAULT_PRODUCT_TYPE = ProductType.SINGLE_PERMANENCY_ITEM;
	public static String licenseKey = "";
	public static String appKey = "";
	public static boolean devMode = false;
	public static ProductType productType = DEFAULT_PRODUCT_TYPE;

	private IapConfig() {}
}
