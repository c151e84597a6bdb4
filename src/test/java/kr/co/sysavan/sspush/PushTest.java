/*
 * Drives the push module end to end under Robolectric. Before each test, setUp starts a
 * ReplacementServer on a free port, points ServerHosts at it, initializes PushManager with a probe
 * activity and registers a sender. The tests then deliver the C2DM broadcasts that the push
 * service would send. They check the REGISTER service intent, the form body posted to the push
 * server, the notification and wake lock a message creates, and the callback path that replaces
 * notifications. tearDown clears the callback and the server setting so that neither carries into
 * the next test.
 */
package kr.co.sysavan.sspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.co.sysavan.common.ServerHosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The key under which ReplacementServer stores posts: host then path, with no scheme.
     */
    private static final String PUSH_SERVER = "push.example/c2dm.php";
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which url() then reports.
        server = new ReplacementServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ServerHosts.SETTING, server.url());
        PushManager.initialize(app, PushActivityProbe.class.getName());
        // Registering here means every test starts after the REGISTER service intent was started;
        // registerAsksThePushServiceForAnId reads that intent.
        PushManager.register(app, "contact@mail.example", "Bodle Book");
    }

    @After
    public void tearDown() {
        PushHelper.setCallback(null);
        System.clearProperty(ServerHosts.SETTING);
        server.stop();
    }

    /** Stands for the app screen a notification opens. */
    public static class PushActivityProbe extends android.app.Activity {
    }

    /**
     * sendBroadcast only queues the delivery; idling the main looper runs the receiver before the
     * test asserts anything.
     */
    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The registration post arrives off the test thread, so this polls every 50 ms for up to 10 s.
     * If nothing arrives by then, get(0) throws IndexOutOfBoundsException, and the test fails
     * instead of hanging.
     */
    private String registration() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (server.posted(PUSH_SERVER).isEmpty() && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        return server.posted(PUSH_SERVER).get(0);
    }

    @Test
    public void registerAsksThePushServiceForAnId() {
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("contact@mail.example", register.getStringExtra("sender"));
    }

    @Test
    public void registrationIdRegistersTheDeviceActive() throws Exception {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "token-1"));

        String body = registration();
        assertTrue(body, body.contains("devicetoken=token-1"));
        assertTrue(body, body.contains("status=active"));
        // The app name is form-encoded, so its space arrives as '+'.
        assertTrue(body, body.contains("appname=Bodle+Book"));
        // A device uid is sent, never an empty value.
        assertFalse(body, body.contains("deviceuid=&"));
    }

    @Test
    public void unregisteredOrErrorRegistersAnEmptyTokenEvenWithAnId() throws Exception {
        // An error extra outweighs the registration id. The device is registered with an empty
        // token and status uninstalled, and the stored device_token is cleared.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "token-1").putExtra("error", "SERVICE_NOT_AVAILABLE"));

        String body = registration();
        // The empty token may sit in the middle of the body or at its end, so both forms pass.
        assertTrue(body, body.contains("devicetoken=&") || body.endsWith("devicetoken="));
        assertTrue(body, body.contains("status=uninstalled"));
        assertEquals("", PushHelper.getPreference(app, "device_token"));
    }

    @Test
    public void receivedMessageIsANotificationThatOpensTheReceiverScreen() {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "New book!"));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New book!", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification's pending intent opens the activity class given to
        // PushManager.initialize and carries the message as push_msg.
        assertEquals(PushActivityProbe.class.getName(), opens.getComponent().getClassName());
        assertEquals("New book!", opens.getStringExtra("push_msg"));

        // wake_on defaults to on: the screen is woken, and the lock released 5 s later
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertTrue(lock.isHeld());
        // idleFor moves the looper clock 5 seconds forward, which runs the delayed release of the
        // lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(lock.isHeld());
    }

    @Test
    public void eachNotificationOpensTheAppWithItsOwnMessage() throws InterruptedException {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Ep. 12 is out"));
        // The pause puts the two deliveries at different clock times. The loop below then shows
        // that each notification's intent kept its own message.
        Thread.sleep(5); // a later push, a later clock
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Sale: 3 songs for 1"));

        List<String> opened = new ArrayList<>();
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("push_msg"));
        }
        assertTrue(opened.toString(), opened.containsAll(List.of("Ep. 12 is out", "Sale: 3 songs for 1")));
    }

    @Test
    public void receivedMessageGoesToTheRunningAppScreen() {
        List<String> shown = new ArrayList<>();
        // While a callback is set, the message goes to onMessage and no notification is posted;
        // with wake_on false, no wake lock is taken either.
        PushHelper.setCallback(new PushHelper.Callback() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public void onMessage(String message) {
                shown.add(message);
            }
        });

        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Hello").putExtra("wake_on", false));

        assertEquals(List.of("Hello"), shown);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void retryAsksForTheRegistrationAgain() {
        // Clearing the services started by setUp's register makes the next started service the one
        // caused by the RETRY broadcast.
        shadowOf(app).clearStartedServices();
        deliver(new Intent("com.google.android.c2dm.intent.RETRY"));
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void pushActivityShowsItsLayout() {
        // setup() takes the activity through create, start and resume. The second child of the
        // content view's root layout is a TextView showing Bodle Book.
        SSPushActivity activity = Robolectric.buildActivity(SSPushActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Bodle Book", ((TextView) layout.getChildAt(1)).getText().toString());
    }
}
