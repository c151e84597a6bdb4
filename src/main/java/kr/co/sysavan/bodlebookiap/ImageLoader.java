package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.bodlebookiap.album.AlbumItem;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumItemView;

/**
 * Fetches a book's cover from the content server into the cache and shows it.
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void load(final AlbumItem item, final AlbumItemView view) {
		ImageDownloader.getInstance().load(String.valueOf(item.bookId), item.getImageName(), data -> {
			item.setDownloaded(true);
			view.setIconImageUri("file://" + item.getImagePath());
		});
	}
}
