/*
 * Switches the main screen's tab when a tab button is clicked.
 */
package kr.co.sysavan.bodlebookiap;

import android.view.View;

/**
 * The tab buttons: My Album and Store.
 */
public class TabButtonListener implements View.OnClickListener {
	private final MainView mainView;
	private final View albumTab;

	public TabButtonListener(MainView mainView, View albumTab, View storeTab) {
		this.mainView = mainView;
		this.albumTab = albumTab;
	}

	@Override
	public void onClick(View view) {
		// Any view other than the album tab opens the Store tab.
		mainView.switchTab(view == albumTab ? MainTab.MyAlbum : MainTab.Store, Boolean.FALSE);
	}
}
