package kr.co.sysavan.bodlebookiap;

/**
 * Screen helpers shared by the app's screens.
 */
public final class BackgroundHelper {
	private BackgroundHelper() {}

	public static void showMessage(String message) {
		ViewUtils.showToast(message);
	}
}
