package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.bodlebookiap.album.AlbumItem;
import kr.co.sysavan.bodlebookiap.album.AlbumSelection;

/**
 * The user's album over the book catalog.
 */
public class MyAlbumManager {
	private static final MyAlbumManager instance = new MyAlbumManager();

	public static MyAlbumManager getInstance() {
		return instance;
	}

	/** Every book of the catalog is in the album: there are no songs left to add. */
	public boolean isReady() {
		return AlbumSelection.isAllSelected(BookManager.getInstance().getAlbumIds());
	}

	public AlbumItem findAlbum(int bookId) {
		return BookManager.getInstance().getItem(bookId);
	}
}
