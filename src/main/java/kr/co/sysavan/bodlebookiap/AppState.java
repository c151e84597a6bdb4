package kr.co.sysavan.bodlebookiap;

/**
 * What this run of the app found at its start: the push message and link it was opened with,
 * whether the intro video played, and the screen size (measured by StartupHelper).
 */
public final class AppState {
	public static String pushMessage = null;
	public static boolean skipIntro = false;
	public static boolean videoOk = true;
	public static boolean couponEnabled = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private AppState() {}
}
