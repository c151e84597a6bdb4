/*
 * Runs when a cover task finishes. On success it decodes the task's bytes into the movie screen's
 * cover image and shows it. In either case it starts the current song's video from that book's
 * cache folder.
 */
package kr.co.sysavan.bodlebookiap;

import android.view.View;

import kr.co.sysavan.common.DownloadTask;
import kr.co.sysavan.valdalin.DrawableLoader;

/**
 * The song's cover file was read: it is shown while the song's video starts.
 */
public class DownloadCallback implements DownloadTask.Callback {
	private final MovieView movieView;

	public DownloadCallback(MovieView movieView, DownloadTask task) {
		this.movieView = movieView;
	}

	@Override
	public void onComplete(DownloadTask task, boolean success) {
		if (success) {
			movieView.coverImage.setImageDrawable(DrawableLoader.load(movieView, task.getData(), false, true));
			movieView.coverImage.setVisibility(View.VISIBLE);
		}
		SongInfo song = SongManager.getInstance().getCurrentSong();
		// Playback starts even when the cover read failed, so a missing cover does not hold back
		// the video.
		movieView.getVideoPlayer().play(ImageDownloader.getInstance().getFilePath(song.book.id, MovieView.VIDEO_FILE_NAME));
	}
}
