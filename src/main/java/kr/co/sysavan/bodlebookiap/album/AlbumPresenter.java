/*
 * Builds the row list for the album screen and handles its buttons. refresh first builds a flat
 * list of elements: three button rows, an optional illustration, one share band per share target,
 * the selected books and four fading padding rows. It then packs them into groups of up to five,
 * and adds a spacer and a second padded section of unselected books when any exist. populate
 * copies the groups into a RowAdapter and gives the adapter to the listeners, which redraw it on
 * click. An edit-mode flag in AppSettings switches the buttons between playing and choosing, and
 * Done saves the choice through AlbumSelection and rebuilds the rows.
 */
package kr.co.sysavan.bodlebookiap.album;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.bodlebookiap.AlbumNavigator;
import kr.co.sysavan.bodlebookiap.AppConfig;
import kr.co.sysavan.bodlebookiap.AppSettings;
import kr.co.sysavan.bodlebookiap.BookManager;
import kr.co.sysavan.bodlebookiap.album.view.AlbumItemRow;
import kr.co.sysavan.bodlebookiap.album.view.AlbumRowElement;
import kr.co.sysavan.bodlebookiap.album.view.AlbumRowGroup;
import kr.co.sysavan.bodlebookiap.album.view.AlphaRow;
import kr.co.sysavan.bodlebookiap.album.view.ButtonClickRow;
import kr.co.sysavan.bodlebookiap.album.view.ClickAndLongClickRow;
import kr.co.sysavan.bodlebookiap.album.view.ClickListenerRow;
import kr.co.sysavan.bodlebookiap.album.view.IllustRow;
import kr.co.sysavan.bodlebookiap.album.view.ShareBandRow;
import kr.co.sysavan.bodlebookiap.album.view.SpacerRow;
import kr.co.sysavan.bodlebookiap.share.ShareHelper;
import kr.co.sysavan.bodlebookiap.widget.ItemsProvider;
import kr.co.sysavan.bodlebookiap.widget.RowAdapter;
import kr.co.sysavan.bodlebookiap.widget.RowItem;
import kr.co.sysavan.bodlebookiap.widget.TabRowView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumButtonView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumItemView;
import kr.co.sysavan.sspatcher.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.sysavan.bodlebookiap.tracking.Tracker;

/**
 * 동화 목록 생성.
 *
 */
public class AlbumPresenter implements ItemsProvider {
    /**
     * The grouped rows handed to the adapter; every refresh clears and rebuilds them.
     */
    private List<RowItem> items = new ArrayList<RowItem>();
    /**
     * Every album id from BookManager, reread on each refresh; used to find unselected books and
     * for select-all.
     */
    private List<Integer> albumIds;
    
    // listener
    private SelectSongsLongClickListener longClickListener;
    private PlayAllClickListener playAllListener;
    private DoneClickListener doneListener;
    private AddSongsClickListener addSongsListener;

    private AlbumNavigator view;
    
    /**
     * The selection is loaded and the listeners are created before refresh, because buildItems
     * reads the selection and passes the listeners into the button rows. If refresh ran first,
     * those rows would get null listeners.
     */
    public AlbumPresenter(Context context, AlbumNavigator view) {
        AlbumSelection.load();
        this.view = view;
        
        playAllListener = new PlayAllClickListener();
        doneListener = new DoneClickListener();
        longClickListener = new SelectSongsLongClickListener();
        addSongsListener = new AddSongsClickListener();
        
        refresh(context);
    }
    
    private void addItemsFromIds(BookManager bookManager, List<AlbumRowElement> list, List<Integer> ids) {
        for (int id : ids)
            list.add(new AlbumItemRow(bookManager.getItem(id)));
    }
    
    /**
     * createRow removes the elements it uses, so each loop ends once its list is empty. For
     * example, albumIds [1, 2, 3] with only 2 selected gives an unselected section of books 1 and
     * 3 plus four padding rows.
     */
    private void addRows(List<AlbumRowElement> items) {
        while (items.size() > 0)
        	this.items.add(createRow(items));
        
        List<Integer> unselectedIds = AlbumSelection.getUnselected(albumIds);
        if (unselectedIds.size() > 0) {
        	this.items.add(new SpacerRow());
        	
        	List<AlbumRowElement> unselectedItems = createItemsFromIds(unselectedIds);
        	while (unselectedItems.size() > 0)
        		this.items.add(createRow(unselectedItems));
        }
    }

    private List<AlbumRowElement> createItemsFromIds(List<Integer> idList) {
        List<AlbumRowElement> items = new ArrayList<AlbumRowElement>();
        BookManager bookManager = BookManager.getInstance();
        addItemsFromIds(bookManager, items, idList);
        addPadding(items);

        return items;
    }
    
    /**
     * Takes up to five elements from the front of the list, stops right after an IllustRow, and
     * fills the slots left over when the list runs out with AlphaRow(0). Outside SongMode the list
     * starts with three button rows and an IllustRow, so the first group holds those four and ends
     * there. Seven plain elements would give a group of five, then a group of two plus three
     * AlphaRow(0).
     */
    private AlbumRowGroup createRow(List<AlbumRowElement> items) {
    	AlbumRowGroup group = new AlbumRowGroup();
    	
        for (int i = 0; i < 5; ++i) {
            if (items.size() > 0) {
                AlbumRowElement item = items.remove(0);
                group.addRow(item);
                
                if (item instanceof IllustRow)
                    return group;
            }
            else {
                group.addRow(new AlphaRow(0));
            }
        }
        return group;
     }

    /**
     * The int cast truncates, so the four rows get 255, 191, 127 and 63 (255 times 1, 0.75, 0.5
     * and 0.25).
     */
    private void addPadding(List<AlbumRowElement> items) {
        for (int i=0; i<4; ++i) {
            items.add(new AlphaRow((int) (255 * (1f - i * (0.25f)))));
        }
    }
    
    @Override
    public void refresh(android.content.Context context) {
        items.clear();
        // albumIds holds the album ids from BookManager; AlbumSelection holds which of them are
        // chosen.
        albumIds = BookManager.getInstance().getAlbumIds();
        // buildItems reads the selection held in memory, so unsaved edits are shown.
        addRows(buildItems(context));
    }
    
	@Override
	public void populate(RowAdapter adapter) {
		if (items == null || adapter == null)
			return;
		
		for (RowItem item : items) {
			adapter.addRow(item);
		}
		
		// The three listeners that redraw need this adapter, so populate must run before any of
		// their clicks. The add-songs listener never redraws and gets none.
		playAllListener.setAdapter(adapter);
		doneListener.setAdapter(adapter);
		longClickListener.setAdapter(adapter);
		
		// The change range starts at position 1 and spans items.size() positions.
		adapter.notifyRangeChanged(1, items.size());
	}

    /**
     * Populate with album items 
     * 
     * @return the new album items
     */
    public List<AlbumRowElement> buildItems(Context context) {
        // The order matters, because createRow groups elements in exactly this order and closes a
        // group after the IllustRow.
        List<AlbumRowElement> items = new ArrayList<AlbumRowElement>();
		
        items.add(new ButtonClickRow(playAllListener));
        items.add(new ClickAndLongClickRow(doneListener, longClickListener));
        items.add(new ClickListenerRow(addSongsListener));
        
        // The illustration row is left out in SongMode.
        if (AppConfig.contentType != AppConfig.ContentType.SongMode)
            items.add(new IllustRow(2));
        
        for (ShareHelper.ShareInfo shareItem : ShareHelper.getShareTargets(context))
            items.add(new ShareBandRow(shareItem, new ShareSongClickListener(shareItem)));
        
        // Selected books come in ascending id order, because getSelectedIds sorts.
        addItemsFromIds(BookManager.getInstance(), items, AlbumSelection.getSelectedIds());
        addPadding(items);
        
        return items;
    }

	// actions
    private class SelectSongsLongClickListener implements AlbumButtonView.LongClickAction {
		/**
		 * Set by populate; onLongClick uses it to redraw every row.
		 */
		private RecyclerView.Adapter adapter;
		public void setAdapter(RecyclerView.Adapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * Turns on edit mode. If edit mode is already on, it does nothing and returns false.
		 */
		@Override
        public boolean onLongClick(View view) {
            Tracker.getInstance().logClick("selectsongs");
            if (AppSettings.getInstance().isEditMode())
                return false;

            // A JSONException while building the analytics event is swallowed, so tracking never
            // blocks entering edit mode.
            try {
                JSONObject event = new JSONObject();
                event.put("event", "choice_songs_btn");
                event.put("time", Analytics.currentTime());
                Analytics.getInstance().track(event.toString());
            } catch (JSONException e) {
            }
                    
            // Reloading from preferences makes each edit session start from the last saved
            // selection.
            AlbumSelection.load();
            AppSettings.getInstance().setEditMode(true);
            adapter.notifyDataSetChanged();
            return true;
        }        
    }

    /**
     * Outside edit mode this button plays everything; in edit mode it toggles select-all.
     */
    private class PlayAllClickListener implements AlbumButtonView.ClickAction {
		private RecyclerView.Adapter adapter;
		public void setAdapter(RecyclerView.Adapter adapter) {
			this.adapter = adapter;
		}

		@Override
        public void onClick(View view) {
            if (!AppSettings.getInstance().isEditMode()) {
                Tracker.getInstance().logClick("playall");
                try {
                    JSONObject event = new JSONObject();
                    event.put("event", "play_all_btn");
                    event.put("time", Analytics.currentTime());
                    Analytics.getInstance().track(event.toString());
                } catch (JSONException e) {
                }
				// Playback goes through AlbumPlayer's event handler, not a direct call.
				EventBus.getDefault().post(new AlbumPlayer.PlayAllEvent(view.getContext()));
            }
            else {
                Tracker.getInstance().logClick("selectall");                
                // If every album id is already selected, the selection is cleared; otherwise all
                // ids are added. With albumIds [1, 2, 3] and {1, 2} selected, one press gives {1,
                // 2, 3} and the next gives an empty set.
                boolean isAllSelected = AlbumSelection.isAllSelected(albumIds);
                if (isAllSelected)
                    AlbumSelection.clear();
                else
                    AlbumSelection.addAll(albumIds);
            }
			// Runs in both modes so the rows show the new state.
			adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * In edit mode this finishes choosing; otherwise it posts a tab switch.
     */
    private class DoneClickListener implements AlbumButtonView.ClickAction {
		private RowAdapter adapter;
		public void setAdapter(RowAdapter adapter) {
			this.adapter = adapter;
		}
		
        @Override
        public void onClick(View view) {
            if (AppSettings.getInstance().isEditMode()) {
                Tracker.getInstance().logClick("done");
                AppSettings.getInstance().setEditMode(false);
                // An empty choice falls back to every album id, so this path never saves an empty
                // selection while albumIds has entries.
                if (AlbumSelection.getSelectedIds().size() == 0)
                	AlbumSelection.addAll(albumIds);
                AlbumSelection.save();
                
                // Rebuilding after the fallback puts the final selection into the selected
                // section.
                refresh(view.getContext());
 				// The ids in this event come from AppSettings, not from AlbumSelection.
 				EventBus.getDefault().post(new AlbumNavigator.AlbumDoneEvent(view.getContext(), AppSettings.getInstance().getSelectedIds()));
            }
            else {
                // 동화선택 하지 않은 경우 Tab 변경
 				EventBus.getDefault().post(new TabRowView.TabSwitchEvent());                	
            }
        }
    }
    
    private class AddSongsClickListener implements AlbumButtonView.ClickAction {
		@Override
		public void onClick(View view) {
			Tracker.getInstance().logClick("addsongs");
			// The tap is logged but otherwise ignored while in edit mode.
			if (AppSettings.getInstance().isEditMode())
				return;
			
			Tracker.getInstance().logEvent("add_more_button");
			// The outer field is named explicitly because the click parameter, also called view,
			// hides it.
			AlbumPresenter.this.view.open(view.getContext(), 2, false);
		}
    }
    
    /**
     * One listener per share target, bound to that target's info; item updates are ignored.
     */
    private class ShareSongClickListener implements AlbumItemView.ItemActionListener {
        private ShareHelper.ShareInfo shareItem;
        
        public ShareSongClickListener(ShareHelper.ShareInfo shareItem) {
            this.shareItem = shareItem;
        }
        
        @Override
        public void onItemUpdated(AlbumItem item) { }

        @Override
        public void onShareClick(AlbumItemView view) {
            Tracker.getInstance().logClick("sharesong");
            // The row's Context is cast to Activity, so this throws ClassCastException if the row
            // is not hosted in an Activity.
            ShareHelper.shareSong((Activity) view.getContext(), shareItem);
        }
    }
}
