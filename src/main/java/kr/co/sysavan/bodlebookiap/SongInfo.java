package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.bodlebookiap.book.Book;

/**
 * A song of the old movie screen: its book.
 */
public class SongInfo {
	public final Book book;

	public SongInfo(Book book) {
		this.book = book;
	}
}
