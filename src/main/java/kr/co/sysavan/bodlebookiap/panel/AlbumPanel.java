package kr.co.sysavan.bodlebookiap.panel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.sysavan.bodlebookiap.AlbumNavigator;
import kr.co.sysavan.bodlebookiap.BookManager;
import kr.co.sysavan.bodlebookiap.album.AlbumPlayer;
import kr.co.sysavan.bodlebookiap.album.AlbumPresenter;
import kr.co.sysavan.bodlebookiap.album.AlbumSelection;
import kr.co.sysavan.bodlebookiap.album.view.AlbumRowAdapter;
import kr.co.sysavan.bodlebookiap.album.view.AlbumSectionAdapter;
import kr.co.sysavan.bodlebookiap.widget.RowAdapter;
import kr.co.sysavan.bodlebookiap.widget.TabRowView;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen's My Album tab: the presenter's rows in a list, row groups (view type 1)
 * through AlbumRowAdapter and spacers (view type 2) through AlbumSectionAdapter.
 */
public class AlbumPanel implements AlbumNavigator {
	private final Activity activity;
	private final ViewGroup container;
	private final RecyclerView list;
	private final RowAdapter adapter = new RowAdapter();
	private final AlbumPresenter presenter;

	public AlbumPanel(Application application, ViewGroup container, Activity activity) {
		this.activity = activity;
		this.container = container;
		// the presenter reads the selection, which needs its context and the album's ids first
		AlbumSelection.init(application, BookManager.getInstance().getAlbumIds());
		if (!EventBus.getDefault().isRegistered(AlbumPlayer.getInstance())) {
			EventBus.getDefault().register(AlbumPlayer.getInstance());
		}
		adapter.setItemsAdapter(1, new AlbumRowAdapter());
		adapter.setItemsAdapter(2, new AlbumSectionAdapter());
		list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		presenter = new AlbumPresenter(activity, this);
	}

	/** Rebuilds the rows and shows them in the container. */
	public void refresh() {
		presenter.refresh(activity);
		adapter.clear();
		presenter.populate(adapter);
		adapter.notifyDataSetChanged();
		if (list.getParent() == null) {
			container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** The album leads only to the store tab. */
	@Override
	public void open(Context context, int tab, boolean flag) {
		EventBus.getDefault().post(new TabRowView.TabSwitchEvent());
	}
}
