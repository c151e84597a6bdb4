package kr.co.sysavan.bodlebookiap.book;

/**
 * One entry of a playlist: the item id and its book.
 */
public class BookListViewItemInfo {
	public final int id;
	public final Book book;

	public BookListViewItemInfo(int id, Book book) {
		this.id = id;
		this.book = book;
	}
}
