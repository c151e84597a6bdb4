/*
 * Follows the app's start path under Robolectric on a 1280x800 landscape screen. It covers the
 * application's store and push setup, the intro's video layout and its fallback to a splash, the
 * skip-intro link, the cover's version check, module registration and launch stats, and the about
 * screen. Each test gets a fresh replacement server whose URL goes into the property named by
 * ServerHosts.SETTING, and tearDown puts back the AppState statics the intro changes. The next
 * helper steps the paused main looper in 100 ms slices until an activity start appears.
 */
package kr.co.sysavan.bodlebookiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.nio.file.Paths;
import java.time.Duration;

import kr.co.sysavan.H_APP;
import kr.co.sysavan.common.ModuleIds;
import kr.co.sysavan.common.ServerHosts;
import kr.co.sysavan.common.VersionChecker;
import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.ssiap.StoreType;
import kr.co.sysavan.sspush.PushHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartPathTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port. Its url is published before any activity is
        // built, so app requests reach it.
        server = new ReplacementServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ServerHosts.SETTING, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerHosts.SETTING);
        server.stop();
        // These statics outlive the activity, so they are set back to skipIntro off and videoOk
        // on; the tests below switch them the other way.
        AppState.skipIntro = false;
        AppState.videoOk = true;
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the first activity started within withinMs of looper time, or null if none starts.
     * Each 100 ms step also sleeps 5 ms of real time so background work can post back. Peeking
     * leaves the queue intact until an intent is there, and only then does get consume it. With
     * 5000 the loop runs 50 steps.
     */
    private static Intent next(android.app.Activity activity, long withinMs) throws InterruptedException {
        for (long t = 0; t < withinMs; t += 100) {
            advance(100);
            Thread.sleep(5);
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void applicationStartConfiguresTheStoreAndPush() {
        assertTrue(app instanceof MainApplication);
        assertEquals(StoreType.GoogleStore, BillingManager.getInstance().getStoreType());
        assertEquals(IntroView.class.getName(), PushHelper.getReceiverClassName(app));
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void introFitsTheVideoToTheWidthThenShowsTheSplashWhenItCantPlayAndOpensTheCover() throws Exception {
        IntroView intro = Robolectric.buildActivity(IntroView.class,
                new Intent(app, IntroView.class).putExtra("push_msg", "Hello")).setup().get();
        assertEquals("Hello", AppState.pushMessage);
        RelativeLayout root = intro.findViewById(R.id.rl_root);
        // The test expects the video SurfaceView at child index 1 of the root layout.
        RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) root.getChildAt(1).getLayoutParams();
        assertTrue(root.getChildAt(1) instanceof SurfaceView);
        // 1280x800: the 1920x1080 video fitted to the width is 720 high, 40 from the top
        assertEquals(1280, video.width);
        assertEquals(720, video.height);
        assertEquals(40, video.topMargin);
        assertEquals(R.raw.intro_1920x1080, intro.introVideoRes);

        // the placeholder video can't play here: the static splash shows, then the cover opens
        Intent cover = next(intro, 5000);
        // The failed playback leaves AppState.videoOk false, which tearDown resets to true.
        assertFalse(AppState.videoOk);
        assertNotNull(intro.splashImage.getDrawable());
        assertEquals(CoverView.class.getName(), cover.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipIntroLinkGoesStraightToTheCover() throws Exception {
        IntroView intro = Robolectric.buildActivity(IntroView.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bodlebook://open?skipintro=1"))).setup().get();
        Intent cover = next(intro, 1000);
        assertEquals(CoverView.class.getName(), cover.getComponent().getClassName());
        assertTrue(AppState.skipIntro);
    }

    @Test
    public void coverChecksTheVersionRegistersModulesSendsStatsAndOpensTheMainScreen() throws Exception {
        CoverView cover = Robolectric.buildActivity(CoverView.class).setup().get();
        // The cover gets 10 s of looper time, 100 steps, to open the main screen.
        Intent main = next(cover, 10000);

        assertEquals(MainView.class.getName(), main.getComponent().getClassName());
        assertTrue(cover.isFinishing());
        assertTrue(H_APP.getInstance().isRegistered(ModuleIds.MODULE_HAAD));
        // Version 1.0 and the notice title are the server's answers, so they show the response was
        // parsed into VersionChecker.
        assertEquals(1.0, VersionChecker.getInstance().getVersionInfo().version, 0);
        assertEquals("New picture books every week!", VersionChecker.getInstance().getNotice().title);
        // The stats post is polled in real time, up to 100 times 50 ms, because it arrives on the
        // server's thread and need not be done when the main screen opens.
        for (int i = 0; i < 100 && server.posted("stats.example/q.php").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.posted("stats.example/q.php").get(0).contains("event=launch"));
    }

    @Test
    public void aboutScreenShowsTheVersion() {
        AboutView about = Robolectric.buildActivity(AboutView.class).setup().get();
        assertEquals("Version 1.0", ((android.widget.TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
