/*
 * Runs MainView under a landscape 960 by 540 configuration against a local stub server, once a
 * version check has finished. The tests cover the opening album tab with its dialogs and static
 * fox, the FoxHelper animation, tab and title button actions, the album badge and the purchase
 * hint. They also cover offline and store-unavailable notices, the notice's market link, the
 * banner, the double back press, push messages and buying through the store tab. open builds a
 * fresh activity on every call, so a test can open the screen twice.
 */
package kr.co.sysavan.bodlebookiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.bodlebookiap.animation.FoxHelper;
import kr.co.sysavan.bodlebookiap.widget.TabRowView;
import kr.co.sysavan.common.ServerHosts;
import kr.co.sysavan.common.VersionChecker;
import kr.co.sysavan.ssiap.BillingManager;
import kr.co.sysavan.ssiap.PurchaseResult;
import kr.co.sysavan.ssiap.StoreType;
import kr.co.sysavan.ssiap.record.PurchaseRecord;
import kr.co.sysavan.sspush.PushHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private ActivityController<MainView> controller;
    private MainView main;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(0, Paths.get("stubs/server/data")).start();
        // The server url goes into the ServerHosts.SETTING property, which tearDown clears.
        System.setProperty(ServerHosts.SETTING, server.url());
        // the cover's version check, as the app runs it before the main screen
        VersionChecker checker = VersionChecker.getInstance();
        checker.init(app);
        // Points the checker at the stub's version path with force update off; the finish listener
        // sets done.
        checker.setServer("http://cms.example/version", AppConstants.APP_NAME, AppConstants.APP_KEY);
        checker.setForceUpdate(false);
        // Uses a one-element array so the lambda can set the flag.
        boolean[] done = {false};
        checker.setFinishListener(() -> done[0] = true);
        checker.execute();
        // Polls up to 200 times, idling the main looper 50 ms of simulated time and sleeping 10 ms
        // of real time for background work; the assertion fails if the check never finished.
        for (int i = 0; i < 200 && !done[0]; i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerHosts.SETTING);
        server.stop();
        // The offline test clears this static flag, so it is restored for later tests.
        AppFlags.showOfflineNotice = true;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainView open() {
        // setup moves the activity through create, start and resume; the assertion checks that it
        // did not finish itself while starting.
        controller = Robolectric.buildActivity(MainView.class).setup();
        main = controller.get();
        assertFalse(main.isFinishing());
        return main;
    }

    /**
     * Collects the title of every dialog shown so far, with null for an untitled one; each dialog
     * must be an AlertDialog.
     */
    private List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
            titles.add(title == null ? null : title.toString());
        }
        return titles;
    }

    private ViewGroup container() {
        return main.findViewById(R.id.panel_container);
    }

    @Test
    public void opensOnTheAlbumTabWithTheLicenceWarningNoticeAndStaticFox() {
        open();
        assertEquals(MainTab.MyAlbum, main.currentTab);
        assertTrue(container().getChildAt(0) instanceof RecyclerView);
        assertEquals(View.GONE, main.findViewById(R.id.left_button).getVisibility());
        // Both the licence dialog and the weekly notice are shown on opening, and the fox view has
        // a background that is not an AnimationDrawable.
        assertTrue(dialogTitles().contains("This copy of the app is not licensed."));
        assertTrue(dialogTitles().contains("New picture books every week!"));
        assertFalse(main.findViewById(R.id.fox_view).getBackground() instanceof AnimationDrawable);
        assertNotNull(main.findViewById(R.id.fox_view).getBackground());
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void foxHelperAnimatesTheFramesWhenConstructed() {
        // FoxHelper on its own view: after attach and start the background is a running four-frame
        // AnimationDrawable, and stop halts it.
        View fox = new View(app);
        FoxHelper helper = new FoxHelper(app);
        helper.attach(fox);
        helper.start();
        AnimationDrawable animation = (AnimationDrawable) fox.getBackground();
        assertEquals(4, animation.getNumberOfFrames());
        assertTrue(animation.isRunning());
        helper.stop();
        assertFalse(animation.isRunning());
    }

    @Test
    public void tabsSwitchBetweenAlbumAndStoreAndTheTitleAndNavButtonsAct() {
        open();
        // The store tab puts a LinearLayout in the panel container, whereas the album tab shows a
        // RecyclerView.
        main.findViewById(R.id.store_tab).performClick();
        assertEquals(MainTab.Store, main.currentTab);
        assertTrue(container().getChildAt(0) instanceof LinearLayout);
        main.findViewById(R.id.album_tab).performClick();
        assertEquals(MainTab.MyAlbum, main.currentTab);

        // Tapping the title starts an animation on it, and the right button opens AboutView.
        main.findViewById(R.id.title_image).performClick();
        assertNotNull(main.findViewById(R.id.title_image).getAnimation());
        main.findViewById(R.id.right_button).performClick();
        assertEquals(AboutView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumBadgeShowsTheStoredCountAndHidingResetsIt() {
        open();
        // The badge shows the stored album_add_cnt float as an integer string, so 3f becomes "3".
        // Hiding the badge writes 0, which is why the 9f default is not returned.
        BackgroundHelper.putFloat("album_add_cnt", 3f);
        main.updateAlbumBadge(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge_layout).getVisibility());
        assertEquals("3", ((TextView) main.findViewById(R.id.badge_count)).getText().toString());
        main.updateAlbumBadge(false);
        assertEquals(View.GONE, main.findViewById(R.id.badge_layout).getVisibility());
        assertEquals(0f, BackgroundHelper.getFloat("album_add_cnt", 9f), 0f);
    }

    @Test
    public void hintShowsUntilTappedWhileSomethingIsLeftToBuy() {
        open();
        View hint = main.findViewById(R.id.hint_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // After 600 ms of idling, a tap hides the hint and records the dismissal in
        // PurchaseManager, so a second open starts with the hint gone.
        idle(600);
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(PurchaseManager.getInstance().isHintDismissed());
        assertEquals(View.GONE, open().findViewById(R.id.hint_view).getVisibility());
    }

    @Test
    public void offlineShowsTheNetworkWarningOnce() {
        // A null active network counts as offline; the warning dialog shows and the static flag
        // drops to false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        assertTrue(dialogTitles().contains("No network. Downloads and the store need a connection."));
        assertFalse(AppFlags.showOfflineNotice);
    }

    @Test
    public void noticeConfirmOpensTheStorePage() {
        open();
        // Picks the notice among the shown dialogs by its title; its positive button starts a
        // market URI for the app's package.
        AlertDialog notice = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> "New picture books every week!".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().get();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=kr.co.sysavan.bodlebookiap", market.getDataString());
    }

    @Test
    public void unavailableStoreShowsTheToastAndClosesTheStoreTab() {
        // Billing with StoreType.Undefined makes the store unusable, and after 1600 ms of
        // simulated time the store tab is disabled.
        BillingManager.init(app, StoreType.Undefined);
        open();
        assertEquals("The store can't be used on this device.", ShadowToast.getTextOfLatestToast());
        idle(1600);
        assertFalse(main.findViewById(R.id.store_tab).isEnabled());
    }

    @Test
    public void bannerHidesOnFocusLossAndBackTwiceEndsTheApp() {
        open();
        // Losing window focus hides the banner.
        main.onWindowFocusChanged(false);
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());

        // The first back press only shows a toast; the second finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to close the app.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushMessageWhileRunningIsShownOnTheScreen() {
        open();
        // After 10 ms of idling, the latest dialog carries the pushed message.
        PushHelper.showMessage(app, "New book!");
        idle(10);
        assertEquals("New book!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void storeTabListsProductsBuysThroughTheStoreAndShowsRestoredOnes() {
        open();
        // The posted TabSwitchEvent switches to the store and starts the GoogleStore activity;
        // after onStoreFinished the container holds the product list.
        EventBus.getDefault().post(new TabRowView.TabSwitchEvent()); // the album's add songs
        assertEquals(MainTab.Store, main.currentTab);
        assertEquals("kr.co.sysavan.ssiap.GoogleStore", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BillingManager.getInstance().onStoreFinished();

        LinearLayout products = (LinearLayout) container().getChildAt(0);
        // There are two product rows, and in each the buy button is the second child.
        assertEquals(2, products.getChildCount());
        Button buy = (Button) ((ViewGroup) products.getChildAt(0)).getChildAt(1);
        assertEquals("Buy", buy.getText().toString());
        buy.performClick();
        assertEquals("kr.co.sysavan.ssiap.GoogleStore", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Recording book_pack_1 as purchased and notifying success changes the list, so the
        // container is read again to find a disabled Owned button.
        BillingManager.getInstance().getPurchaseRecord().setItemState("book_pack_1", 1, PurchaseRecord.STATE_PURCHASED);
        BillingManager.getInstance().notifyResult(PurchaseResult.SUCCESS, "");
        Button owned = (Button) ((ViewGroup) ((LinearLayout) container().getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals("Owned", owned.getText().toString());
        assertFalse(owned.isEnabled());
    }
}
