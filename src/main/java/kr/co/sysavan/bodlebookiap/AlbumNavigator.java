package kr.co.sysavan.bodlebookiap;

import android.content.Context;

import java.util.List;

/**
 * Where the album leads: another tab of the main screen.
 */
public interface AlbumNavigator {
	/** Tab 2 is the store. */
	void open(Context context, int tab, boolean flag);

	/** The album's selection was edited and saved. */
	class AlbumDoneEvent {
		public final Context context;
		public final List<Integer> selectedIds;

		public AlbumDoneEvent(Context context, List<Integer> selectedIds) {
			this.context = context;
			this.selectedIds = selectedIds;
		}
	}
}
