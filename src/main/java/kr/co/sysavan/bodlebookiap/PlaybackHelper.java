package kr.co.sysavan.bodlebookiap;

/**
 * Starts the old movie screen's playback of the current song.
 */
public class PlaybackHelper {
	private final MovieView movieView;

	public PlaybackHelper(MovieView movieView) {
		this.movieView = movieView;
	}

	public void init() {
		movieView.playState = MovieActivity.PlayState.Undefined;
		movieView.isReady = false;
	}

	public void start() {
		movieView.startPlayback(false);
	}
}
