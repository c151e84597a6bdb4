package kr.co.sysavan.bodlebookiap.book;

/**
 * A book of the catalog: id, the content id its files are kept under, and its name.
 */
public class Book {
	public final int id;
	public final String contentId;
	public final String name;

	public Book(int id, String contentId, String name) {
		this.id = id;
		this.contentId = contentId;
		this.name = name;
	}
}
