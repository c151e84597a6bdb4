/*
 * Exercises the sign-in manager against the replacement server. It covers browser login through
 * the management activity, token reuse and refresh, applying a token answer, sign-out with
 * revocation, logout, geo-IP caching, taking up a token shared by another app, and the coroutine
 * extensions. setUp publishes the server URL and registers a fake browser so the auth flow has an
 * activity to open. It also clears the manager's static instance by reflection, so each test
 * starts with a new singleton and freshly loaded config. await and suspend turn asynchronous calls
 * into values: they store the callback or continuation result and pump the main looper until it
 * arrives.
 */
package kr.co.sysavan.pinkfongid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kr.co.sysavan.common.ServerHosts;
import kr.co.sysavan.pinkfongid.membership.util.PinkfongIdExtensionsKt;

import net.openid.appauth.TokenResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    /**
     * Request code for the login call; the test checks only the result code the management screen
     * sets.
     */
    private static final int REQUEST_LOGIN = 42;
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private AuthManager auth;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ServerHosts.SETTING, server.url());
        installBrowser();
        // Nulling the private static field makes getInstance build a new manager, so login state
        // held in memory by an earlier test does not carry over.
        java.lang.reflect.Field instance = AuthManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        auth = AuthManager.getInstance(app);
        auth.setConfig(AuthConfig.load(app));
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerHosts.SETTING);
        server.stop();
    }

    /**
     * Registers one package with one activity whose filter takes VIEW intents for http and https
     * with the BROWSABLE and DEFAULT categories, so the authorization request resolves to it.
     * login later checks that the browser intent targets this package.
     */
    private void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName activity = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * Idles the main looper every 20 ms of real time for up to 10 s, then asserts. A wait that
     * never finishes fails with "timed out" instead of hanging.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The callback is a method reference that stores the AuthResult. A null delivery looks the
     * same as no answer and times out.
     */
    private AuthResult await(java.util.function.Consumer<ResultCallback> call) throws InterruptedException {
        AtomicReference<AuthResult> result = new AtomicReference<>();
        call.accept(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Signs in as the browser would: the authorization page's redirect comes back to the app. */
    private void login() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        auth.login(caller, REQUEST_LOGIN);
        AtomicReference<Intent> forResult = new AtomicReference<>();
        // updateAndGet keeps the first started intent once seen, because getNextStartedActivity
        // removes it from the queue and a later poll would return null.
        waitFor(() -> forResult.updateAndGet(i -> i != null ? i : shadowOf(caller).getNextStartedActivity()) != null);
        assertEquals(PIDManagementActivity.class.getName(), forResult.get().getComponent().getClassName());
        ActivityController<PIDManagementActivity> screen = Robolectric.buildActivity(PIDManagementActivity.class, forResult.get()).setup();
        // Read right after setup without waiting, so the management screen must have started the
        // browser during its own setup.
        Intent browser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("org.example.browser", browser.getPackage());

        // Fetches the authorization URL directly with redirects off. The server's 302 Location,
        // the redirect back to the app, is then handed to the screen as a new VIEW intent in place
        // of a real browser.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        waitFor(() -> screen.get().isFinishing());
        // The screen finishes with RESULT_OK once the redirect has been handled.
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    }

    @Test
    public void loginEndsSignedInWithTheUserOfTheIdToken() throws Exception {
        assertFalse(auth.isLoggedIn());
        login();

        assertTrue(auth.isLoggedIn());
        assertEquals(1001L, auth.getUserId());
        assertEquals("reader@mail.example", auth.getEmail());
        assertTrue(PinkfongIdExtensionsKt.hasValidSession(auth));
        assertEquals(auth.getRefreshToken(), PIDAuthStateShareProvider.getSharedValue(app, "REFRESH_TOKEN", ""));
    }

    @Test
    public void freshTokenIsReusedAndRefreshGoesToTheTokenEndpoint() throws Exception {
        login();
        AuthResult fresh = await(auth::withFreshToken);
        assertTrue(fresh.success);
        assertEquals(auth.getAuthState().getAccessToken(), fresh.accessToken);
        // Counts token posts after login, so the refresh is checked as exactly one more request.
        // That request, at index tokenRequests, must carry grant_type=refresh_token.
        int tokenRequests = server.posted("id.service.example/oauth2/token").size();

        AuthResult refreshed = await(auth::refreshToken);
        assertTrue(refreshed.success);
        assertNotEquals(fresh.accessToken, refreshed.accessToken);
        assertEquals(tokenRequests + 1, server.posted("id.service.example/oauth2/token").size());
        assertTrue(server.posted("id.service.example/oauth2/token").get(tokenRequests).contains("grant_type=refresh_token"));
    }

    @Test
    public void aTokenAnswerWithoutARefreshTokenKeepsTheOneHeld() throws Exception {
        login();
        String refreshToken = auth.getRefreshToken();
        // Built from the held state's refresh request but without a refresh token. Applying it
        // must leave the shared refresh token as it was.
        TokenResponse response = new TokenResponse.Builder(auth.getAuthState().createTokenRefreshRequest())
                .setTokenType("Bearer").setAccessToken("access-2").setAccessTokenExpiresIn(3600L).build();

        auth.applyTokenResponse(response, null);

        assertTrue(auth.isLoggedIn());
        assertEquals("access-2", auth.getAuthState().getAccessToken());
        assertEquals(refreshToken, PIDAuthStateShareProvider.getSharedValue(app, "REFRESH_TOKEN", ""));
    }

    @Test
    public void withoutARefreshTokenTheCallGetsAnError() throws Exception {
        // With an empty refresh token, refreshToken answers with success false and an error set.
        auth.updateRefreshToken("", null);
        AuthResult result = await(auth::refreshToken);
        assertFalse(result.success);
        assertNotNull(result.error);
    }

    @Test
    public void signOutRevokesTheTokenAndClearsTheSharedState() throws Exception {
        login();
        String refreshToken = auth.getRefreshToken();

        AuthResult result = await(auth::signOut);

        assertTrue(result.success);
        assertFalse(auth.isLoggedIn());
        assertEquals(0L, auth.getUserId());
        assertEquals("", PIDAuthStateShareProvider.getSharedValue(app, "REFRESH_TOKEN", "x"));
        assertTrue(server.posted("id.service.example/oauth2/revoke").get(0).contains("refresh_token=" + refreshToken));
        // the revoked token no longer refreshes
        auth.updateRefreshToken(refreshToken, null);
        assertFalse(await(auth::refreshToken).success);
    }

    @Test
    public void logoutSendsTheAccessTokenToTheLogoutEndpoint() throws Exception {
        login();
        AuthResult result = await(auth::logout);
        assertTrue(result.success);
        assertTrue(result.response, result.response.contains("logged out"));
    }

    @Test
    public void geoIpIsFetchedOnceThenAnsweredFromMemory() throws Exception {
        AtomicReference<GeoIpResult> first = new AtomicReference<>();
        auth.fetchGeoIp(first::set);
        waitFor(() -> first.get() != null);
        AtomicReference<GeoIpResult> second = new AtomicReference<>();
        auth.fetchGeoIp(second::set);
        waitFor(() -> second.get() != null);

        assertTrue(first.get().available);
        assertEquals("KR", first.get().countryCode);
        assertEquals("KR", second.get().countryCode);
        assertEquals(1, server.posted("id.service.example/geoip").size());
    }

    @Test
    public void aNewerTokenSharedByAnotherAppIsTakenAndRefreshed() throws Exception {
        login();
        String refreshToken = auth.getRefreshToken();
        // After this sign-out the token must still be usable, since withFreshToken later succeeds
        // with it.
        await(callback -> auth.signOutOptionally(callback, false));
        assertFalse(auth.isLoggedIn());

        ContentValues shared = PIDAuthStateShareProvider.getSharedValues(app);
        shared.put("REFRESH_TOKEN", refreshToken);
        shared.put("USERID", 1001L);
        shared.put("EMAIL", "reader@mail.example");
        // The update time is set 1 s past now, so the shared values are newer than this manager's
        // own when syncPreferences runs.
        shared.put("__UPDATE_TIME__", System.currentTimeMillis() + 1000);
        PIDAuthStateShareProvider.putSharedValues(app, shared, false);
        auth.syncPreferences();

        assertTrue(auth.isLoggedIn());
        assertEquals("reader@mail.example", auth.getEmail());
        AuthResult result = await(auth::withFreshToken);
        assertTrue(result.success);
        assertNotNull(result.accessToken);
    }

    @Test
    public void coroutineExtensionsAwaitTheTokenAndLogOut() throws Exception {
        login();
        assertTrue(suspend(c -> PinkfongIdExtensionsKt.awaitResult(auth, c)).success);

        assertTrue(suspend(c -> PinkfongIdExtensionsKt.logout(auth, c)).success);
        assertFalse(auth.isLoggedIn());
        assertFalse(PinkfongIdExtensionsKt.hasValidSession(auth));
    }

    /**
     * Starts the suspend call with an empty context and a continuation that stores whatever
     * resumeWith receives. The value is cast to AuthResult once set, and waitFor polls for it
     * because resumption can happen on the thread that finishes the work.
     */
    private AuthResult suspend(Function1<Continuation<? super AuthResult>, Object> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        ContinuationKt.startCoroutine(call, new Continuation<AuthResult>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                result.set(value);
            }
        });
        waitFor(() -> result.get() != null);
        return (AuthResult) result.get();
    }
}
