package kr.co.sysavan.bodlebookiap;

import android.view.View;

/**
 * Takes the cover away once the video shows.
 */
public class HideBackgroundTask implements Runnable {
	private final MovieView movieView;

	public HideBackgroundTask(MovieView movieView) {
		this.movieView = movieView;
	}

	@Override
	public void run() {
		movieView.coverImage.setVisibility(View.GONE);
	}
}
