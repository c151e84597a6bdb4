/*
 * A promotion's item id and title, held in PromotionStore under that item id.
 */
package kr.co.sysavan.bodlebookiap;

/**
 * Promotions shown before a movie.
 */
public class PromotionData {
	public static class Entry {
		public final int itemId;
		public final String title;

		public Entry(int itemId, String title) {
			this.itemId = itemId;
			this.title = title;
		}
	}
}
