package kr.co.sysavan.bodlebookiap;

import android.view.View;

/**
 * A tap on the title makes it jump.
 */
public class ImageClickListener implements View.OnClickListener {
	private final MainView mainView;

	public ImageClickListener(MainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void onClick(View view) {
		mainView.playScaleAnimation(view);
	}
}
