package kr.co.sysavan.bodlebookiap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.sysavan.bodlebookiap.album.AlbumItem;
import kr.co.sysavan.bodlebookiap.album.AlbumSelection;
import kr.co.sysavan.common.Logger;
import kr.co.sysavan.sspatcher.FileUtils;
import kr.co.sysavan.valdalin.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The book catalog (assets/book_catalog.json: book_id, name, book_img, book_data) and its album
 * items. A book is selected when it is chosen in the album and its data is downloaded.
 */
public class BookManager {
	private static final String TAG = "BookManager";
	public static final String CATALOG = "book_catalog.json";
	private static final BookManager instance = new BookManager();
	private JSONArray catalog = null;
	private final Map<Integer, AlbumItem> items = new LinkedHashMap<Integer, AlbumItem>();

	public static BookManager getInstance() {
		return instance;
	}

	private synchronized JSONArray catalog() {
		if (catalog == null) {
			try (InputStream in = AppContextHolder.getContext().getAssets().open(CATALOG)) {
				catalog = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
			} catch (IOException | JSONException e) {
				Logger.error(TAG, "no catalog", e);
				catalog = new JSONArray();
			}
		}
		return catalog;
	}

	public List<Integer> getAlbumIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < catalog().length(); i++) {
			ids.add(catalog().optJSONObject(i).optInt("book_id"));
		}
		return ids;
	}

	public String getName(int bookId) {
		JSONObject book = find(bookId);
		return book == null ? "" : book.optString("name");
	}

	private JSONObject find(int bookId) {
		for (int i = 0; i < catalog().length(); i++) {
			if (catalog().optJSONObject(i).optInt("book_id") == bookId) {
				return catalog().optJSONObject(i);
			}
		}
		return null;
	}

	/** The album item of a book, one object per book; null for a book not in the catalog. */
	public synchronized AlbumItem getItem(int bookId) {
		AlbumItem item = items.get(bookId);
		if (item == null) {
			JSONObject book = find(bookId);
			if (book == null) {
				return null;
			}
			item = new AlbumItem(book);
			items.put(bookId, item);
		}
		item.setSelected(isItemSelected(item));
		return item;
	}

	public boolean isItemSelected(AlbumItem item) {
		return AlbumSelection.isSelected(item.bookId) && isDataDownloaded(item);
	}

	public static boolean isDataDownloaded(AlbumItem item) {
		File data = FileUtils.getFile(item.bookData.path);
		return data.isFile() && data.length() == item.bookData.size;
	}

	/** Stops the cover loads in progress, before a movie plays. */
	public void pauseAll() {
		ImageDownloader.getInstance().cancel();
	}
}
