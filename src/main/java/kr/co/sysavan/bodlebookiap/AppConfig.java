package kr.co.sysavan.bodlebookiap;

import java.util.Locale;

/**
 * What the app shows: songs or stories, in which language, and whether movies carry ads.
 */
public final class AppConfig {
	public enum ContentType {
		SongMode,
		StoryMode
	}

	public static ContentType contentType = ContentType.StoryMode;
	public static String language = Locale.getDefault().getLanguage();
	public static boolean showAdMovie = true;
	public static boolean adMovieDisabled = false;

	private AppConfig() {}
}
