/*
 * Runs a song video screen: onCreate lays out the views, puts ready, completion, error and
 * progress listeners on a VideoPlayer and starts a PlaybackHelper. startPlayback moves playState
 * to Ready, sends an "mp" log event for SongManager's current song and fetches that book's cover
 * image through a DownloadTask, whose DownloadCallback receives this activity. playPreviousSong
 * and playNextSong act only while playState is Play; they move the current song and restart
 * playback. Losing window focus cancels image loading, stops the player and saves its position in
 * resumePosition, which restorePlaybackPosition later seeks to and clears.
 */
package kr.co.sysavan.bodlebookiap;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.SurfaceView;
import android.widget.ImageView;

import kr.co.sysavan.ActivityHelper;
import kr.co.sysavan.bodlebookiap.MovieActivity.PlayState;
import kr.co.sysavan.common.CacheStorage;
import kr.co.sysavan.common.DownloadTask;
import kr.co.sysavan.common.ServerRequest;
import kr.co.sysavan.common.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieView extends TransitionActivity {
	/**
	 * File name of the cover image that ImageDownloader resolves for the current book in
	 * startPlayback.
	 */
	public final static String IMAGE_FILE_NAME = "s.jpg";
	public final static String VIDEO_FILE_NAME = "song.mp4";
	
	private ActivityHelper viewHelper = null;
	/**
	 * Created only on the first initViews call and kept afterwards; the listeners set there each
	 * hold this activity.
	 */
	VideoPlayer videoPlayer = null;
	
	ImageView coverImage = null;
	
	SurfaceView videoSurface = null;

	Boolean isReady = false;
	
	private PlaybackHelper setupHelper = null;
	/**
	 * Player position in milliseconds, saved when the window loses focus; zero means there is
	 * nothing to restore.
	 */
	int resumePosition = 0; 

    /**
     * Gate for the public controls: startPlayback runs only from Undefined or Play and sets Ready,
     * while previous and next act only in Play.
     */
    PlayState playState = PlayState.Undefined;
    
    CountDownTimer countdownTimer = null;
	
	
	/**
	 * onCreate calls this after initViews, so videoPlayer and the views already exist when the
	 * helper is started.
	 */
	private void initHelper() {
		setupHelper = new PlaybackHelper(this);
		setupHelper.init();
		setupHelper.start();
	}
	
	/**
	 * Seeks back to the saved position, then resets resumePosition to zero on every path, so a
	 * later call does nothing until focus is lost again. Example: focus lost at 42000 ms, so one
	 * call seeks to 42000 and leaves 0. If the player refuses seekTo in its current state, the
	 * saved position is simply dropped.
	 */
	void restorePlaybackPosition() {
		if (resumePosition != 0) {
			MediaPlayer player = videoPlayer.getMediaPlayer();

			if (player != null) {
				try {
					player.seekTo(resumePosition);
				} catch (IllegalStateException e) {
				} finally {
					resumePosition = 0;
				}
			}
		}
		resumePosition = 0;
	}
	
	
	/**
	 * Must run after setContentView, because findViewById needs the inflated movie_song layout.
	 * The cover starts hidden, and the four listeners are set on every call.
	 */
	private void initViews() {
		
        coverImage = (ImageView)findViewById(R.id.cover);
        coverImage.setVisibility(android.view.View.GONE);
		
        videoSurface = (SurfaceView)findViewById(R.id.surface);
        
        if (videoPlayer == null) {
        	videoPlayer = new VideoPlayer(getApplication(), videoSurface);
        }          
        
        videoPlayer.setReadyListener(new ReadyListener(this));
        videoPlayer.setCompletionListener(new CompletionListener(this));
        videoPlayer.setErrorListener(new ErrorListener(this));
        videoPlayer.setProgressListener(new ProgressListener(this));
        
		viewHelper = new ActivityHelper(this);
	}
	

	
	private void releasePlayer() {
	    if (videoPlayer != null) {
	    	videoPlayer.release();
	    }
	}
	
	void hideVideoBackground() {
		// The background is cleared. HideBackgroundTask then runs 300 ms later on this
		// thread's Handler.
		videoSurface.setBackgroundColor(Color.TRANSPARENT);
		try {
			// The Handler binds to the calling thread's Looper, so this must run on a thread that
			// has one, such as the main thread; otherwise the constructor throws and the exception
			// is only printed.
			Handler h = new Handler();
			h.postDelayed(new HideBackgroundTask(this), 300);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	


	// Activity.getMediaController() is final from Android 5.0, so the player has its own name.
	public final VideoPlayer getVideoPlayer() {
		

		return videoPlayer;
	}
	
	/**
	 * Restarts playback for SongManager's current song; withCoverImage true stops the running
	 * video first, as the previous and next calls do. Calls in Ready or any other state are
	 * ignored, so repeated calls before the state returns to Play start no second download.
	 */
	public final void startPlayback(Boolean withCoverImage) {
		if (playState == PlayState.Undefined || playState == PlayState.Play) {
			playState = PlayState.Ready;
			
			if (withCoverImage && videoPlayer != null) {
			  videoPlayer.stop();
			}
	
	        SongInfo songInfo = SongManager.getInstance().getCurrentSong();
	        // Local path for this book id's cover under IMAGE_FILE_NAME; the download task below
	        // writes or reads this path.
	        String coverFilePath = ImageDownloader.getInstance().getFilePath(songInfo.book.id, IMAGE_FILE_NAME);   
	        
	    	// A JSONException here only skips the log event; the cover download still starts.
	    	try {
			    	JSONObject jo = new JSONObject();
			        jo.put( "event", "mp" );
			        jo.put( "book_name", songInfo.book.name);
			        jo.put( "time", ServerRequest.currentTime());
			        ServerRequest.getInstance().sendLog( jo.toString() );    		
	    	} catch (JSONException je) {
    		}
	        
			DownloadTask coverFileTask = new DownloadTask();
	    	coverFileTask.setPath(coverFilePath);
	    	coverFileTask.setCallback(new DownloadCallback(this, coverFileTask));
	    	
	        // Runs on the default TaskExecutor, so startPlayback returns before the cover arrives;
	        // the callback gets both this activity and the task.
	        coverFileTask.executeOn(TaskExecutor.getDefault());			
		}	
	}

	/**
	 * A null from moveToPrevious means there is no earlier song, so a message is shown and
	 * playback is left alone.
	 */
	public final void playPreviousSong() {
		if (playState == PlayState.Play) {
			SongManager sm = SongManager.getInstance();
			if (sm.moveToPrevious() == null) {
				BackgroundHelper.showMessage(getString(R.string.no_previous_song));
			} else {
				startPlayback(true);
			}
		}
	}

	public final void finishActivity() {
		finish();
	}

	/**
	 * Mirrors playPreviousSong: a null from moveToNext shows a message, otherwise playback
	 * restarts with the cover.
	 */
	public final void playNextSong() {
		if (playState == PlayState.Play) {
			SongManager sm = SongManager.getInstance();
			if (sm.moveToNext() == null) {
				BackgroundHelper.showMessage(getString(R.string.no_next_song));
			} else {
				startPlayback(true);
			}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_song);
        
        initViews();
        initHelper();
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (videoPlayer != null) {
        	videoPlayer.release();
        }
    }
    
    @Override
   protected void onPause() {
        super.onPause();
        
	    // viewHelper is created in initViews, so pause and resume depend on onCreate having run
	    // first.
	    viewHelper.pause();
    }
    
        
    @Override
    protected void onResume() {
        super.onResume();

    	viewHelper.resume();
        // The resume is reported to SessionTracker each time this screen comes back to the
        // foreground.
        SessionTracker.getInstance().onActivityResume();
    }
    

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On focus gain, the cover named in CacheStorage under KEY_COVER_IMAGE is loaded from the
		// default category; the callback gets a Handler bound to this thread.
		if (hasFocus) {
	        Handler h = new Handler();
	        ImageLoadCallback callback = new ImageLoadCallback(this, h);
	        
	        String coverImageName = CacheStorage.getString(
	        		AppConstants.KEY_COVER_IMAGE, "");

	        ImageDownloader.getInstance().load(ImageDownloader.DEFAULT_CATEGORY, coverImageName, callback);
			
		} else {
	        // On focus loss, pending image loads are cancelled, the video stops and its position
	        // is kept for restorePlaybackPosition.
	        ImageDownloader.getInstance().cancel();		

	        if (videoPlayer != null) {
	          videoPlayer.stop();
	        }
	
			MediaPlayer player = videoPlayer.getMediaPlayer();

			if (player != null) {
				resumePosition = player.getCurrentPosition();
			}
		}
	}

 
    
}
