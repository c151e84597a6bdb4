/*
 * Drives BillingManager with the Google store type against an in-process billing service bound
 * under the market's bind intent. The service stub records every request bundle. Market broadcasts
 * are sent to the app, the BillingService start they cause is run by hand, and purchase data is
 * signed with a key pair made for each test, whose public half is the license key. A purchase or
 * restore starts a GoogleStore activity that sends the first request. The test then checks the
 * purchased ids, the listener count, the toast, the activity's finishing and any confirmation
 * requests. Tear-down disconnects the service and disposes the manager so the next test binds
 * afresh.
 */
package kr.co.sysavan.ssiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import kr.co.sysavan.bodlebookiap.AppConstants;
import kr.co.sysavan.ssiap.googlemarket.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each request bundle the app sends to the market, in order, so index 0 is the first request.
     */
    private final List<Bundle> sent = new ArrayList<>();
    /**
     * Counts listener calls. A completed purchase or restore should call it exactly once.
     */
    private int restoredCalls = 0;
    /**
     * The public half becomes the license key and the private half signs broadcast data.
     */
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        // Every request gets response code 0 and a request id equal to the number of requests so
        // far. The first request therefore has id 1, which is the id the RESPONSE_CODE broadcasts
        // below refer to.
        IMarketBillingService.Stub market = new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBillingRequest(Bundle request) {
                sent.add(request);
                Bundle response = new Bundle();
                response.putInt("RESPONSE_CODE", 0);
                response.putLong("REQUEST_ID", sent.size());
                return response;
            }
        };
        // Binding an intent with this action and package connects the app to the stub above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // The Base64 form of the X.509-encoded public key. The forged-data test swaps this value
        // after init and the data is still rejected, so it is read when data is checked.
        IapConfig.licenseKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        BillingManager.init(app, StoreType.GoogleStore);
        // The listener only increments the counter, so tests can assert how often it ran.
        BillingManager.getInstance().setListener(() -> restoredCalls++);
    }

    @After
    public void tearDown() {
        // the market connection is the service's static state: each test binds its own market
        new BillingService().onServiceDisconnected(null);
        BillingManager.dispose();
    }

    private ActivityController<GoogleStore> openStore() {
        // purchase and refreshPurchases start the store activity. The test takes that intent and
        // checks its target is GoogleStore.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleStore.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume. Idling the main looper then lets the store's posted
        // work, such as the first market request, finish before assertions. The controller is
        // returned so tests can check isFinishing.
        ActivityController<GoogleStore> store = Robolectric.buildActivity(GoogleStore.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    /** The market's broadcast reaches the app as the system sends it; the service it starts runs. */
    private void deliver(Intent broadcast) {
        // Cleared first so the next started service can only be the one this broadcast causes.
        shadowOf(app).clearStartedServices();
        // Addressed to the app's own package, so only its receivers get it.
        app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must start BillingService. Robolectric does not run a started service by
        // itself, so the test creates it and delivers the command intent with startId 1.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(BillingService.class.getName(), command.getComponent().getClassName());
        Robolectric.buildService(BillingService.class, command).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs the exact UTF-8 bytes of the data with SHA1withRSA and sends the signature in Base64.
     * Any change to the data string after signing makes verification fail.
     */
    private Intent purchaseStateChanged(String orders) throws Exception {
        String data = "{\"nonce\":7,\"orders\":[" + orders + "]}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", data)
                .putExtra("inapp_signature", Base64.getEncoder().encodeToString(signature.sign()));
    }

    /**
     * Builds one order whose order id is "o-" plus the product id. purchaseState is passed as a
     * number, and the restore test drops orders with state 2.
     */
    private static String order(String notificationId, String productId, int state) {
        return "{\"notificationId\":\"" + notificationId + "\",\"orderId\":\"o-" + productId + "\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1700000000000,\"purchaseState\":" + state + ",\"developerPayload\":\"{}\"}";
    }

    @Test
    public void purchaseIsSentToTheMarketAndEndsWithTheSignedPurchaseState() throws Exception {
        // The developer payload sent to the market is built from the user id "u1", giving
        // {"uid":"u1"}.
        BillingManager.getInstance().purchase(new ProductItem("book_1", "u1", "Book", ProductType.SINGLE_PERMANENCY_ITEM));
        ActivityController<GoogleStore> store = openStore();

        assertEquals("REQUEST_PURCHASE", sent.get(0).getString("BILLING_REQUEST"));
        assertEquals("book_1", sent.get(0).getString("ITEM_ID"));
        assertEquals("{\"uid\":\"u1\"}", sent.get(0).getString("DEVELOPER_PAYLOAD"));

        // The market reports notification n1 as a purchase of book_1 in state 0.
        deliver(purchaseStateChanged(order("n1", "book_1", 0)));

        assertEquals(Set.of("book_1"), BillingManager.getInstance().getPurchasedIds());
        assertEquals(1, restoredCalls);
        assertEquals("Purchase complete.", ShadowToast.getTextOfLatestToast());
        assertTrue(store.get().isFinishing());
        // After recording the purchase, the app confirms the notification as its second request,
        // carrying the same notification id.
        assertEquals("CONFIRM_NOTIFICATIONS", sent.get(1).getString("BILLING_REQUEST"));
        assertEquals("n1", sent.get(1).getStringArray("NOTIFY_IDS")[0]);
    }

    @Test
    public void inAppNotifyAsksTheMarketForThatNotificationsPurchase() {
        // No purchase is running here: an IN_APP_NOTIFY alone makes the app request purchase
        // information for that notification id.
        deliver(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));

        assertEquals("GET_PURCHASE_INFORMATION", sent.get(0).getString("BILLING_REQUEST"));
        assertEquals("n1", sent.get(0).getStringArray("NOTIFY_IDS")[0]);
    }

    @Test
    public void unsupportedTypeFailsWithoutContactingTheMarket() {
        // A period item is refused before any market request. The store shows the failure,
        // finishes, and the request type is reset to None.
        BillingManager.getInstance().purchase(new ProductItem("pass_1", "u1", "Pass", ProductType.PERIOD_ITEM));
        ActivityController<GoogleStore> store = openStore();

        assertTrue(sent.isEmpty());
        assertEquals("The store request failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(store.get().isFinishing());
        assertEquals(RequestType.None, BillingManager.getInstance().getRequestType());
    }

    @Test
    public void canceledResponseCodeEndsThePurchase() {
        BillingManager.getInstance().purchase(new ProductItem("book_1", "u1", "Book", ProductType.SINGLE_PERMANENCY_ITEM));
        ActivityController<GoogleStore> store = openStore();

        // Request id 1 is the purchase request, and response code 1 ends it as canceled without
        // calling the listener.
        deliver(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 1L).putExtra("response_code", 1));

        assertEquals("The purchase was canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(store.get().isFinishing());
        assertEquals(0, restoredCalls);
    }

    @Test
    public void restoreRecordsEveryPurchasedOrderAndDropsRefundedOnes() throws Exception {
        BillingManager.getInstance().refreshPurchases();
        openStore();
        assertEquals("RESTORE_TRANSACTIONS", sent.get(0).getString("BILLING_REQUEST"));

        // Three orders arrive, and the third has state 2.
        deliver(purchaseStateChanged(order("n1", "book_1", 0) + "," + order("n2", "book_2", 0) + "," + order("n3", "book_3", 2)));
        // The RESPONSE_CODE for the restore request arrives after the purchase states. It
        // completes the restore, leaving only the state-0 ids, and calls the listener once.
        deliver(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 1L).putExtra("response_code", 0));

        assertEquals(Set.of("book_1", "book_2"), BillingManager.getInstance().getPurchasedIds());
        assertEquals(1, restoredCalls);
        assertEquals("Your purchases were restored.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataNotSignedWithTheLicenseKeyIsIgnored() throws Exception {
        // Signed with this test's key, and the license key is then replaced by an unrelated public
        // key, so the signature cannot match.
        Intent forged = purchaseStateChanged(order("n1", "book_1", 0));
        IapConfig.licenseKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());

        deliver(forged);
        IapConfig.licenseKey = AppConstants.APP_KEY; // the app's own setting: not a public key at all
        deliver(forged);

        // Neither delivery records an id, sends a confirmation, or shows a toast.
        assertTrue(BillingManager.getInstance().getPurchasedIds().isEmpty());
        assertTrue(sent.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }
}
