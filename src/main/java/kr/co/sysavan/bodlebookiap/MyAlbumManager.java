package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.bodlebookiap.album.AlbumItem;

/**
 * The user's album over the book catalog.
 */
public class MyAlbumManager {
	private static final MyAlbumManager instance = new MyAlbumManager();

	public static MyAlbumManager getInstance() {
		return instance;
	}

	/** Every product is owned: there are no songs left to add. */
	public boolean isReady() {
		return PurchaseManager.getInstance().getHintState().mode == 1;
	}

	public AlbumItem findAlbum(int bookId) {
		return BookManager.getInstance().getItem(bookId);
	}
}
