/*
 * load reads and parses the JSON asset once. The getters then read keys from it on each call.
 * Endpoint keys are turned into Uris through ServerHosts.resolve, while the client id and redirect
 * URI are used exactly as written in the file.
 */
package kr.co.sysavan.pinkfongid;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import kr.co.sysavan.common.ServerHosts;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in service's client settings and endpoints, read from assets/pid_auth_config.json.
 * Endpoints pass through ServerHosts, the one host setting.
 */
public class AuthConfig {
    public static final String FILE = "pid_auth_config.json";
    private final JSONObject json;

    public AuthConfig(JSONObject json) {
        this.json = json;
    }

    public static AuthConfig load(Context context) throws IOException, JSONException {
        // The stream is closed in the finally block, including when reading or parsing throws.
        InputStream in = context.getAssets().open(FILE);
        try {
            return new AuthConfig(new JSONObject(Utils.readStream(in)));
        } finally {
            Utils.closeQuietly(in);
        }
    }

    /**
     * A missing key gives "". resolve returns it unchanged because it has no "://", so the result
     * is an empty Uri.
     */
    private Uri endpoint(String name) {
        return Uri.parse(ServerHosts.resolve(json.optString(name)));
    }

    public AuthorizationServiceConfiguration getServiceConfiguration() {
        return new AuthorizationServiceConfiguration(endpoint("authorization_endpoint"), endpoint("token_endpoint"));
    }

    public String getClientId() {
        return json.optString("client_id");
    }

    public Uri getRedirectUri() {
        return Uri.parse(json.optString("redirect_uri"));
    }

    /**
     * Lets the sign-in flow use any installed browser.
     */
    public BrowserMatcher getBrowserMatcher() {
        return AnyBrowserMatcher.INSTANCE;
    }

    public Uri getGeoIpEndpoint() {
        return endpoint("geoip_endpoint");
    }

    public Uri getLogoutEndpoint() {
        return endpoint("logout_endpoint");
    }

    public Uri getRevokeEndpoint() {
        return endpoint("revoke_endpoint");
    }

    public Uri getManagementEndpoint() {
        return endpoint("management_endpoint");
    }
}
