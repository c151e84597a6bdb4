package kr.co.sysavan.bodlebookiap;

/**
 * The app's fixed names and ids.
 */
public final class AppConstants {
	/** The cache-storage key of the cover image that the movie screens show behind the video. */
	public static final String KEY_COVER_IMAGE = "cover_image";

	private AppConstants() {}
}
