/*
 * Holds references to the main screen's views together with the owning screen. The fields are
 * package-private and stay null until code in the package assigns them.
 */
package kr.co.sysavan.bodlebookiap;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * The main screen's views.
 */
public class MainViews {
	final MainView mainView;
	ScrollView scrollView;
	RelativeLayout bannerLayout;
	RelativeLayout topLayout;
	RelativeLayout contentLayout;
	RelativeLayout panelContainer;
	ImageView titleImage;
	ImageView tabImage;
	ImageView foxView;
	ImageView hintView;
	RelativeLayout badgeLayout;

	MainViews(MainView mainView) {
		this.mainView = mainView;
	}
}
