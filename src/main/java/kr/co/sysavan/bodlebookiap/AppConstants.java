package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.ssiap.StoreType;

/**
 * The app's fixed names and ids. PRODUCT_IDS, RAW_RESOURCE_IDS and FILE_NAMES are parallel: the
 * product at index i comes with the raw resource at i, copied into the cache as FILE_NAMES[i].
 */
public final class AppConstants {
	public static final String APP_NAME = "BodleBook";
	/** The app's key for the servers and the store. */
	public static final String APP_KEY = "bodlebookiap";
	public static final StoreType STORE_TYPE = StoreType.GoogleStore;
	public static final StoreType storeType = STORE_TYPE;
	/** The cache-storage key of the folder the products' files are copied to. */
	public static final String CACHE_DIR_KEY = "products";
	public static final String[] PRODUCT_IDS = {"book_pack_1", "book_pack_2"};
	public static final int[] RAW_RESOURCE_IDS = {R.raw.book_pack_1, R.raw.book_pack_2};
	public static final String[] FILE_NAMES = {"book_pack_1.json", "book_pack_2.json"};
	/** This build's version, as the version server counts them. */
	public static final double appVersion = 1.0;
	/** The cache-storage key of the cover image that the movie screens show behind the video. */
	public static final String KEY_COVER_IMAGE = "cover_image";

	private AppConstants() {}
}
