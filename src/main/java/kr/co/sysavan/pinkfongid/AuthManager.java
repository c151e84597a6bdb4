/*
 * Keeps an OAuth sign-in session for an Android app on top of AppAuth. One shared instance holds
 * an AuthState, cached in an AtomicReference and saved as JSON in private SharedPreferences, and
 * copies the refresh token, user id and email into a shared store through
 * PIDAuthStateShareProvider. The public entry points (login, startSignUp, startManagement, logout,
 * signOut, refreshToken) go through withValidToken. That method either hands back the current
 * access token or sends one refresh-token request and queues callbacks until handleTokenResponse
 * answers them. Requests to the geo-IP, logout and revoke endpoints run on a single background
 * executor and report through DIRECT_EXECUTOR. setConfig has to run before any method that reads
 * config or the authorization service it creates.
 */
package kr.co.sysavan.pinkfongid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.NoClientAuthentication;
import net.openid.appauth.Preconditions;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;
import net.openid.appauth.internal.UriUtil;

import org.json.JSONObject;

public class AuthManager {

    /**
     * Name of the private preference file and the key under which the serialized AuthState is
     * stored in it.
     */
    private static final String PREFS_NAME = "AuthState";
    private static final String STATE_KEY = "state";
    /**
     * Keys used in the ContentValues read from and written to the shared store.
     */
    private static final String USER_ID_KEY = "USERID";
    private static final String EMAIL_KEY = "EMAIL";
    private static final String REFRESH_TOKEN_KEY = "REFRESH_TOKEN";
    /**
     * Preference keys that keep the last geo-IP answer parsed from a response, used as a fallback
     * when a later lookup fails.
     */
    private static final String GEOIP_AVAILABLE_KEY = "local_checkgeoip_available";
    private static final String GEOIP_COUNTRY_KEY = "local_checkgeoip_countrycode";
    public static final String TAG = "PID";

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Guards reads and writes of the STATE_KEY preference so that saveAuthState and loadAuthState
     * do not interleave.
     */
    private final ReentrantLock stateLock;
    /**
     * In-memory copy of the state; it is null until the first getAuthState and is replaced by
     * updateAuthState.
     */
    private final AtomicReference<AuthState> authState = new AtomicReference<>();
    private final Object pendingLock = new Object();

    /**
     * launchAuthorization drops a call made less than this long after the last launch: with
     * lastLaunchTime at 10000, a call at 11500 gives 1500 < 2000 and is ignored, while a call at
     * 12000 goes ahead.
     */
    private static final long MIN_LAUNCH_INTERVAL_MS = 2000L;

    /**
     * Single thread, so submitted network calls and launches run one at a time, in the order they
     * were submitted.
     */
    private ExecutorService executor;
    private AuthConfig config;
    private AuthorizationService authService;
    private long lastLaunchTime = 0;
    /**
     * Null while no refresh is running; a non-null list means a token request is in flight, and
     * new callers are appended to wait for it.
     */
    private List<ResultCallback> pendingActions;
    /**
     * Cached copies of the shared store's user id and email, reloaded by syncRefreshToken.
     */
    private long userId = 0L;
    private String email = "";
    private static AuthManager instance = null;
    /**
     * Result of the last geo-IP lookup that was parsed from a response; setConfig clears it so the
     * next lookup uses the new endpoint.
     */
    private GeoIpResult geoIpResult;

    public static final Executor DIRECT_EXECUTOR = new Utils.CallbackExecutor();

    /**
     * Keeps the application context rather than the caller's, so the long-lived instance does not
     * hold on to an Activity.
     */
    private AuthManager(Context context) {
        this.context = context.getApplicationContext();
        this.stateLock = new ReentrantLock();
        executor = Executors.newSingleThreadExecutor();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reuses the current service unless forceNew is set. Otherwise it disposes the old one first
     * and builds a new one with the config's browser matcher, so config must already be set.
     */
    private void ensureAuthService(boolean forceNew) {
        if (authService != null && !forceNew) {
            return;
        }
        disposeAuthService();
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setBrowserMatcher(config.getBrowserMatcher());
        builder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE);
        authService = new AuthorizationService(context, builder.build());
    }

    /**
     * Turns a bare refresh token into an AuthState by feeding it a synthetic refresh-token
     * response. The result has a refresh token but no access token, so the next withValidToken
     * refreshes. An empty token gives a state with no refresh token.
     */
    private AuthState buildAuthState(String refreshToken) {
        AuthState authState = new AuthState(config.getServiceConfiguration());

        if (!TextUtils.isEmpty(refreshToken)) {
            TokenRequest request = new TokenRequest.Builder(
                    config.getServiceConfiguration(),
                    config.getClientId())
                    .setGrantType("refresh_token")
                    .setRefreshToken(refreshToken)
                    .build();
            TokenResponse.Builder respBuilder = new TokenResponse.Builder(request);
            respBuilder.setRefreshToken(refreshToken);
            respBuilder.setTokenType("bearer");
            // A null exception makes AuthState treat the synthetic response as a successful one.
            authState.update(respBuilder.build(), null);
        }

        return authState;
    }

    /**
     * Builds an authorization-code request with app info, UTM values and an optional go_signup
     * flag, then starts PIDManagementActivity for a result. It is submitted to the executor.
     */
    @WorkerThread
    private void launchAuthorization(Activity activity, boolean launchSignUp, int requestCode) {
        // ignore repeated launches within a short interval
        if (System.currentTimeMillis() - this.lastLaunchTime < MIN_LAUNCH_INTERVAL_MS) {
            return;
        }

        HashMap<String, String> extraParams = new HashMap<>();
        addAppInfo(extraParams);
        addUtmParams(extraParams);
        if (launchSignUp) {
            extraParams.put("go_signup", "true");
        }

        AuthorizationRequest authreq = new AuthorizationRequest.Builder(config.getServiceConfiguration(),
                config.getClientId(), "code", config.getRedirectUri())
                .setAdditionalParameters(extraParams)
                .build();

        // The time is recorded only once the request is built, right before the activity starts,
        // so the 2000 ms window counts from that launch.
        this.lastLaunchTime = System.currentTimeMillis();

        activity.startActivityForResult(PIDManagementActivity.createIntent(context, authreq), requestCode);
    }

    /**
     * Returns the instance without creating it; the result is null if getInstance has not run yet.
     */
    static AuthManager peekInstance() {
        return instance;
    }

    /**
     * If the package lookup fails, the version stays null and is still put under app_version next
     * to the package name.
     */
    private void addAppInfo(Map<String, String> dictionary) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dictionary.put("app_bundle_or_pkg", context.getPackageName());
        dictionary.put("app_version", version);
    }

    private void addUtmParams(Map<String, String> params) {
        String packageName = context.getPackageName();
        params.put("utm_source", Utils.getUtmSource(packageName));
        params.put("utm_medium", Utils.getUtmMedium(packageName));
    }

    /**
     * A null state removes the stored key instead of writing it. apply() updates the preferences
     * in memory at once and writes them to disk in the background.
     */
    @AnyThread
    private void saveAuthState(@Nullable AuthState state) {
        stateLock.lock();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if (state == null) {
                editor.remove(STATE_KEY);
            } else {
                editor.putString(STATE_KEY, state.jsonSerializeString());
            }
            editor.apply();
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Creates the instance on the first call; later calls ignore the context they are given.
     */
    @AnyThread
    public static AuthManager getInstance(@NonNull Context context) {

        if (instance == null) {
            instance = new AuthManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Runs on the executor. A cached result is returned at once. Otherwise it sends a GET with a 5
     * s connect timeout, stores and caches what it parses, and on any failure reports the stored
     * fallback together with the error.
     */
    private void loadGeoIp(@Nullable GeoIpCallback callback) {
        if (geoIpResult != null) {
            if (callback != null) {
                DIRECT_EXECUTOR.execute(() -> {
                    callback.onResult(geoIpResult);
                });
            }
            return;
        }

        String response = null;
        Exception error = null;

        InputStream inputStream = null;

        try {
            URL url = new URL(config.getGeoIpEndpoint().toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);

            // Status 200 to 299 reads the normal stream. Any other status, such as 404, reads the
            // error stream, and that body still goes to the JSON parsing below.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_OK &&
                    connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }

            response = Utils.readStream(inputStream);
            Log.i(TAG, "" + response);

        } catch (IOException e) {
            Log.e(TAG, "Network error when request check geoip endpoint", e);
            error = e;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            error = e;
        } finally {
            Utils.closeQuietly(inputStream);
        }

        // JSON is parsed only when a body arrived and nothing threw. A parsing exception is kept
        // as the error for the fallback.
        if (!TextUtils.isEmpty(response) && error == null) {
            try {

                JSONObject body = new JSONObject(response);

                // A missing "available" counts as false, and a missing "country" gives an empty
                // string.
                boolean available = body.optBoolean("available", false);
                String countryCode = body.optString("country");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(GEOIP_AVAILABLE_KEY, available);
                editor.putString(GEOIP_COUNTRY_KEY, countryCode);
                editor.apply();

                // This is the path that fills the cache, so later calls skip the network until
                // setConfig clears it.
                geoIpResult = GeoIpResult.create(available, countryCode, null);
                if (callback != null) {
                    DIRECT_EXECUTOR.execute(() -> {
                        callback.onResult(geoIpResult);
                    });
                }
                return;

            } catch (Exception e) {
                error = e;
            }
        }

        // fall back to the last stored result
        GeoIpResult geoIpResult = GeoIpResult.create(
                prefs.getBoolean(GEOIP_AVAILABLE_KEY, false),
                prefs.getString(GEOIP_COUNTRY_KEY, null),
                error);

        // The fallback is not cached, so the next fetchGeoIp tries the network again. With nothing
        // stored, it reports unavailable and a null country.
        if (callback != null) {
            DIRECT_EXECUTOR.execute(() -> {
                callback.onResult(geoIpResult);
            });
        }
    }

    /**
     * Calls the logout endpoint with the access token as a bearer header. Only thrown exceptions
     * set an error; a non-2xx status still counts as success, and its body is returned as the
     * response.
     */
    private void performLogoutRequest(AuthResult authResult, ResultCallback callback) {

        AuthorizationException error = null;

        String response = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(config.getLogoutEndpoint().toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + authResult.accessToken);

            if (connection.getResponseCode() >= HttpURLConnection.HTTP_OK &&
                    connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }

            response = Utils.readStream(inputStream);
            Log.i(TAG, "" + response);

        } catch (MalformedURLException e) {
            // An endpoint that cannot be parsed as a URL maps to INVALID_REQUEST, I/O problems map
            // to NETWORK_ERROR, and anything else maps to OTHER.
            error = AuthorizationException.AuthorizationRequestErrors.INVALID_REQUEST;
        } catch (IOException e) {
            Log.e(TAG, "Network error when request logout endpoint", e);
            error = AuthorizationException.GeneralErrors.NETWORK_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            error = AuthorizationException.AuthorizationRequestErrors.OTHER;
        } finally {
            Utils.closeQuietly(inputStream);
        }

        if (callback != null) {
            AuthorizationException finalError = error;
            String finalResponse = response;
            DIRECT_EXECUTOR.execute(() -> {
                deliverLogoutResult(callback, finalError, authResult, finalResponse);
            });
        }
    }

    /**
     * A failed token lookup is passed to the caller unchanged, with no network call; a successful
     * one is sent to the logout endpoint on the executor.
     */
    private void dispatchLogout(ResultCallback callback, AuthResult authResult) {
        if (!authResult.success) {
            DIRECT_EXECUTOR.execute(() -> deliverResult(callback, authResult));
        } else {
            executor.submit(() -> {
                performLogoutRequest(authResult, callback);
            });
        }
    }

    /**
     * AppAuth's token callback. It applies the response first, so the state and shared store are
     * current before any queued callback runs.
     */
    private void handleTokenResponse(@Nullable TokenResponse response, @Nullable AuthorizationException ex) {
        applyTokenResponse(response, ex);

        final List<ResultCallback> actions;
        // Taking the list and setting the field to null under the lock lets the next
        // withValidToken start a new refresh instead of joining a finished one.
        synchronized (pendingLock) {
            actions = pendingActions;
            pendingActions = null;
        }

        // Every queued callback gets the same state snapshot and the same response or exception.
        final AuthState authState = getAuthState();
        for (final ResultCallback r : actions) {
            if (r != null) {
                DIRECT_EXECUTOR.execute(() -> deliverTokenResponse(r, ex, authState, response));
            }
        }
    }

    /**
     * Builds the management URL from app info, UTM values, client id and access token, joined with
     * & in HashMap order, so the parameter order is not fixed. It then opens the URL in the
     * browser that authService picked.
     */
    private void openCustomTab(AuthResult authResult, Activity activity, int requestCode) {

        Map<String, String> paramsMap = new HashMap<>();
        addAppInfo(paramsMap);
        addUtmParams(paramsMap);
        paramsMap.put("client_id", config.getClientId());
        paramsMap.put("token", authResult.accessToken);

        List<String> params = new ArrayList<>();
        for (String key : paramsMap.keySet()) {
            params.add(String.format(Locale.US, "%s=%s", key, paramsMap.get(key)));
        }

        Uri uri = Uri.parse(String.format(Locale.US, "%s?%s",
                config.getManagementEndpoint(), TextUtils.join("&", params)));

        CustomTabsIntent.Builder builder = authService.createCustomTabsIntentBuilder(uri);
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();

        BrowserDescriptor browser = authService.getBrowserDescriptor();
        Intent intent;
        // A browser that supports Custom Tabs gets the custom tab intent; otherwise a plain VIEW
        // intent is used, and both are pinned to that browser's package.
        if (browser.useCustomTab) {
            intent = customTabsIntent.intent;
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.setPackage(browser.packageName);

        intent.setData(uri);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When the token lookup failed, Utils.TemoFailAcitivty is started with the same request code,
     * so the caller still receives an activity result.
     */
    private void openManagementTab(Activity activity, int requestCode, AuthResult authResult) {

        if (!authResult.success) {
            activity.startActivityForResult(
                    new Intent(activity, Utils.TemoFailAcitivty.class), requestCode);
            return;
        }

        executor.submit(() -> {
            openCustomTab(authResult, activity, requestCode);
        });
    }

    private void launchSignUp(Activity activity, int requestCode) {
        launchAuthorization(activity, true, requestCode);
    }

    /**
     * Any exception while deserializing the stored JSON is logged, and a fresh state built from
     * config is returned in its place.
     */
    @AnyThread
    @NonNull
    private AuthState loadAuthState() {
        stateLock.lock();
        try {
            String jsonStr = prefs.getString(STATE_KEY, null);
            AuthState state;
            try {
                state = AuthState.jsonDeserialize(jsonStr);
            } catch (Exception ex) {
                Log.w(TAG, "Failed to deserialize stored auth state - discarding");
                state = new AuthState(config.getServiceConfiguration());
            }
            return state;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * A missing timestamp becomes 0, so a copy without __UPDATE_TIME__ counts as the oldest.
     */
    private static long unboxLong(Long value) {
        if (value != null) {
            return value;
        }
        return 0;
    }

    /**
     * Saves before publishing. updateRefreshTokenInternal passes null here, which removes the
     * stored state and empties the cache, so the next getAuthState loads again.
     */
    @AnyThread
    @NonNull
    private AuthState updateAuthState(@NonNull final AuthState authState) {
        saveAuthState(authState);
        this.authState.set(authState);
        return authState;
    }

    /**
     * Gets a current access token first, then opens the management page or the failure screen.
     */
    @AnyThread
    public void startManagement(Activity activity, int requestCode) {
        ensureAuthService(false);
        withFreshToken(authResult -> {
            openManagementTab(activity, requestCode, authResult);
        });
    }

    /**
     * Same launch path as login, with the go_signup parameter added.
     */
    public void startSignUp(Activity activity, int requestCode) {
        ensureAuthService(false);
        executor.submit(() -> {
            launchSignUp(activity, requestCode);
        });
    }

    private static void deliverResult(ResultCallback callback, AuthResult authResult) {
        callback.onResult(authResult);
    }

    /**
     * Success means no exception was thrown. The access token from the earlier token lookup is
     * carried into the result.
     */
    private static void deliverLogoutResult(ResultCallback callback, AuthorizationException error, AuthResult authResult, String response) {
        boolean success = error == null;
        callback.onResult(AuthResult.create(success, authResult.accessToken, response, error));
    }

    void disposeAuthService() {
        if (authService != null) {
            authService.dispose();
            this.authService = null;
        }
    }

    /**
     * Copies the shared store into local values, or local into shared, whichever has the later
     * time. Then it reconciles the refresh token.
     */
    public void syncPreferences() {
        ContentValues contentValues = PIDAuthStateShareProvider.getSharedValues(context);
        ContentValues prefValues = PIDAuthStateShareProvider.getLocalValues(context);
        if (prefValues == null) {
            prefValues = new ContentValues();
        }
        // the more recently updated copy wins
        long localTime = unboxLong(prefValues.getAsLong("__UPDATE_TIME__"));
        long remoteTime = unboxLong(contentValues.getAsLong("__UPDATE_TIME__"));
        // With local 100 and remote 250, the shared values are copied to local. With equal times,
        // neither copy is written.
        if (remoteTime > localTime) {
            PIDAuthStateShareProvider.putLocalValues(context, contentValues);
        } else if (remoteTime < localTime) {
            PIDAuthStateShareProvider.putSharedValues(context, prefValues, false);
        }

        syncRefreshToken();
    }

    /**
     * When the shared refresh token differs from the in-memory one, the state is rebuilt from the
     * shared token. An empty shared token leaves a state with no refresh token, so isLoggedIn
     * becomes false. The user id and email are reloaded either way.
     */
    void syncRefreshToken() {
        String token = getAuthState().getRefreshToken();
        String remoteToken = PIDAuthStateShareProvider.getSharedValue(context, REFRESH_TOKEN_KEY, "");
        if (!TextUtils.equals(remoteToken, token)) {
            Log.i(TAG, "sync - new refresh token found");
            updateAuthState(buildAuthState(remoteToken));
        }
        userId = PIDAuthStateShareProvider.getSharedValue(context, USER_ID_KEY, 0L);
        email = PIDAuthStateShareProvider.getSharedValue(context, EMAIL_KEY, "");
    }

    /**
     * Asks the logout endpoint to end the session using a current access token. It does not itself
     * clear the stored refresh token; signOut does that.
     */
    @AnyThread
    public void logout(@NonNull ResultCallback callback) {
        withFreshToken(authResult -> {
            dispatchLogout(callback, authResult);
        });
    }

    /**
     * Merges an authorization response, or its exception, into the current state and saves it.
     */
    @AnyThread
    @NonNull
    AuthState handleAuthResponse(@Nullable AuthorizationResponse authResponse, @Nullable AuthorizationException ex) {
        AuthState state = getAuthState();
        state.update(authResponse, ex);
        return updateAuthState(state);
    }

    /**
     * Merges the token response into the state and saves it, then copies the refresh token and
     * id-token claims into the shared store. Last, it runs syncPreferences so local values, the
     * cached user id and the email follow.
     */
    @AnyThread
    @NonNull
    AuthState applyTokenResponse(
            @Nullable TokenResponse response,
            @Nullable AuthorizationException ex) {
        AuthState state = getAuthState();
        state.update(response, ex);
        updateAuthState(state);

        ContentValues contentValues = PIDAuthStateShareProvider.getSharedValues(context);
        // A copy is edited so that the comparison below can tell whether anything changed.
        ContentValues newContentValues = new ContentValues(contentValues);

        if (response != null) {
            // The shared refresh token follows the updated state, which keeps the old token when
            // the response brings none, so other readers of the shared store see the one in use.
            newContentValues.put(REFRESH_TOKEN_KEY, state.getRefreshToken());

            if (!TextUtils.isEmpty(response.idToken)) {
                // read user id and email from the token's payload segment
                String[] segments = response.idToken.split("\\.");
                if (segments.length > 1) {
                    try {
                        JSONObject claims = Utils.decodeBase64Json(segments[1]);

                        // A claim missing from the payload keeps the cached value; for example, a
                        // token with only user_id keeps the current email field.
                        newContentValues.put(USER_ID_KEY, claims.optLong("user_id", userId));
                        newContentValues.put(EMAIL_KEY, claims.optString("email", email));

                    } catch (Exception ex2) {
                        Log.e(TAG, "", ex2);
                    }
                }
            }
        }

        // The shared store is written only when a value actually changed.
        if (!newContentValues.equals(contentValues)) {
            PIDAuthStateShareProvider.putSharedValues(context, newContentValues, true);
        }

        syncPreferences();

        return state;
    }

    AuthorizationService getAuthService() {
        return authService;
    }

    /**
     * Returns the current auth state, loading it from the preferences on first use.
     */
    @AnyThread
    @NonNull
    public AuthState getAuthState() {
        // If two threads load at once, compareAndSet lets the first one publish, and the other
        // returns that published state instead of its own copy.
        if (this.authState.get() == null) {
            AuthState authState = loadAuthState();
            if (this.authState.compareAndSet(null, authState)) {
                return authState;
            }
        }
        return this.authState.get();
    }

    public AuthConfig getConfig() {
        return config;
    }

    @Nullable
    public String getRefreshToken() {
        return getAuthState().getRefreshToken();
    }

    public String getEmail() {
        return email;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * config is set first because syncPreferences, getAuthState and ensureAuthService all read it.
     * A stored state without a service configuration is replaced by one built from the new config.
     */
    public void setConfig(AuthConfig config) {
        this.config = config;
        syncPreferences();
        AuthState authState = getAuthState();
        if (authState.getAuthorizationServiceConfiguration() == null) {
            updateAuthState(new AuthState(config.getServiceConfiguration()));
        }
        ensureAuthService(true);
        geoIpResult = null;
    }

    /**
     * Checks only that a refresh token exists; the access token may still be expired until
     * withValidToken refreshes it.
     */
    @AnyThread
    public boolean isLoggedIn() {
        String refreshToken = getRefreshToken();
        return !TextUtils.isEmpty(refreshToken);
    }

    /**
     * Launches the authorization flow on the executor; the result comes back to the activity under
     * requestCode.
     */
    public void login(Activity activity, int requestCode) {
        ensureAuthService(false);
        executor.submit(() -> {
            launchAuthorization(activity, false, requestCode);
        });
    }

    /**
     * Does not replace the token of an account that is already signed in; in that case it only
     * fetches a fresh token for that account.
     */
    public void updateRefreshToken(String refreshToken, @Nullable ResultCallback callback) {
        updateRefreshTokenInternal(refreshToken, callback, false);
    }

    /**
     * When allowed, it writes the new refresh token to the shared store with user id 0 and an
     * empty email, then rebuilds local state from it. The rebuilt state has no access token, so
     * the refresh that follows supplies one and, through applyTokenResponse, the user id and
     * email.
     */
    public void updateRefreshTokenInternal(String refreshToken, @Nullable ResultCallback callback, boolean allowUpdateLoggedInAccount) {
        ResultCallback wrapperCallback;
        if (isLoggedIn() && !allowUpdateLoggedInAccount) {
            wrapperCallback = (result -> invokeLoginCallback(callback, result));
        } else {
            ContentValues contentValues = PIDAuthStateShareProvider.getSharedValues(context);
            contentValues.put(REFRESH_TOKEN_KEY, refreshToken);
            contentValues.put(USER_ID_KEY, 0L);
            contentValues.put(EMAIL_KEY, "");
            PIDAuthStateShareProvider.putSharedValues(context, contentValues, true);
            // Dropping both the stored and cached state makes syncRefreshToken compare against a
            // fresh load instead of the previous account's token.
            updateAuthState(null);
            syncRefreshToken();
            wrapperCallback = (result -> invokeCallback(callback, result));
        }

        withFreshToken(wrapperCallback);
    }

    private static void invokeLoginCallback(@Nullable ResultCallback callback, AuthResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Signs out and also revokes the refresh token at the server.
     */
    public void signOut(ResultCallback callback) {
        signOutOptionally(callback, true);
    }

    /**
     * Gets a current access token before clearing anything, because the revoke call needs it as a
     * bearer token.
     */
    public void signOutOptionally(ResultCallback callback, boolean revokeRefreshToken) {
        withValidToken(false, null, authResult -> {
            performSignOut(revokeRefreshToken, callback, authResult);
        });
    }

    /**
     * The shared values are blanked whatever the token lookup returned. The revoke request runs
     * only when that lookup succeeded and revoking was asked for.
     */
    private void performSignOut(boolean revokeRefreshToken, ResultCallback callback, AuthResult authResult) {
        // Read before the shared store is blanked, because syncPreferences below replaces the
        // state with one that has no refresh token.
        String refreshToken = getRefreshToken();
        ContentValues contentValues = PIDAuthStateShareProvider.getSharedValues(context);
        contentValues.put(REFRESH_TOKEN_KEY, "");
        contentValues.put(USER_ID_KEY, 0L);
        contentValues.put(EMAIL_KEY, "");
        PIDAuthStateShareProvider.putSharedValues(context, contentValues, true);
        // Pulls the blanked values in, so local state loses its refresh token and the user id and
        // email reset.
        syncPreferences();

        if (!authResult.success || !revokeRefreshToken) {
            if (callback != null) {
                DIRECT_EXECUTOR.execute(() -> invokeCallbackDirect(callback, authResult));
            }
        } else {
            executor.submit(() -> {
                requestTokenRefresh(authResult, refreshToken, callback);
            });
        }
    }

    private static void invokeCallback(@Nullable ResultCallback callback, AuthResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private static void invokeCallbackDirect(ResultCallback callback, AuthResult result) {
        callback.onResult(result);
    }

    /**
     * POSTs client_id, refresh_token and app info as a form to the revoke endpoint, with the
     * access token as a bearer header. Errors are mapped the same way as in performLogoutRequest.
     */
    private void requestTokenRefresh(AuthResult authResult, String refreshToken, ResultCallback callback) {
        String response = null;
        AuthorizationException error = null;

        InputStream inputStream = null;
        try {
            URL url = new URL(config.getRevokeEndpoint().toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + authResult.accessToken);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);

            Map<String, String> params = new HashMap<>();
            params.put("client_id", config.getClientId());
            params.put("refresh_token", refreshToken);
            addAppInfo(params);

            String data = UriUtil.formUrlEncode(params);
            // formUrlEncode produces ASCII, so the character count equals the byte count of the
            // body.
            connection.setRequestProperty("Content-Length", String.valueOf(data.length()));
            try (OutputStreamWriter writer = new OutputStreamWriter(
                    connection.getOutputStream())) {
                writer.write(data);
            }

            if (connection.getResponseCode() >= HttpURLConnection.HTTP_OK &&
                    connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }

            response = Utils.readStream(inputStream);
            Log.i(TAG, "" + response);

        } catch (MalformedURLException e) {
            Log.e(TAG, "Failed to parse l response");
            error = AuthorizationException.AuthorizationRequestErrors.INVALID_REQUEST;
        } catch (IOException e) {
            Log.e(TAG, "Network error when request logout endpoint", e);
            error = AuthorizationException.GeneralErrors.NETWORK_ERROR;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            error = AuthorizationException.AuthorizationRequestErrors.OTHER;
        } finally {
            Utils.closeQuietly(inputStream);
        }

        if (callback != null) {
            AuthorizationException finalError = error;
            String finalResponse = response;
            DIRECT_EXECUTOR.execute(() -> {
                deliverRefreshError(callback, finalError, finalResponse);
            });
        }
    }

    /**
     * Success means no exception was thrown; the access token is null because the session has just
     * been ended.
     */
    private static void deliverRefreshError(ResultCallback callback, AuthorizationException error, String response) {
        boolean success = error == null;
        callback.onResult(AuthResult.create(success, null, response, error));
    }

    /**
     * Same as withValidToken without forcing a refresh and without extra token parameters.
     */
    @AnyThread
    public void withFreshToken(@NonNull ResultCallback callback) {
        withValidToken(false, null, callback);
    }

    /**
     * Delivers the current access token to {@code callback}, refreshing it first when
     * {@code forceRefresh} is set or the token needs a refresh. Callbacks arriving while a
     * refresh is running wait for that same refresh.
     */
    @AnyThread
    public void withValidToken(boolean forceRefresh, @Nullable Map<String, String> extraTokenParameters, @NonNull ResultCallback callback) {
        // Captured up front; it is the state handed back when no refresh is needed.
        final AuthState originalState = getAuthState();

        if (forceRefresh || getAuthState().getNeedsTokenRefresh()) {
            ensureAuthService(false);
            // Without a refresh token, the callback gets a CLIENT_ERROR and no request is sent.
            if (getRefreshToken() == null) {
                final AuthorizationException exception = AuthorizationException.fromTemplate(AuthorizationException.AuthorizationRequestErrors.CLIENT_ERROR, new IllegalStateException("No refresh token available and token have expired"));
                DIRECT_EXECUTOR.execute(() -> deliverException(callback, exception));
            } else {
                Preconditions.checkNotNull(pendingLock, "pending actions sync object cannot be null");
                // The first caller creates the list and sends the request; callers that arrive
                // before the response are appended and return. For example, three calls during one
                // refresh lead to one token request and three callbacks.
                synchronized (pendingLock) {
                    if (pendingActions != null) {
                        pendingActions.add(callback);
                        return;
                    } else {
                        this.pendingActions = new ArrayList<ResultCallback>();
                        pendingActions.add(callback);
                    }
                }

                // App info goes in first, so caller-supplied parameters with the same keys
                // override it.
                Map<String, String> extra = new HashMap<>();
                addAppInfo(extra);
                if (extraTokenParameters != null) {
                    extra.putAll(extraTokenParameters);
                }

                TokenRequest request = new TokenRequest.Builder(
                        config.getServiceConfiguration(),
                        config.getClientId())
                        .setGrantType("refresh_token")
                        .setRefreshToken(getRefreshToken())
                        .setAdditionalParameters(extra)
                        .build();
                // ensureAuthService above guarantees a service here. The response is handled by
                // handleTokenResponse, which clears the queue.
                getAuthService().performTokenRequest(
                        request,
                        NoClientAuthentication.INSTANCE,
                        this::handleTokenResponse);
            }
        } else {
            DIRECT_EXECUTOR.execute(() -> deliverAuthState(callback, originalState));
        }
    }

    /**
     * Blocks the calling thread until withFreshToken's callback runs, whatever the outcome; an
     * interrupt is logged and ends the wait early.
     */
    @WorkerThread
    public void waitForTokens() {
        final CountDownLatch latch = new CountDownLatch(1);
        withFreshToken((authResult) -> {
            releaseLatch(latch, authResult);
        });
        try {
            latch.await();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The result is ignored; the latch only marks that the callback ran.
     */
    private static void releaseLatch(CountDownLatch latch, AuthResult result) {
        latch.countDown();
    }

    /**
     * The access token comes from the shared state snapshot, and the raw response is passed on as
     * JSON, or null when there is none.
     */
    private static void deliverTokenResponse(ResultCallback callback, AuthorizationException error, AuthState authState, TokenResponse response) {
        boolean success = error == null;
        callback.onResult(AuthResult.create(success, authState.getAccessToken(), response != null ? response.jsonSerializeString() : null, error));
    }

    private static void deliverAuthState(ResultCallback callback, AuthState state) {
        callback.onResult(AuthResult.fromAccessToken(state.getAccessToken()));
    }

    private static void deliverException(ResultCallback callback, AuthorizationException error) {
        callback.onResult(AuthResult.fromError(error));
    }

    /**
     * Forces a refresh even when the current access token is still valid.
     */
    @AnyThread
    public void refreshToken(@Nullable ResultCallback callback) {
        withValidToken(true, null, authResult -> {
            deliverRefreshResult(callback, authResult);
        });
    }

    private static void deliverRefreshResult(ResultCallback callback, AuthResult authResult) {
        if (callback != null) {
            callback.onResult(authResult);
        }
    }

    /**
     * Queued on the executor, so it runs after any launch or request submitted before it.
     */
    @AnyThread
    public void fetchGeoIp(@Nullable GeoIpCallback callback) {
        executor.submit(() -> {
            loadGeoIp(callback);
        });
    }

    /**
     * Lets the next launchAuthorization skip the 2000 ms guard.
     */
    void resetLastLaunchTime() {
        this.lastLaunchTime = 0L;
    }
}
