package kr.co.sysavan.bodlebookiap;

import android.media.MediaPlayer;

/**
 * A song can't be played: the user is told, and may move to another song.
 */
public class ErrorListener implements MediaPlayer.OnErrorListener {
	private final MovieView movieView;

	public ErrorListener(MovieView movieView) {
		this.movieView = movieView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		BackgroundHelper.showMessage(movieView.getString(R.string.can_not_play_song));
		movieView.playState = MovieActivity.PlayState.Play;
		return true;
	}
}
