/*
 * Starts book playback in response to event-bus events from the album screen. Each event object
 * carries the launching Context, logs a tracker event in its handle method, and calls playAll or
 * playItem on the single AlbumPlayer instance. Both paths end in playMovie, where a book id of -1
 * means play everything. playMovie stops any running download, asks MovieLauncher to prepare play
 * info from the id and the current sorted selection, and then starts MovieActivity with that info.
 */
package kr.co.sysavan.bodlebookiap.album;

import android.content.Context;
import android.content.Intent;

import kr.co.sysavan.bodlebookiap.AppConfig;
import kr.co.sysavan.bodlebookiap.BookManager;
import kr.co.sysavan.bodlebookiap.DownloadManager;
import kr.co.sysavan.bodlebookiap.MovieLauncher;
import kr.co.sysavan.bodlebookiap.MovieActivity;

import org.greenrobot.eventbus.Subscribe;

import kr.co.sysavan.bodlebookiap.tracking.Tracker;

/**
 * 동화 실행.
 *
 */
public class AlbumPlayer {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AlbumPlayer instance;
	
	public static class PlayAllEvent {
		private android.content.Context context;
		public PlayAllEvent(android.content.Context context) {
			this.context = context;
		}
		
		private void handle(AlbumPlayer player) {
			Tracker.getInstance().logEvent("play_all");
			player.playAll(context);
		}
	}

	public static class PlaySingleItemEvent {
		private AlbumItem item;
		private android.content.Context context;
		public PlaySingleItemEvent(android.content.Context context, AlbumItem item) { 
			this.context = context;
			this.item = item; 
		}
		
		private void handle(AlbumPlayer player) {
			Tracker.getInstance().logEvent("play_single_item");
			player.playItem(context, item);
		}
	}
	
	/**
	 * EventBus picks the handler by the type of the posted event, so each event class gets its own
	 * overload.
	 */
	@Subscribe
	public void onEvent(final PlayAllEvent event) {
		event.handle(this);
	}
	
	@Subscribe
	public void onEvent(final PlaySingleItemEvent event) {
		event.handle(this);
	}
	
	public static AlbumPlayer getInstance() {
		if (instance == null)
			instance = new AlbumPlayer();
		return instance;
	}
	
	private void playAll(Context context) {
		playMovie(context, -1);
	}
	
	private void playItem(Context context, AlbumItem item) {
		playMovie(context, item.bookId);
	}
	
	/**
	 * 동화 실행.
	 * <pre>
	 * 	@link MovieLauncher 의 실행 명령을 통해 {@link MovieActivity} 실행
	 * </pre>
	 * @param context 실행하는 곳의 Context
	 * @param bookId
	 * <pre>
	 * 	(-1) : 전체 재생<br/>
	 * 	(-1 이외의 값) : 지정한 동화 1개 실행
	 * </pre>
	 */
	public void playMovie(Context context, int bookId) {
		// An in-progress download is cancelled before playback starts.
		AlbumItem downloadCurrent = DownloadManager.getInstance().getCurrent();
		if (downloadCurrent != null)
			DownloadManager.getInstance().cancel(downloadCurrent);
		
		MovieLauncher launcher = new MovieLauncher();
		// When prepare fails, nothing is logged and no screen is launched.
		boolean isSuccess = launcher.prepare(bookId, AlbumSelection.getSelectedIds(), false);
		if (!isSuccess)
			return;
		
		Tracker.getInstance().logScreen("Video");
		Intent intent;

        if (AppConfig.showAdMovie == false) {
            intent = new Intent(context, MovieActivity.class);
        } else if (AppConfig.showAdMovie == true && AppConfig.adMovieDisabled == false) {
            intent = new Intent(context, MovieActivity.class); // it picks the ad layout itself
        } else {
            intent = new Intent(context, MovieActivity.class); // fallback
        }
		intent.putExtra("playmovieinfo", launcher.getPlayInfo());
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing MovieActivity in the task is brought forward
		// and the activities above it are cleared, instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Other book activity is paused before the movie screen opens.
		BookManager.getInstance().pauseAll();
		context.startActivity(intent);
	}
}
