package kr.co.sysavan.bodlebookiap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The title bar's buttons: the left one opens the store to restore purchases, the right one the
 * about screen.
 */
public class NavButtonListener implements View.OnClickListener {
	private final MainView mainView;
	private final View left;
	private final Activity activity;
	private final View right;

	public NavButtonListener(MainView mainView, View left, Activity activity, View right, MainView target) {
		this.mainView = mainView;
		this.left = left;
		this.activity = activity;
		this.right = right;
	}

	@Override
	public void onClick(View view) {
		if (view == left) {
			mainView.openStore();
		} else if (view == right) {
			activity.startActivity(new Intent(activity, AboutView.class));
		}
	}
}
