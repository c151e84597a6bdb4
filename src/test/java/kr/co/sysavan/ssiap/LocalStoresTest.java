/*
 * Runs BillingManager against the OZ and SKT stores through their store activities. open
 * initialises the manager for one store type, runs a request, and builds the activity that request
 * started. LguIAPLib.grant and IAPActivity.grant make each store library hold an item. The network
 * state, the product type and a local HTTP server for the SKT stats post shape the other cases.
 * Tear-down revokes every grant, resets the product type and the server host property, and
 * disposes the manager so tests do not see each other's state.
 */
package kr.co.sysavan.ssiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.feelingk.iap.IAPActivity;
import com.feelingk.lguiab.LguIAPLib;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kr.co.sysavan.common.ServerHosts;
import kr.co.sysavan.common.ServerRequest;
import kr.co.sysavan.ssiap.record.PurchaseRecord;
import kr.co.sysavan.ssiap.record.SktPurchaseRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every open call in a test, so it totals listener calls across re-initialisations.
     */
    private int restoredCalls = 0;

    /**
     * Each call initialises the manager again for the given store and registers the counting
     * listener before the request runs. The request must start an activity of class screen. After
     * setup, idling the main looper lets the store's answer arrive before the caller asserts.
     */
    private <T extends Activity> T open(StoreType type, Class<T> screen, Runnable request) {
        BillingManager.init(app, type);
        BillingManager.getInstance().setListener(() -> restoredCalls++);
        request.run();
        Intent started = shadowOf(app).getNextStartedActivity();
        T store = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }


    /**
     * A negative type leaves no active network. Any other value is a connected network of that
     * ConnectivityManager type.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The user id is "u-" plus the item id. The SKT test looks for "u-book_1" in the stats post.
     */
    private static ProductItem book(String id) {
        return new ProductItem(id, "u-" + id, id, ProductType.SINGLE_PERMANENCY_ITEM);
    }

    @After
    public void tearDown() {
        LguIAPLib.revokeAll();
        IAPActivity.revokeAll();
        // One test switches the product type to PERIOD_ITEM, so it is put back here.
        IapConfig.productType = IapConfig.DEFAULT_PRODUCT_TYPE;
        System.clearProperty(ServerHosts.SETTING);
        BillingManager.dispose();
    }

    @Test
    public void ozStorePurchaseIsUnpaidUnlessTheStoreHoldsTheItem() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Nothing has been granted yet, so even with Wi-Fi the purchase ends as canceled.
        OZStore store = open(StoreType.OZStore, OZStore.class, () -> BillingManager.getInstance().purchase(book("book_1")));
        assertEquals("The purchase was canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(store.isFinishing());

        // After the grant, the same purchase completes, records book_1 and calls the listener
        // once.
        LguIAPLib.grant("book_1");
        open(StoreType.OZStore, OZStore.class, () -> BillingManager.getInstance().purchase(book("book_1")));
        assertEquals("Purchase complete.", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("book_1"), BillingManager.getInstance().getPurchasedIds());
        assertEquals(1, restoredCalls);
    }

    @Test
    public void ozStoreRestoreAndQueryRecordWhatTheStoreHolds() {
        // A mobile network also reaches the store.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        LguIAPLib.grant("book_1");
        LguIAPLib.grant("book_2");
        open(StoreType.OZStore, OZStore.class, () -> BillingManager.getInstance().refreshPurchases());
        assertEquals(Set.of("book_1", "book_2"), BillingManager.getInstance().getPurchasedIds());
        assertEquals("Your purchases were restored.", ShadowToast.getTextOfLatestToast());

        // The store remembers the requested id even though book_3 is not held, and reports that
        // nothing was found.
        open(StoreType.OZStore, OZStore.class, () -> BillingManager.getInstance().queryProduct("book_3"));
        assertEquals("book_3", OZStore.storeState.requestedItemId);
        assertEquals("No purchased items were found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ozStoreOfflineEndsWithTimeout() {
        // With no active network the store ends with the unreachable message, even for a granted
        // item.
        setNetwork(-1);
        LguIAPLib.grant("book_1");
        OZStore store = open(StoreType.OZStore, OZStore.class, () -> BillingManager.getInstance().purchase(book("book_1")));
        assertEquals("The store could not be reached. Check the network.", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingManager.getInstance().getPurchasedIds().isEmpty());
        assertTrue(store.isFinishing());
    }

    @Test
    public void sktStoreUnpaidPurchaseIsCanceledAndLoggedToTheStatsServer() throws Exception {
        // Port 0 lets the server take any free port. Setting the host property to its URL makes
        // the app's requests reach it.
        ReplacementServer server = new ReplacementServer(0, java.nio.file.Paths.get("stubs/server/data")).start();
        try {
            System.setProperty(ServerHosts.SETTING, server.url());
            ServerRequest.getInstance().setUrl("http://stats.example/q.php");
            SKTStore store = open(StoreType.SKTStore, SKTStore.class, () -> BillingManager.getInstance().purchase(book("book_1")));

            assertEquals("The purchase was canceled.", ShadowToast.getTextOfLatestToast());
            assertTrue(store.isFinishing());
            // The transaction id ends with an underscore and the item id.
            assertTrue(BillingManager.getInstance().getCurrentItem().tid.endsWith("_book_1"));
            // The post is awaited by polling rather than checked at once, and it must carry the
            // "lb_btn" marker and the buyer's user id.
            List<String> logs = waitForPosts(server, "stats.example/q.php");
            assertTrue(logs.get(0), logs.get(0).contains("lb_btn") && logs.get(0).contains("u-book_1"));
        } finally {
            server.stop();
        }
    }

    /**
     * Checks every 50 ms for up to 10 seconds and returns whatever has been posted under the key,
     * which is an empty list if nothing came.
     */
    private static List<String> waitForPosts(ReplacementServer server, String key) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (server.posted(key).isEmpty() && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        return server.posted(key);
    }

    @Test
    public void sktStoreWholeQueryRestoresItemsAndFetchesAuthInfoOfPeriodItems() {
        // book_1 is granted under the default product type. The type then changes to PERIOD_ITEM
        // before pass_1 is granted, so pass_1 is the period item whose auth info is expected.
        IAPActivity.grant("book_1", "20301231235959");
        IapConfig.productType = ProductType.PERIOD_ITEM;
        IAPActivity.grant("pass_1", "20301231235959");
        open(StoreType.SKTStore, SKTStore.class, () -> BillingManager.getInstance().refreshPurchases());

        // For the SKT store the manager's purchase record is an SktPurchaseRecord.
        SktPurchaseRecord record = (SktPurchaseRecord) BillingManager.getInstance().getPurchaseRecord();
        assertEquals(SktPurchaseRecord.STATE_RESTORED, record.getItemState("pass_1"));
        // The tstore table holds pass_1's auth info, equal to its item id here, and a positive
        // expiry value.
        try (Cursor c = record.getReadableDatabase().rawQuery("SELECT auth_info, expires FROM tstore WHERE item_id = ?", new String[] {"pass_1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("pass_1", c.getString(0));
            assertTrue(c.getLong(1) > 0);
        }
        assertEquals(SktPurchaseRecord.STATE_RESTORED, record.getItemState("book_1"));
    }

    @Test
    public void sktStoreErrorCodesMapToResults() {
        // Each row holds two codes and the toast expected after them. Code 1000 gives the
        // maintenance message with 11 but the generic failure with 9, so both codes decide the
        // message.
        String[][] cases = {
            {"2007", "0", "No purchased items were found."},
            {"2008", "11", "The store could not be reached. Check the network."},
            {"1000", "11", "The store is under maintenance. Try again later."},
            {"1000", "9", "The store request failed."},
        };
        // One store activity serves every row.
        SKTStore store = open(StoreType.SKTStore, SKTStore.class, () -> BillingManager.getInstance().refreshPurchases());
        for (String[] c : cases) {
            // a new request, answered by the error before the library's own answer
            store.queryProducts("pass_1");
            store.a(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
            shadowOf(Looper.getMainLooper()).idle();
            // The assertion message names the two codes, so a failure shows which row broke.
            assertEquals(c[0] + "-" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sktStoreEmptyWholeQueryReportsNoPurchasedItem() {
        // With nothing granted, a whole query reports no purchased items and leaves book_1 in the
        // none state.
        open(StoreType.SKTStore, SKTStore.class, () -> BillingManager.getInstance().refreshPurchases());
        assertEquals("No purchased items were found.", ShadowToast.getTextOfLatestToast());
        assertEquals(PurchaseRecord.STATE_NONE, BillingManager.getInstance().getPurchaseRecord().getItemState("book_1"));
    }
}
