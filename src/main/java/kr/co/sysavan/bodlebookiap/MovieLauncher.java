/*
 * Turns a book id, or with -1 the selected ids, into the JSON play-info string that Playlist
 * parses. Only books that exist in BookManager and whose data is downloaded are kept. prepare()
 * builds and stores the string, and getPlayInfo() reads it back afterwards.
 */
package kr.co.sysavan.bodlebookiap;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.bodlebookiap.album.AlbumItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the play info that MovieActivity's Playlist reads: every selected book that can play
 * (bookId -1), or the one book.
 */
public class MovieLauncher {
	/**
	 * Stays null until a prepare() succeeds; a failed call leaves the last value in place.
	 */
	private String playInfo = null;

	/** False when nothing can play. */
	public boolean prepare(int bookId, List<Integer> selectedIds, boolean flag) {
		List<Integer> ids = new ArrayList<Integer>();
		// With -1 all selected ids are checked, otherwise only the given book.
		for (int id : bookId == -1 ? selectedIds : List.of(bookId)) {
			AlbumItem item = BookManager.getInstance().getItem(id);
			if (item != null && BookManager.isDataDownloaded(item)) {
				ids.add(id);
			}
		}
		// Nothing playable, so no play info is written.
		if (ids.isEmpty()) {
			return false;
		}
		try {
			JSONArray items = new JSONArray();
			for (int id : ids) {
				// contentId is the id as text, e.g. 12 gives "12".
				items.put(new JSONObject().put("id", id).put("contentId", String.valueOf(id))
						.put("name", BookManager.getInstance().getName(id)));
			}
			// Playback always starts at the first kept book.
			playInfo = new JSONObject().put("mode", (bookId == -1 ? Playlist.PlayMode.PlayAll : Playlist.PlayMode.PlaySingle).name())
					.put("index", 0).put("items", items).toString();
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public String getPlayInfo() {
		return playInfo;
	}
}
