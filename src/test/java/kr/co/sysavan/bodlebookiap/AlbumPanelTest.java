/*
 * Exercises AlbumPanel inside a bare TransitionActivity against a local stub server. It covers the
 * panel's RecyclerView rows, play intents sent to MovieActivity, downloading and cancelling books,
 * the mobile network confirmation, edit mode with AlbumSelection, store tab events and the share
 * chooser. Each test starts with books 1 and 2 copied into the files cache and books 3 and 4
 * absent. The test object is subscribed on the default EventBus, so tab-switch and album-done
 * events land in events in posting order.
 */
package kr.co.sysavan.bodlebookiap;

import static kr.co.sysavan.bodlebookiap.MovieActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.bodlebookiap.album.AlbumSelection;
import kr.co.sysavan.bodlebookiap.panel.AlbumPanel;
import kr.co.sysavan.bodlebookiap.widget.ItemsRowView;
import kr.co.sysavan.bodlebookiap.widget.TabRowView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.AlbumItemView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.MusicItemView;
import kr.co.sysavan.bodlebookiap.widget.myalbum.PlaylistItemView;
import kr.co.sysavan.common.ServerHosts;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2000dp-mdpi")
public class AlbumPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the two subscribers below in posting order; tests read it by index.
     */
    private final List<Object> events = new ArrayList<>();
    private ReplacementServer server;
    private TransitionActivity activity;
    private RecyclerView list;

    @Subscribe
    public void onEvent(TabRowView.TabSwitchEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(AlbumNavigator.AlbumDoneEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; its url goes into the ServerHosts.SETTING
        // system property, which tearDown clears.
        server = new ReplacementServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ServerHosts.SETTING, server.url());
        // Tests start on Wi-Fi; the mobile network test switches to TYPE_MOBILE to reach the
        // confirmation dialog.
        network(ConnectivityManager.TYPE_WIFI);
        // books 1 and 2 are downloaded, 3 and 4 are not
        for (int id = 1; id <= 2; id++) {
            // Copies the stub song.mp4 to cache/<id>/song.mp4 under the files dir, the path the
            // tests treat as a downloaded book.
            File data = new File(app.getFilesDir(), "cache/" + id + "/song.mp4");
            data.getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/server/data/content.example/" + id + "/song.mp4"), data.toPath());
        }
        // setup runs the activity through create, start and resume before showAlbum replaces its
        // content.
        activity = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        showAlbum();
        // Registered only after showAlbum, so events posted while the panel is built are not
        // recorded.
        EventBus.getDefault().register(this);
    }

    /**
     * Each call puts a fresh FrameLayout in the activity, builds and refreshes a new panel in it,
     * and takes the container's first child as the list. Idling the main looper runs queued work
     * before rows are read.
     */
    private void showAlbum() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AlbumPanel panel = new AlbumPanel(app, container, activity);
        panel.refresh();
        list = (RecyclerView) container.getChildAt(0);
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Edit mode is a shared setting, so it is switched off for the next test along with
        // undoing setUp's property and server.
        AppSettings.getInstance().setEditMode(false);
        System.clearProperty(ServerHosts.SETTING);
        server.stop();
    }

    private void network(int type) {
        // Replaces the active network with a connected one of the given type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ItemsRowView row(int index) {
        return (ItemsRowView) list.getChildAt(index);
    }

    /** The album item views of the selected books, in row order after the share row. */
    private AlbumItemView book(int id) {
        // The share item occupies index 0 of row 1, so book id n sits at child index n.
        return (AlbumItemView) row(1).getChildAt(id);
    }

    private JSONObject playInfo() throws Exception {
        // Takes the next started activity, checks that it targets MovieActivity and parses its
        // playmovieinfo extra as JSON.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), started.getComponent().getClassName());
        return new JSONObject(started.getStringExtra("playmovieinfo"));
    }

    @Test
    public void rowsShowButtonsIllustrationShareRowAndSelectedItemsWithPadding() {
        // Three adapter items back the three rows read below.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(row(0).getChildAt(0) instanceof MusicItemView);
        assertTrue(row(0).getChildAt(1) instanceof PlaylistItemView);
        assertTrue(row(0).getChildAt(3) instanceof ClickChangeImageView);
        assertEquals(4, row(0).getChildCount());
        // Row 1 holds the share item plus the four books.
        assertEquals(5, row(1).getChildCount());
        // Downloaded books 1 and 2 report state 0, and book 3, which is not downloaded, reports 4.
        assertEquals(0, book(1).getState());
        assertEquals(0, book(2).getState());
        assertEquals(4, book(3).getState());
        assertEquals(5, ((AlbumItemView) row(2).getChildAt(0)).getState());
    }

    @Test
    public void playAllOpensTheMovieWithTheSelectedBooksThatCanPlay() throws Exception {
        // The first button plays all, and only books 1 and 2 can play, so the items array has two
        // entries with book 2 second.
        row(0).getChildAt(0).performClick();
        idle();
        JSONObject info = playInfo();
        assertEquals("PlayAll", info.getString("mode"));
        assertEquals(2, info.getJSONArray("items").length());
        assertEquals("2", info.getJSONArray("items").getJSONObject(1).getString("contentId"));
    }

    @Test
    public void tapOnADownloadedItemPlaysIt() throws Exception {
        // A tap on downloaded book 2 sends PlaySingle with that book's id.
        book(2).performClick();
        idle();
        JSONObject info = playInfo();
        assertEquals("PlaySingle", info.getString("mode"));
        assertEquals(2, info.getJSONArray("items").getJSONObject(0).getInt("id"));
    }

    @Test
    public void tapOnAnItemNotDownloadedDownloadsItAndASecondTapCancels() throws Exception {
        // A tap on book 3 moves it to state 3 and shows a toast. waitFor then polls until the book
        // is back at state 0 with song.mp4 and s.jpg in its cache folder.
        book(3).performClick();
        assertEquals(3, book(3).getState());
        assertEquals("Downloading the book.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> book(3).getState() == 0);
        assertTrue(new File(app.getFilesDir(), "cache/3/song.mp4").isFile());
        assertTrue(new File(app.getFilesDir(), "cache/3/s.jpg").isFile());

        // Two quick taps on book 4 start and then stop the download, leaving state 4 and no
        // current download in DownloadManager.
        book(4).performClick();
        book(4).performClick();
        assertEquals(4, book(4).getState());
        assertEquals("The download was stopped.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, DownloadManager.getInstance().getCurrent());
    }

    @Test
    public void onAMobileNetworkTheDownloadWaitsForConfirmation() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network the tap opens a dialog and the book stays at state 4 until the
        // positive button is pressed; the state then changes and finally reaches 0.
        book(4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(4, book(4).getState());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> book(4).getState() != 4);
        waitFor(() -> book(4).getState() == 0);
    }

    @Test
    public void editModeTogglesSelectionAndDoneSavesIt() {
        // A long click on the second button enters edit mode and relabels that button Done.
        assertTrue(row(0).getChildAt(1).performLongClick());
        idle();
        assertTrue(AppSettings.getInstance().isEditMode());
        assertEquals("Done", ((PlaylistItemView) row(0).getChildAt(1)).getText().toString());

        // In edit mode a tap on book 1 gives state 2 and deselects it rather than playing it.
        book(1).performClick();
        assertEquals(2, book(1).getState());
        assertFalse(AlbumSelection.isSelected(1));
        row(0).getChildAt(0).performClick(); // select all
        assertTrue(AlbumSelection.isAllSelected(List.of(1, 2, 3, 4)));
        row(0).getChildAt(0).performClick(); // clear
        assertTrue(AlbumSelection.getSelectedIds().isEmpty());

        row(0).getChildAt(1).performClick(); // done: an empty selection becomes all
        assertFalse(AppSettings.getInstance().isEditMode());
        // Reloading reads the saved selection back, showing that Done stored all four ids; the
        // album-done event is the first recorded.
        AlbumSelection.load();
        assertEquals(List.of(1, 2, 3, 4), AlbumSelection.getSelectedIds());
        assertTrue(events.get(0) instanceof AlbumNavigator.AlbumDoneEvent);
    }

    @Test
    public void addSongsAndDoneOutsideEditModeOpenTheStoreTab() {
        assertTrue(row(0).getChildAt(2).isEnabled()); // products are left to buy
        // Outside edit mode, add songs and the second button each post one TabSwitchEvent.
        row(0).getChildAt(2).performClick();
        row(0).getChildAt(1).performClick();
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof TabRowView.TabSwitchEvent);
        assertTrue(events.get(1) instanceof TabRowView.TabSwitchEvent);
    }

    @Test
    public void addSongsIsLockedOnceEveryProductIsOwned() {
        // Marking every product purchased and rebuilding the panel disables add songs. The finally
        // block resets the flags because PurchaseManager's product list is shared with later
        // tests.
        List<Product> products = PurchaseManager.getInstance().getProducts();
        products.forEach(product -> product.purchased = true);
        try {
            showAlbum();
            assertFalse(row(0).getChildAt(2).isEnabled());
        } finally {
            products.forEach(product -> product.purchased = false);
        }
    }

    @Test
    public void shareRowOpensTheShareChooser() {
        ((View) row(1).getChildAt(0)).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to The Little Red Hen with me!", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
