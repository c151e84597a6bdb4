/*
 * open() releases the old player and builds a new MediaPlayer whose callbacks forward to the
 * listeners set here. prepared guards pause, resume, stop and seek so they do nothing before
 * preparation or after stop/release. The progress task runs on the main looper and reposts itself
 * only while the player is playing.
 */
package kr.co.sysavan.bodlebookiap;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import kr.co.sysavan.common.Logger;

/**
 * Plays a video on a SurfaceView through MediaPlayer: a raw resource or a file. Each play makes a
 * new MediaPlayer, which starts once prepared; the listeners are told of the first frame, the
 * progress every half second, completion and errors.
 */
public class VideoPlayer {
	private static final String TAG = "VideoPlayer";
	/**
	 * At 500 ms, a minute of playback gives about 120 progress calls.
	 */
	private static final int PROGRESS_INTERVAL_MS = 500;

	/** The first frame of the current video is on the screen. */
	public interface OnRenderStartListener {
		void onRenderStartFromFirst();
	}

	/** The video is prepared and playing. */
	public interface OnReadyListener {
		void onReady(VideoPlayer player);
	}

	public interface OnProgressListener {
		void onProgress(int position, int duration);
	}

	private final SurfaceView surface;
	/**
	 * Bound to the main looper, so progress callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer = null;
	/**
	 * True from onPrepared until stop() or release().
	 */
	private boolean prepared = false;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	private OnRenderStartListener renderStartListener;
	private OnReadyListener readyListener;
	private OnProgressListener progressListener;

	/**
	 * After a pause or the end of the video, isPlaying is false, so the task doesn't repost and
	 * the loop stops until resume() or the next prepare posts it again.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
				if (progressListener != null) {
					progressListener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
				}
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public VideoPlayer(SurfaceView surface) {
		this.surface = surface;
	}

	/**
	 * Delegates to the surface-only constructor.
	 */
	public VideoPlayer(Application application, SurfaceView surface) {
		this(surface);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	/**
	 * Sets the same field as setOnCompletionListener.
	 */
	public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	/**
	 * Sets the same field as setOnErrorListener.
	 */
	public void setErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnRenderStartListener(OnRenderStartListener listener) {
		renderStartListener = listener;
	}

	public void setReadyListener(OnReadyListener listener) {
		readyListener = listener;
	}

	public void setProgressListener(OnProgressListener listener) {
		progressListener = listener;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/** Plays a raw resource; false when it can't be opened. */
	public boolean play(Context context, int rawRes) {
		try {
			// open() frees any earlier player, and prepareAsync later fires onPrepared, which
			// starts playback.
			open().setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes));
			mediaPlayer.prepareAsync();
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "can't play resource " + rawRes, e);
			// Releasing sets mediaPlayer to null, so later calls are no-ops until the next play.
			release();
			return false;
		}
	}

	/** Plays a file; a file that can't be opened is reported to the error listener. */
	public void play(String path) {
		try {
			open().setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.error(TAG, "can't play " + path, e);
			// The error reaches the listener with MEDIA_ERROR_UNKNOWN and extra 0, the same path
			// as a playback error.
			MediaPlayer failed = mediaPlayer;
			if (errorListener != null) {
				errorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private MediaPlayer open() {
		release();
		final MediaPlayer player = new MediaPlayer();
		// Set before any later step can throw, so release() can still find and free this player.
		mediaPlayer = player;
		player.setDisplay(surface.getHolder());
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set first, so seekTo or pause called from the listeners below takes effect.
				// After that comes the start, then the prepared listener, then the ready listener,
				// then the progress loop.
				prepared = true;
				mp.start();
				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
				if (readyListener != null) {
					readyListener.onReady(VideoPlayer.this);
				}
				handler.post(progressTask);
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			// Each open() makes a new listener, so every video reports its first rendered frame
			// once.
			private boolean first = true;

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && first) {
					first = false;
					if (renderStartListener != null) {
						renderStartListener.onRenderStartFromFirst();
					}
				}
				// False leaves the info unhandled, so other handling goes on.
				return false;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null) {
					completionListener.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// With no listener, or one that returns false, MediaPlayer goes on to call the
				// completion listener.
				return errorListener != null && errorListener.onError(mp, what, extra);
			}
		});
		return player;
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void resume() {
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			// Restarts the progress loop that stopped while paused.
			handler.post(progressTask);
		}
	}

	public void stop() {
		if (mediaPlayer != null && prepared) {
			// A stopped player must be prepared again before it can play, so prepared is cleared
			// and resume and seek do nothing.
			mediaPlayer.stop();
			prepared = false;
		}
	}

	public void seekTo(int msec) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	public void release() {
		// Removed first, so a pending tick can't query a released player.
		handler.removeCallbacks(progressTask);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}
}
