/*
 * Drives MovieActivity with the PLAY_ALL playlist of books 1 and 2, with Robolectric's
 * ShadowMediaPlayer in place of real playback; setUp downloads both books from a local stub server
 * into the files cache. The tests follow the screenshot fade, a stored promotion shown before the
 * movie, previous and next moves, completion, pause and restore, the ad frame, an error code, and
 * Playlist on its own. AlbumPanelTest imports waitFor from here.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.co.sysavan.bodlebookiap.album.AlbumSelection;
import kr.co.sysavan.common.ServerHosts;
import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.ssiap.StoreType;
import kr.co.sysavan.ssiap.record.PurchaseRecord;
import kr.co.sysavan.valdalin.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
    /**
     * Mode PlayAll starting at index 0 with books 1 and 2; contentId names the cache folder that
     * playing checks.
     */
    static final String PLAY_ALL = "{\"mode\":\"PlayAll\",\"index\":0,\"items\":["
            + "{\"id\":1,\"contentId\":\"1\",\"name\":\"Book 1\"},{\"id\":2,\"contentId\":\"2\",\"name\":\"Book 2\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Every video lasts 10 min and shows its first frame after 10 ms. */
    static void registerVideos() {
        // The provider is static ShadowMediaPlayer state, so it answers every data source of every
        // player created afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    /** Downloads the books' screenshots and videos from the content server, as the album does. */
    static void downloadBooks(Application app, int... bookIds) throws Exception {
        // A separate stub server on a free port serves the downloads; the finally block undoes the
        // property and the server even when a download fails.
        ReplacementServer server = new ReplacementServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ServerHosts.SETTING, server.url());
        AppContextHolder.setContext(app); // as the app's first screen does
        // AlbumSelection is initialised with the book manager's album ids before any download
        // starts.
        AlbumSelection.init(app, BookManager.getInstance().getAlbumIds());
        try {
            for (int id : bookIds) {
                // Books download one at a time: waitFor returns once DownloadManager has no task
                // for the id, and then the data must be on disk.
                DownloadManager.getInstance().startDownload(BookManager.getInstance().getItem(id));
                waitFor(() -> DownloadManager.getInstance().getTask(id) == null);
                assertTrue(BookManager.isDataDownloaded(BookManager.getInstance().getItem(id)));
            }
        } finally {
            System.clearProperty(ServerHosts.SETTING);
            server.stop();
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds, each advancing the main looper 100 ms of simulated time and
        // sleeping 10 ms of real time for background threads. That is about 20 s simulated before
        // the timed-out assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        registerVideos();
        downloadBooks(app, 1, 2);
        // Billing starts on the Google store; tearDown disposes it and clears stored promotions,
        // both of which are shared between tests.
        BillingManager.init(app, StoreType.GoogleStore);
    }

    @After
    public void tearDown() {
        PromotionStore.getInstance().entries.clear();
        BillingManager.dispose();
    }

    private ActivityController<MovieActivity> start(String playInfo) {
        // Passes the playlist JSON in the playmovieinfo extra, which AlbumPanelTest also reads
        // from play intents, and runs setup.
        return Robolectric.buildActivity(MovieActivity.class,
                new Intent(app, MovieActivity.class).putExtra("playmovieinfo", playInfo)).setup();
    }

    private boolean playing(MovieActivity movie, String contentId) {
        // Playing means state Play, an existing player, and a data source of
        // cache/<contentId>/song.mp4 under the files dir.
        MediaPlayer player = movie.getPlayer().getMediaPlayer();
        return movie.getPlayState() == MovieActivity.PlayState.Play && player != null && shadowOf(player).getDataSource()
                .equals(DataSource.toDataSource(new File(app.getFilesDir(), "cache/" + contentId + "/song.mp4").getPath()));
    }

    @Test
    public void freshStartFadesTheScreenshotInThenPlaysAndHidesIt() throws Exception {
        MovieActivity movie = start(PLAY_ALL).get();
        View screenshot = movie.findViewById(R.id.iv_screenshot);

        // The screenshot becomes visible with an image first, then book 1 plays, then the
        // screenshot turns invisible.
        waitFor(() -> screenshot.getVisibility() == View.VISIBLE);
        assertNotNull(((android.widget.ImageView) screenshot).getDrawable());
        waitFor(() -> playing(movie, "1"));
        waitFor(() -> screenshot.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aMissingScreenshotStillPlaysAndNextMovesOn() throws Exception {
        // Deleting book 1's screenshot must not stop it from playing; playNext then moves to book
        // 2.
        assertTrue(new File(app.getFilesDir(), "cache/1/" + MovieActivity.SCREENSHOT_FILE).delete());
        MovieActivity movie = start(PLAY_ALL).get();
        waitFor(() -> playing(movie, "1"));
        assertTrue(movie.playNext());
        waitFor(() -> playing(movie, "2"));
    }

    @Test
    public void storedPromotionIsShownBeforeTheMovieAndItsButtonPlays() throws Exception {
        // A promotion entry for book 1 shows before playback, with no player yet and state
        // LoadScreenshot. Its play button hides the promotion and playback starts.
        PromotionStore.getInstance().entries.put(1, new PromotionData.Entry(1, "New songs every week"));
        MovieActivity movie = start(PLAY_ALL).get();
        View promotion = movie.findViewById(R.id.promotion);

        waitFor(() -> promotion.getVisibility() == View.VISIBLE);
        assertEquals("New songs every week", ((TextView) movie.findViewById(R.id.promotion_title)).getText().toString());
        assertNull(movie.getPlayer().getMediaPlayer());
        assertEquals(MovieActivity.PlayState.LoadScreenshot, movie.getPlayState());

        movie.findViewById(R.id.promotion_play).performClick();
        waitFor(() -> movie.getPlayState() == MovieActivity.PlayState.Play);
        assertEquals(View.GONE, promotion.getVisibility());
    }

    @Test
    public void previousAndNextMoveWithinTheListWithAToastAtEitherEnd() throws Exception {
        MovieActivity movie = start(PLAY_ALL).get();
        waitFor(() -> movie.getPlayState() == MovieActivity.PlayState.Play);

        // At index 0 playPrevious returns false and shows a toast; at the last item playNext does
        // the same, and playPrevious returns to book 1.
        assertFalse(movie.playPrevious());
        assertEquals("This is the first song.", ShadowToast.getTextOfLatestToast());
        movie.findViewById(R.id.btn_next).performClick();
        waitFor(() -> playing(movie, "2"));
        assertFalse(movie.playNext());
        assertEquals("This is the last song.", ShadowToast.getTextOfLatestToast());
        assertTrue(movie.playPrevious());
        waitFor(() -> playing(movie, "1"));
    }

    @Test
    public void playAllMovesOnAtCompletionAndClosesAfterTheLast() throws Exception {
        MovieActivity movie = start(PLAY_ALL).get();
        waitFor(() -> movie.getPlayState() == MovieActivity.PlayState.Play);

        // Completion of book 1 moves on to book 2, and completion of the last item finishes the
        // activity right away.
        shadowOf(movie.getPlayer().getMediaPlayer()).invokeCompletionListener();
        waitFor(() -> playing(movie, "2"));
        shadowOf(movie.getPlayer().getMediaPlayer()).invokeCompletionListener();
        assertTrue(movie.isFinishing());
    }

    @Test
    public void pauseKeepsThePositionAndARestoreSeeksBackWithoutTheScreenshot() throws Exception {
        ActivityController<MovieActivity> controller = start(PLAY_ALL);
        MovieActivity movie = controller.get();
        waitFor(() -> movie.getPlayState() == MovieActivity.PlayState.Play);
        // Runs 4000 ms of simulated playback; only 3000 is asserted, leaving slack for the start
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        int position = movie.getPlayer().getMediaPlayer().getCurrentPosition();
        assertTrue(position >= 3000);

        controller.pause();
        assertFalse(movie.getPlayer().getMediaPlayer().isPlaying());
        Bundle state = new Bundle();
        // Pause stops the player, and the saved state goes to a new activity's setup, which
        // resumes at or after the saved position with the screenshot already invisible.
        controller.saveInstanceState(state);
        controller.stop().destroy();

        MovieActivity restored = Robolectric.buildActivity(MovieActivity.class,
                new Intent(app, MovieActivity.class).putExtra("playmovieinfo", PLAY_ALL)).setup(state).get();
        waitFor(() -> restored.getPlayer().getMediaPlayer() != null && restored.getPlayer().getMediaPlayer().isPlaying());
        assertTrue(restored.getPlayer().getMediaPlayer().getCurrentPosition() >= position);
        assertEquals(View.INVISIBLE, restored.findViewById(R.id.iv_screenshot).getVisibility());
    }

    @Test
    public void adLayoutOnlyWhenTheFlagIsOnAndNothingIsPurchased() throws Exception {
        ViewGroup adFrame = start(PLAY_ALL).get().findViewById(R.id.ad_cpc);
        // The ad frame holds one child while nothing is bought and AppFlags.showAdOnMovie is on.
        assertEquals(1, adFrame.getChildCount());

        PurchaseRecord record = BillingManager.getInstance().getPurchaseRecord();
        record.setItemState("book_1", 1, PurchaseRecord.STATE_PURCHASED);
        // Owning book_1 removes the ad frame from the layout entirely.
        assertNull(start(PLAY_ALL).get().findViewById(R.id.ad_cpc));

        record.setItemState("book_1", 0, PurchaseRecord.STATE_NONE);
        // With the purchase reset, clearing the flag also removes the frame; the finally block
        // restores the static flag for other tests.
        AppFlags.showAdOnMovie = false;
        try {
            assertNull(start(PLAY_ALL).get().findViewById(R.id.ad_cpc));
        } finally {
            AppFlags.showAdOnMovie = true;
        }
    }

    @Test
    public void errorMinus38ShowsTheToast() throws Exception {
        MovieActivity movie = start(PLAY_ALL).get();
        waitFor(() -> movie.getPlayState() == MovieActivity.PlayState.Play);
        // Invoking the error listener with what -38 and extra 0 must show the can't-play toast.
        shadowOf(movie.getPlayer().getMediaPlayer()).invokeErrorListener(-38, 0);
        assertEquals("This song can't be played.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistMovesStopAtTheEndsAndSurviveSerialising() {
        // Tests Playlist on its own: previous at the start and next at the end return null, and
        // serialize keeps the current item and the play mode.
        Playlist playlist = new Playlist(PLAY_ALL);
        assertNull(playlist.previous());
        assertEquals("2", playlist.next().book.contentId);
        assertNull(playlist.next());
        Playlist copy = new Playlist(playlist.serialize());
        assertEquals(2, copy.getCurrent().id);
        assertEquals(Playlist.PlayMode.PlayAll, copy.getPlayMode());
    }
}
