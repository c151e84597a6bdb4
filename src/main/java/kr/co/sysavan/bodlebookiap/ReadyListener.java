package kr.co.sysavan.bodlebookiap;

/**
 * The song's video plays: the screen moves to Play, seeks back to a kept position and clears the
 * video's background.
 */
public class ReadyListener implements VideoPlayer.OnReadyListener {
	private final MovieView movieView;

	public ReadyListener(MovieView movieView) {
		this.movieView = movieView;
	}

	@Override
	public void onReady(VideoPlayer player) {
		movieView.isReady = true;
		movieView.playState = MovieActivity.PlayState.Play;
		movieView.restorePlaybackPosition();
		movieView.hideVideoBackground();
	}
}
