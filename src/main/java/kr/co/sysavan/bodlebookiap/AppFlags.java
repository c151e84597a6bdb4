package kr.co.sysavan.bodlebookiap;

/**
 * The app's switches. lastMovieKey is the preference that names the last movie played.
 */
public final class AppFlags {
	public static boolean showAdOnMovie = true;
	public static String lastMovieKey = "last_movie";
	public static boolean disableIntro = false;
	public static boolean debugLog = false;
	public static boolean isTablet = false;
	public static boolean licensed = false;
	public static boolean showOfflineNotice = true;
	public static boolean showMobileNotice = true;
	public static boolean networkNoticePending = true;

	private AppFlags() {}
}
