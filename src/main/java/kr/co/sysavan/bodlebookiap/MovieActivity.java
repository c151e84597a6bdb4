/*
 * Plays a playlist of book movies, with an ad banner when ads apply. onResume loads the library
 * and then posts loadMovie, which downloads the current book's screenshot, fades it in when
 * starting from position zero, and then either starts playback or hands a promotion to
 * MovieController. playMovie posts a delayed play of the cached movie file and seeks to any saved
 * position. The first rendered frame moves the state to Play and fades the screenshot out.
 * PlayState gates which calls act, and the position saved in onPause or in the instance state is
 * restored on the next play.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdalin.haad.HaadAdController;
import com.valdalin.haad.HaadSettings;

import kr.co.sysavan.ActivityLifecycleHelper;
import kr.co.sysavan.bodlebookiap.book.BookListViewItemInfo;
import kr.co.sysavan.valdalin.AppContextHolder;
import kr.co.sysavan.valdalin.DrawableLoader;
import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.sspatcher.EventTracker;
import kr.co.sysavan.sspatcher.FileDownloader;
import kr.co.sysavan.sspatcher.LoadExecutor;
import kr.co.sysavan.common.Logger;
import kr.co.sysavan.sspatcher.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieActivity extends TransitionActivity {

    static final String TAG = "MovieActivity";
    
    /**
     * Name of the screenshot inside a book's cache entry; FileCache.getPath joins it with the
     * content id, and the downloader is prepared with that path.
     */
    public static final String SCREENSHOT_FILE = "s.jpg";  
    /**
     * Name of the movie file inside a book's cache entry; its cached path is handed to
     * VideoPlayer.play.
     */
    public static final String SONG_FILE = "song.mp4";
    
    /**
     * Shared by every instance and created once in onCreate; because it is shared, onDestroy
     * removes only callbacks posted with this activity as their token.
     */
    private static Handler handler = null;
    /**
     * One static executor runs the screenshot downloads of every instance.
     */
    private static LoadExecutor loadExecutor = new LoadExecutor();
    
    private ActivityLifecycleHelper lifecycleHelper = null;
    
    private VideoPlayer moviePlayer = null;
    private ImageView screenshotView = null;
    private SurfaceView movieSurface = null;
    /**
     * True while the screenshot is visible; hideScreenshotTask fades it out only when this is true
     * and otherwise retries.
     */
    private boolean screenshotShown = false;
    
    private MovieController controller = null;

    /**
     * Position in ms to seek to at the next play. onPause and the saved instance state set it, and
     * seekToSavedPosition clears it. Zero also decides that the screenshot is shown before
     * playback.
     */
    private int savedPosition = 0;
    
    /**
     * State flow: loadMovie moves Undefined, Play or LoadScreenshot to Ready. The end of the
     * screenshot download, whatever its result, moves Ready to LoadScreenshot. The delayed run in
     * playMovie moves LoadScreenshot to LoadMovie. The first rendered frame moves LoadMovie to Play.
     */
    public static enum PlayState {
        Undefined,
        Ready,
        LoadScreenshot,
        LoadMovie,
        Play
    }
    
    /**
     * loadMovie acts only in Undefined, Play or LoadScreenshot, so a request that arrives while
     * Ready or LoadMovie is dropped.
     */
    private PlayState playState = PlayState.Undefined;

    /**
     * Ads show only when the flag is on and no item has been purchased; onCreate checks this
     * twice, once for the layout and once for the ad setup.
     */
    private boolean shouldShowAd() {
        return AppFlags.showAdOnMovie && BillingManager.getInstance().getPurchasedItems().size() == 0;
    }
    
    /**
     * Built in onCreate from a serialized string; getCurrent, next and previous move through the
     * entries.
     */
    Playlist playlist = null; 
    /**
     * Player of the movie that is playing now, captured after each play; onCompletion ignores any
     * player that isn't this one.
     */
    private MediaPlayer mediaPlayer = null;

    private HaadAdController adController = null;

    /**
     * The same instance is passed to requestAudioFocus in onCreate and to abandonAudioFocus in
     * onDestroy, so the request can be abandoned; focus changes are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    
    /**
     * Does nothing when no position is saved. Otherwise it seeks and resets the position to zero,
     * even if the seek throws, so the next movie starts from the beginning.
     */
    private void seekToSavedPosition() {
        Logger.debug(TAG, "seekToPrevPos() " + savedPosition);
        if (0 != savedPosition) {        
            final MediaPlayer mediaPlayer = getPlayer().getMediaPlayer();
            if (null != mediaPlayer)
                try {
                    mediaPlayer.seekTo(savedPosition);
                } catch (IllegalStateException e) {
                    Logger.error("kkk", "", e);
                } finally {
                    savedPosition = 0;
                }
            
            savedPosition = 0;
        }
    }
    
    /**
     * Called once from onCreate, before controller is assigned; the listeners read controller only
     * later, when playback events arrive.
     */
    private void initViews() {
        
        screenshotView = (ImageView)findViewById(R.id.iv_screenshot);
        screenshotView.setVisibility(View.INVISIBLE);
                
        movieSurface = (SurfaceView)findViewById(R.id.movie);

        if (null == moviePlayer) {
            moviePlayer = new VideoPlayer(movieSurface);
        }
        
        moviePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.debug(TAG, "Movie- onCompletion");
                // In PlayAll mode the next entry loads as an internal request; at the end of the
                // list, or in any other mode, the activity finishes.
                if (mp == mediaPlayer) {
                    if (playlist.getPlayMode() == Playlist.PlayMode.PlayAll) {                    
                        if (null != playlist.next()) {
                            loadMovie(false);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
                
        moviePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.debug(TAG, "Movie- onError " + what + " " + extra);
                // Only this error code shows a toast. Returning false makes MediaPlayer call the
                // completion listener too, which advances or finishes.
                if (-38 == what) {
                    ViewUtils.showToast(getString(R.string.can_not_play_song));
                }
                return false;
            }
        });
        
        moviePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.debug(TAG, "Movie- onPrepared");
            }
        });
        
        moviePlayer.setOnRenderStartListener(new VideoPlayer.OnRenderStartListener() {
            @Override
            public void onRenderStartFromFirst() {
                Logger.debug(TAG, "Movie- onRenderStartFromFirst");
                
                try {
                    // Acts only in LoadMovie, so a frame rendered in any other state changes
                    // nothing.
                    if (playState == PlayState.LoadMovie) {
                        controller.onMovieStarted();
                        playState = PlayState.Play;
                        // Stops pending retries of the hide task before it is run once directly,
                        // if the screenshot is shown.
                        handler.removeCallbacks(hideScreenshotTask);
                        if (screenshotShown)
                            runOnUiThread(hideScreenshotTask);
                    }
                } catch (Exception e) {
                    
                }
            }
        });
        
        // Used in onPause and onResume.
        lifecycleHelper = new ActivityLifecycleHelper(this);
    }  

    
    private void releasePlayer() {
        if (null != moviePlayer)
            moviePlayer.release();
    } 
    
    public VideoPlayer getPlayer() {
        return moviePlayer;
    }
    
    /**
     * Seeks the player directly; savedPosition is not changed.
     */
    public void seekTo(int msec) {     
        Logger.debug(TAG, "seekTo() " + msec);
        getPlayer().seekTo(msec);
    }

    /**
     * Fades the screenshot out and hides it. If the screenshot is not shown yet, the task re-posts
     * itself every 300 ms until it is, unless the activity is finishing.
     */
    Runnable hideScreenshotTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isFinishing()) {
                    if (screenshotShown) {
                        screenshotShown = false;
                        Animation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(300);
                        animation.setFillEnabled(true);
                        // Fill-after keeps the view transparent until onAnimationEnd makes it
                        // invisible.
                        animation.setFillAfter(true);
                        
                        animation.setAnimationListener(new Animation.AnimationListener() {                    
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                screenshotView.setVisibility(View.INVISIBLE);
                            }
                        });            
                        screenshotView.startAnimation(animation);
                        
                    } else {
                        handler.postDelayed(hideScreenshotTask, 300);
                    }
                }
            } catch (Exception e) {
                
            }
        }
    };
    
    /**
     * isExternalRequest is true for a user's next or previous request and false for onResume or
     * auto-advance.
     */
    public void loadMovie(boolean isExternalRequest) {
        
        Logger.debug(TAG, "loadMovie " + isExternalRequest);
        // True only when a user request arrives during Play; then the current movie is paused
        // while the next screenshot downloads.
        boolean isPlayFirst = isExternalRequest && playState == PlayState.Play;
        
        // Setting Ready first blocks any further load until the download callback moves the state
        // on.
        if (playState == PlayState.Undefined || playState == PlayState.Play || playState == PlayState.LoadScreenshot) {
            playState = PlayState.Ready;

            if (isPlayFirst && null != moviePlayer)
                moviePlayer.pause();                
            
            BookListViewItemInfo bookInfo = playlist.getCurrent();
            
            String path = FileCache.getInstance().getPath(bookInfo.book.contentId, MovieActivity.SCREENSHOT_FILE);
            
            try {
                JSONObject event = new JSONObject();
                event.put("event", "mp");
                event.put("book_name", bookInfo.book.name);
                event.put("time", EventTracker.currentTime());
                
                EventTracker.getInstance().logEvent(event.toString());
            } catch (JSONException e) {}
            
            // The downloader is prepared with the screenshot path and two 10000 values, and its
            // result comes back through the listener.
            final FileDownloader downloader = new FileDownloader();
            downloader.prepare(path, 10000, 10000);
            downloader.setListener(new FileDownloader.Listener() {
                @Override
                public void onComplete(int httpStatus, Boolean complete, Boolean error) {
                    Logger.debug(TAG, "image load complete");
                    
                    // The screenshot and fade-in are used only when starting from the beginning.
                    // Example: after onPause at 42000 ms, savedPosition is 42000, so isShowShot is
                    // false and playMovie runs at once and seeks to 42000.
                    boolean isShowShot = savedPosition == 0;
                    // Only a complete, error-free 200 response sets the image. Any result advances
                    // to LoadScreenshot, so the movie still plays without its screenshot.
                    if (!error && complete) {
                        if (httpStatus == 200) {
                            if (isShowShot) {
                                Logger.debug(TAG, "Show ScreenShot");
                                byte[] imageBytes = downloader.getData();
                                screenshotView.setImageDrawable(DrawableLoader.load(
                                        AppContextHolder.getContext(), imageBytes, false, true));
                                
                                screenshotView.setVisibility(View.VISIBLE);
                                screenshotShown = true;
                            } else {
                                screenshotView.setVisibility(View.INVISIBLE);
                                screenshotShown = false;
                            }
                        }
                    }
                    
                    // Advances only from Ready, so a state changed in the meantime is left as it
                    // is.
                    if (playState == PlayState.Ready)
                        playState = PlayState.LoadScreenshot;
                    
                    if (isShowShot) {
                        BookListViewItemInfo bookInfo = playlist.getCurrent();
                        
                        // Promotion entry keyed by the book's id; null means no promotion.
                        final PromotionData.Entry adData = PromotionStore.getInstance().entries.get(bookInfo.id);
                        
                        // A 500 ms fade-in. At its end, with no promotion the movie starts; with
                        // one, the promotion is shown and playback waits, since resumePlayback
                        // starts it while the state is still LoadScreenshot.
                        Animation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (adData == null) {
                                    playMovie();
                                } else {
                                    controller.showPromotion(adData);
                                }
                            }
                        });
                        screenshotView.startAnimation(animation);
                        
                        // With a promotion, the controls and promotion are made visible and
                        // animated without their second argument set; without one, both run
                        // FromHideToShow with it set.
                        if (adData != null) {
                            controller.setPromotionVisible(true);
                            controller.setControlsVisible(true);
                            controller.animateControls(MovieController.Transition.FromHideToShow, false);
                            controller.animatePromotion(MovieController.Transition.FromShowToHide, false);
                        } else {
                            controller.animateControls(MovieController.Transition.FromHideToShow, true);
                            controller.animatePromotion(MovieController.Transition.FromHideToShow, true);
                        }
                    } else {             
                        playMovie();
                    }
                    
                }
            });
            
            downloader.start(loadExecutor);
        }
    }
    
    /**
     * Acts only in Play or LoadScreenshot. At the first entry it shows a toast and returns false;
     * true means a new load has started.
     */
    public boolean playPrevious() {
        if (playState == PlayState.Play || playState == PlayState.LoadScreenshot) {
            if (null != playlist.previous()) {
                loadMovie(true);
                return true;
            } else {
                ViewUtils.showToast(getString(R.string.play_noti_first_song));
            }
        }
        return false;
    }

    public void closeMovie() {
        finish();
    }
    
    /**
     * In LoadScreenshot nothing is playing yet, so playback starts; otherwise the existing player
     * resumes.
     */
    public void resumePlayback() {
        if (playState == PlayState.LoadScreenshot) {
            playMovie();
        } else if (null != moviePlayer) {
            moviePlayer.resume();
        }           
    }    
    
    /**
     * Pauses only in Play; in any other state nothing happens.
     */
    public void pausePlayback() {
        if (playState == PlayState.Play) {
            moviePlayer.pause();
        } 
    }
    
    /**
     * Works the same way as playPrevious, moving forward and showing the last-song toast at the
     * end.
     */
    public boolean playNext() {
        if (playState == PlayState.Play || playState == PlayState.LoadScreenshot) {
            if (null != playlist.next()) {
                loadMovie(true);
                return true;
            } else {
                ViewUtils.showToast(getString(R.string.play_noti_last_song));
            }
        } 
        
        return false;
    }
    
    public void playMovie() {
        Logger.debug(TAG, "playMovie");

        // A background color on a SurfaceView covers its video, so it is cleared before playback.
        movieSurface.setBackgroundColor(Color.TRANSPARENT);
             
        try {
            // Playback starts after 300 ms. The state moves to LoadMovie only from LoadScreenshot,
            // which lets the first-render callback finish the move to Play. onDestroy removes it
            // by its token, this activity.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "playMovie - run");
                    BookListViewItemInfo bookInfo = playlist.getCurrent();            
                    final String path = FileCache.getInstance().getPath(bookInfo.book.contentId, MovieActivity.SONG_FILE);

                    // The player is captured after play so onCompletion can match its callback to
                    // this movie.
                    if (null != moviePlayer) {
                        moviePlayer.play(path);
                        mediaPlayer = moviePlayer.getMediaPlayer();
                    }
                    
                    // Runs after play so the seek applies to the newly opened movie.
                    seekToSavedPosition();
                    
                    if (playState == PlayState.LoadScreenshot)
                        playState = PlayState.LoadMovie;
                }
            }, this, SystemClock.uptimeMillis() + 300);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    public PlayState getPlayState() {
        return playState;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // The ad controller sees each result before the base class does.
        if (null != adController)
            adController.handleActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override    
    public void onBackPressed() {
        // While the overlay is shown, Back re-animates the controls instead of leaving the
        // activity.
        if (controller.isOverlayShown()) {
            controller.animateControls(MovieController.Transition.FromHideToShow, true);
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate " + savedInstanceState);
    	super.onCreate(savedInstanceState);

    	// The same check decides the ad setup below, so the ad_cpc frame is looked up only when
    	// the ad layout is inflated.
    	setContentView(
    	        shouldShowAd()
    	        ? R.layout.movie_view_with_ad
    	        : R.layout.movie_view);
        if (shouldShowAd()) {
            // setup ad-modules
            HaadSettings.testMode = false;
            HaadSettings.debugMode = false;
            HaadSettings.adEnabled = true;
            JSONObject opt = HaadAdController.loadOptions(
                    this, R.raw.option_haad);            
            
            RelativeLayout cpcFrame = (RelativeLayout)findViewById(R.id.ad_cpc);
            // The frame's layout params are copied before the controller is created and set back
            // on the frame after start.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cpcFrame.getLayoutParams());
            
            adController = new HaadAdController(
                    this, cpcFrame, null, opt);            
            adController.start();       
            cpcFrame.setLayoutParams(params);
        }
                
        if (null == handler)
            handler = new Handler();
        
        // A fresh start reads the playlist from the intent extras; a recreation reads the playlist
        // and position that onSaveInstanceState stored under the same keys.
        if (savedInstanceState == null) {
            playlist = new Playlist(getIntent().getExtras().getString("playmovieinfo"));
            savedPosition = 0;
        } else {
            playlist = new Playlist(savedInstanceState.getString("playmovieinfo"));
            savedPosition = savedInstanceState.getInt("mCurrPosition");
        }
        
        initViews();
        
        // Created after initViews, so the render and completion listeners already exist when it
        // starts.
        controller = new MovieController(this);
        
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Requests music focus, which onDestroy abandons with the same listener.
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestory()");
        
        // A play that playMovie posted must not reopen the player once it is released.
        handler.removeCallbacksAndMessages(this);
        // This should release mediaplayer resource completely
        releasePlayer();
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);

        if (null != adController) {
            adController.destroy();
            adController = null;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        
        // While the overlay is shown, the menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU && controller.isOverlayShown()) {
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()");
        
        lifecycleHelper.onPause();
        
        FileCache.getInstance().pause();

        if (null != moviePlayer) {
            moviePlayer.pause();
        }
        // The position saved here is used by the next loadMovie from onResume, through isShowShot
        // and seekToSavedPosition.
        MediaPlayer mp = moviePlayer.getMediaPlayer();
        if (null != mp)
            savedPosition = mp.getCurrentPosition();
    }     
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        ViewUtils.setFullScreen(getWindow().getDecorView());
        
        Logger.debug(TAG, "onResume()");
        lifecycleHelper.onResume();
        
        // load the movie once the library is loaded
        Library.OnLoadedListener closure = new Library.OnLoadedListener() {
            @Override
            public void onLoaded() {
                // Posting runs loadMovie on the thread that created the handler in onCreate,
                // whatever thread onLoaded is called on.
                handler.post(new Runnable() {
                    public void run() {
                        loadMovie(false);
                    }
                });
            }
        };    
        
        // The last movie key is read from preferences, with an empty default, and passed with the
        // library to load.
        String lastMovieKey = PreferenceStore.getInstance().getString(AppFlags.lastMovieKey, "");
        
        FileCache.getInstance().loadLibrary(
                FileCache.defaultLibrary, lastMovieKey, closure);   
    
        if (null != adController)
            adController.resume(this);
    }    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {        
        super.onSaveInstanceState(outState);
        // The keys match those that onCreate reads when the activity is recreated.
        outState.putString("playmovieinfo", this.playlist.serialize() );
        outState.putInt("mCurrPosition", savedPosition);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop()");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "onWindowFocusChanged " + hasFocus);
    }
    
    @Override
    public void startActivity(Intent intent) {
        // The ad controller may refuse any launch; with no ad controller every launch goes ahead.
        boolean isOK = null != adController
                ? adController.canStartActivity(this, intent) : true;        

        if (isOK)
            super.startActivity(intent);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        boolean isOK = null != adController
                ? adController.canStartActivity(this, intent) : true;        

        if (isOK)
            super.startActivityForResult(intent, requestCode);
    }
    
}
