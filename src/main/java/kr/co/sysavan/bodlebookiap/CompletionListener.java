/*
 * Media-player completion hook that tells the movie screen to play its next song each time
 * playback reaches the end.
 */
package kr.co.sysavan.bodlebookiap;

import android.media.MediaPlayer;

/**
 * A song ended: the next one plays.
 */
public class CompletionListener implements MediaPlayer.OnCompletionListener {
	private final MovieView movieView;

	public CompletionListener(MovieView movieView) {
		this.movieView = movieView;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		movieView.playNextSong();
	}
}
