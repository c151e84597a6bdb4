package kr.co.sysavan.bodlebookiap;

import android.view.View;

/**
 * While the video plays, the cover stays away (a seek can bring the player back before the first
 * frame).
 */
public class ProgressListener implements VideoPlayer.OnProgressListener {
	private final MovieView movieView;

	public ProgressListener(MovieView movieView) {
		this.movieView = movieView;
	}

	@Override
	public void onProgress(int position, int duration) {
		if (position > 0 && movieView.coverImage.getVisibility() == View.VISIBLE) {
			movieView.coverImage.setVisibility(View.GONE);
		}
	}
}
