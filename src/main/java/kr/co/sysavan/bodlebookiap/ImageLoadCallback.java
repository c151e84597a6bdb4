/*
 * Decodes the delivered bytes and sets them as the movie screen's window background. The work is
 * posted to the given handler, so the callback may arrive on any thread while the window change
 * runs on that handler's thread.
 */
package kr.co.sysavan.bodlebookiap;

import android.os.Handler;

import kr.co.sysavan.valdalin.DrawableLoader;

/**
 * The cover image arrived: it becomes the old movie screen's background.
 */
public class ImageLoadCallback implements ImageDownloader.Callback {
	private final MovieView movieView;
	private final Handler handler;

	public ImageLoadCallback(MovieView movieView, Handler handler) {
		this.movieView = movieView;
		this.handler = handler;
	}

	@Override
	public void onImageLoaded(final byte[] data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				movieView.getWindow().setBackgroundDrawable(DrawableLoader.load(movieView, data, false, true));
			}
		});
	}
}
