package kr.co.sysavan.bodlebookiap;

/**
 * The app's switches. lastMovieKey is the preference that names the last movie played.
 */
public final class AppFlags {
	public static boolean showAdOnMovie = true;
	public static String lastMovieKey = "last_movie";

	private AppFlags() {}
}
