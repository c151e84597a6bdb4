/*
 * Runs one authorization round trip. It reads a serialized AuthorizationRequest from its intent,
 * opens the request's URI in the browser that AuthManager's service picked, and waits for the
 * redirect to come back as a new intent. The redirect is checked for an error, a matching state
 * and a code before AuthManager records it and exchanges the code for tokens. A saved flag keeps a
 * recreated activity from opening the browser a second time, and each failure ends with
 * RESULT_CANCELED.
 */
package kr.co.sysavan.pinkfongid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.app.Activity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.NoClientAuthentication;
import net.openid.appauth.browser.BrowserDescriptor;

import org.json.JSONException;

/**
 * Opens the authorization page in the browser and receives its redirect: the code is exchanged
 * for tokens, and the caller gets RESULT_OK once signed in, else RESULT_CANCELED.
 */
public class PIDManagementActivity extends Activity {
    /**
     * The request travels as its JSON form, so createIntent and onCreate must agree on this key.
     */
    private static final String EXTRA_REQUEST = "authorization_request";
    private static final String KEY_STARTED = "started";
    private AuthorizationRequest request;
    /**
     * True once the browser has been launched; it is saved across recreation.
     */
    private boolean started = false;

    public static Intent createIntent(Context context, AuthorizationRequest request) {
        return new Intent(context, PIDManagementActivity.class).putExtra(EXTRA_REQUEST, request.jsonSerializeString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first so that a recreated activity, for example after rotation, waits for the
        // redirect instead of opening the browser again.
        started = savedInstanceState != null && savedInstanceState.getBoolean(KEY_STARTED);
        try {
            request = AuthorizationRequest.jsonDeserialize(getIntent().getStringExtra(EXTRA_REQUEST));
        } catch (JSONException | NullPointerException e) {
            finishWith(RESULT_CANCELED);
            return;
        }
        if (!started) {
            BrowserDescriptor browser = AuthManager.getInstance(this).getAuthService().getBrowserDescriptor();
            try {
                // A missing browser is handled the same way as a failed launch, by the catch
                // below.
                if (browser == null) {
                    throw new ActivityNotFoundException("no browser");
                }
                // setPackage pins the intent to the browser the service chose rather than letting
                // the system pick one.
                startActivity(new Intent(Intent.ACTION_VIEW, request.toUri()).setPackage(browser.packageName));
                started = true;
            } catch (ActivityNotFoundException e) {
                // The failure is reported by starting a separate activity before this one cancels.
                startActivity(new Intent(this, Utils.TemoFailAcitivty.class));
                finishWith(RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_STARTED, started);
    }

    /** The redirect from the authorization page. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri redirect = intent.getData();
        // A new intent without data, or one that arrives after the request could not be read,
        // cancels.
        if (redirect == null || request == null) {
            finishWith(RESULT_CANCELED);
            return;
        }
        final AuthManager manager = AuthManager.getInstance(this);
        // An error parameter hands AuthManager the exception built from the redirect's error
        // fields.
        if (redirect.getQueryParameter("error") != null) {
            manager.handleAuthResponse(null, AuthorizationException.fromOAuthRedirect(redirect));
            finishWith(RESULT_CANCELED);
            return;
        }
        AuthorizationResponse response = new AuthorizationResponse.Builder(request).fromUri(redirect).build();
        // The state must equal the one sent and a code must be present. A request sent with state
        // "a" and answered with "b", or answered with no code, is recorded as STATE_MISMATCH.
        if (response.state == null || !response.state.equals(request.state) || response.authorizationCode == null) {
            manager.handleAuthResponse(null, AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH);
            finishWith(RESULT_CANCELED);
            return;
        }
        // The response is recorded before the exchange starts; applyTokenResponse applies the
        // token result when it arrives.
        manager.handleAuthResponse(response, null);
        manager.getAuthService().performTokenRequest(response.createTokenExchangeRequest(), NoClientAuthentication.INSTANCE,
                (tokenResponse, ex) -> {
                    manager.applyTokenResponse(tokenResponse, ex);
                    // RESULT_OK depends only on whether a token response came back.
                    finishWith(tokenResponse != null ? RESULT_OK : RESULT_CANCELED);
                });
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
