package kr.co.sysavan.bodlebookiap;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the old movie screen and the one playing.
 */
public class SongManager {
	private static final SongManager instance = new SongManager();
	private final List<SongInfo> songs = new ArrayList<SongInfo>();
	private int current = 0;

	public static SongManager getInstance() {
		return instance;
	}

	public synchronized void setSongs(List<SongInfo> list, int currentIndex) {
		songs.clear();
		songs.addAll(list);
		current = currentIndex;
	}

	public synchronized SongInfo getCurrentSong() {
		return songs.isEmpty() ? null : songs.get(current);
	}

	/** The previous song, now current; null at the first. */
	public synchronized SongInfo moveToPrevious() {
		return current > 0 ? songs.get(--current) : null;
	}

	/** The next song, now current; null at the last. */
	public synchronized SongInfo moveToNext() {
		return current + 1 < songs.size() ? songs.get(++current) : null;
	}
}
