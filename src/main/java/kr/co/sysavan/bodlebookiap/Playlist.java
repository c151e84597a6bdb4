package kr.co.sysavan.bodlebookiap;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.bodlebookiap.book.Book;
import kr.co.sysavan.bodlebookiap.book.BookListViewItemInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The movies to play and the one playing, read from and written to the "playmovieinfo" string:
 * {"mode": "PlayAll"|"PlaySingle", "index": n, "items": [{"id", "contentId", "name"}, ...]}.
 */
public class Playlist {
	public enum PlayMode {
		PlayAll,
		PlaySingle
	}

	private final List<BookListViewItemInfo> items = new ArrayList<BookListViewItemInfo>();
	private final PlayMode playMode;
	private int index;

	public Playlist(String playInfo) {
		try {
			JSONObject json = new JSONObject(playInfo);
			playMode = PlayMode.valueOf(json.optString("mode", PlayMode.PlaySingle.name()));
			JSONArray list = json.getJSONArray("items");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				items.add(new BookListViewItemInfo(item.getInt("id"),
						new Book(item.getInt("id"), item.getString("contentId"), item.optString("name"))));
			}
			index = Math.max(0, Math.min(json.optInt("index"), items.size() - 1));
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad play info: " + playInfo, e);
		}
	}

	public String serialize() {
		try {
			JSONArray list = new JSONArray();
			for (BookListViewItemInfo item : items) {
				list.put(new JSONObject().put("id", item.id).put("contentId", item.book.contentId).put("name", item.book.name));
			}
			return new JSONObject().put("mode", playMode.name()).put("index", index).put("items", list).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public PlayMode getPlayMode() {
		return playMode;
	}

	public BookListViewItemInfo getCurrent() {
		return items.get(index);
	}

	/** Moves to the next entry; null, without moving, at the end. */
	public BookListViewItemInfo next() {
		if (index + 1 >= items.size()) {
			return null;
		}
		return items.get(++index);
	}

	/** Moves to the previous entry; null, without moving, at the start. */
	public BookListViewItemInfo previous() {
		if (index == 0) {
			return null;
		}
		return items.get(--index);
	}
}
