package kr.co.sysavan.bodlebookiap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The promotions to show, keyed by the item id of the movie they come before.
 */
public class PromotionStore {
	private static final PromotionStore instance = new PromotionStore();
	public final Map<Integer, PromotionData.Entry> entries = new ConcurrentHashMap<Integer, PromotionData.Entry>();

	public static PromotionStore getInstance() {
		return instance;
	}
}
