package kr.co.sysavan.bodlebookiap;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.sysavan.bodlebookiap.startup.StartupHelper;
import kr.co.sysavan.bodlebookiap.tracking.Tracker;
import kr.co.sysavan.valdalin.AppContextHolder;
import kr.co.sysavan.valdalin.DrawableLoader;
import kr.co.sysavan.sscoupon.CouponHelper;
import kr.co.sysavan.common.Logger;

/**
 * Launch screen. It plays an intro video fitted to the landscape screen width, or shows a static
 * image when the video can't run, then always moves on to CoverView.
 */
public class IntroView extends TransitionActivity {
    
    /**
     * Static, so all instances share it. onCreate creates it before startIntro posts anything.
     */
    private static Handler handler = null;
    
    VideoPlayer videoPlayer = null;
    
    ImageView splashImage = null;
    SurfaceView surfaceView = null;
    
    int introVideoRes = R.raw.intro_640x360;
    int introImageRes = R.drawable.intro_640x360;

    private void readPushMessage() {
        Intent intent = getIntent();
        AppState.pushMessage = intent.getStringExtra("push_msg");
    }

    /**
     * Only the presence of the skipintro query parameter matters; its value is never read.
     */
    private boolean isSkipIntro(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                return (null != uri.getQueryParameter("skipintro"));
            }
        }

        return false;
    }
    
    private void showStaticSplash() {
        // set static splash
        if (null != splashImage) { 
            splashImage.setImageDrawable(
                    DrawableLoader.load(AppContextHolder.getContext(), getResources(), 
                            introImageRes, false, true));
            splashImage.bringToFront();
        }

        // forward to the cover screen after 2.5 seconds
        handler.postDelayed(new Runnable() {
            public void run() {
                goToCover();
            }
        }, 2500);                
    }
    
    private void startIntro() {
        // Intro video doesn't exist or skip with option. go to cover
        if (AppFlags.disableIntro || AppState.skipIntro) {
            goToCover();
            return;
        }

        // If unsupported OS, install static splash.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            showStaticSplash();
            return;                        
        }
        
        // play intro video, fall back to the static image if it can't be played
        {
            if (null == videoPlayer) {
                videoPlayer = new VideoPlayer(surfaceView);
            }
            
            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The error listener clears videoOk, so a failed playback ends on the static
                    // splash instead of jumping to the cover.
                    if (AppState.videoOk)
                        goToCover();
                    else
                        showStaticSplash();
                }
            });
            
            videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {                    
                    // could not play video
                    AppState.videoOk = false;
                    // Returning false leaves the error unhandled. Under MediaPlayer's contract
                    // this is followed by onCompletion, which then reads videoOk.
                    return false;
                }
            });
            
            // Playback starts 500 ms later. If play returns false, no completion will follow, so
            // the splash is shown directly.
            handler.postDelayed(new Runnable() {
                public void run() {            
                    if (!videoPlayer.play(IntroView.this, introVideoRes)) {
                        AppState.videoOk = false;
                        showStaticSplash();
                    }                    
                }
            }, 500);
        }
    }
    
    private void goToCover() {
        // Nothing is scheduled once the activity is finishing.
        if (!isFinishing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {                
                    Intent intent = new Intent(IntroView.this, CoverView.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a CoverView already in the task instead
                    // of stacking a new one. finish() keeps the intro out of the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);                    
                    finish();
                }
            }, 500);
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_view);
        
        Tracker.getInstance().trackScreen("Intro"); 
        Tracker.getInstance().logIntroEvent();
           
        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rl_root);
        if (null == handler)
            handler = new Handler();
                              
        // the screen is measured first: the sizes below are read from it
        StartupHelper.initialize(this);

        // resize surface view to fit screen dimension
        Point screenSize = new Point(AppState.screenWidth, 
                AppState.screenHeight);
        // Swap so that x is always the longer side. The layout is computed for landscape whatever
        // orientation is reported.
        if (screenSize.y > screenSize.x) {
            int tmp = screenSize.x;
            screenSize.x = screenSize.y;
            screenSize.y = tmp;
        }
       
        int contentWidth = 640;
        int contentHeight = 360;
        
        // Screens whose long side is at least 1024 use the 1920x1080 video and image; all others
        // use 640x360.
        if (screenSize.x >= 1024) {
            introVideoRes = R.raw.intro_1920x1080;
            introImageRes = R.drawable.intro_1920x1080;
            contentWidth = 1920;
            contentHeight = 1080;
        }
      
        // fit width & height both
        float zoomX = (float)screenSize.x / (float)contentWidth;
        float zoomY = (float)screenSize.y / (float)contentHeight;
        // The larger ratio is only logged. The layout below fits to width.
        float zoomRatio = Math.max(zoomX, zoomY);
        
        Log.i("IntroView", String.format("sw:%d sh:%d -> dw:%d dh:%d", 
                screenSize.x, screenSize.y,
                (int)(contentWidth * zoomRatio),
                (int)(contentHeight * zoomRatio)));
        
        // fit to width
        zoomRatio = zoomX;
        
        // Example: a 1280x800 screen with 1920x1080 content gives zoomX 0.667 and videoHeight 720,
        // so topMargin = (800 - 720) / 2 = 40.
        int videoHeight = (int)(contentHeight * zoomRatio);        
        int topMargin = (screenSize.y - videoHeight) / 2;
        int leftMargin = (screenSize.x - (int)(contentWidth * zoomRatio)) / 2;
        
        // The image is added before the surface, so the surface draws above it. showStaticSplash
        // brings the image to the front when it is needed.
        splashImage = new ImageView(this);
        RelativeLayout.LayoutParams imageParams = 
                new RelativeLayout.LayoutParams(
                        screenSize.x, videoHeight);
        imageParams.leftMargin = leftMargin;
        imageParams.topMargin = topMargin;
        splashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        splashImage.setLayoutParams(imageParams);
        rootLayout.addView(splashImage);
        
        surfaceView = new SurfaceView(this);
        RelativeLayout.LayoutParams videoParams = 
                new RelativeLayout.LayoutParams(
                        screenSize.x, videoHeight);
        videoParams.leftMargin = leftMargin;
        videoParams.topMargin = topMargin;
        surfaceView.setLayoutParams(videoParams);
        rootLayout.addView(surfaceView);
        
        // check whether the intro is skipped by the launching link
        AppState.skipIntro = isSkipIntro(getIntent());
        AppState.couponEnabled = CouponHelper.readIntent(getIntent());
        
        if (AppFlags.debugLog)
            Logger.debugEnabled = true;
        
        readPushMessage();
        
        startIntro();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // This should release mediaplayer resource completely
        if (null != videoPlayer)
            videoPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void  onResume() {
        super.onResume();        
        
        ViewUtils.setFullScreen(getWindow().getDecorView());
    }    
}
