package kr.co.sysavan.pinkfongid;

import androidx.annotation.Nullable;

import net.openid.appauth.AuthorizationException;

/**
 * The outcome of a sign-in call: the access token on success, else the error; response is the
 * server's answer where the call has one.
 */
public class AuthResult {
    public final boolean success;
    @Nullable public final String accessToken;
    @Nullable public final String response;
    @Nullable public final AuthorizationException error;

    private AuthResult(boolean success, @Nullable String accessToken, @Nullable String response, @Nullable AuthorizationException error) {
        this.success = success;
        this.accessToken = accessToken;
        this.response = response;
        this.error = error;
    }

    public static AuthResult create(boolean success, @Nullable String accessToken, @Nullable String response, @Nullable AuthorizationException error) {
        return new AuthResult(success, accessToken, response, error);
    }

    public static AuthResult fromAccessToken(@Nullable String accessToken) {
        return new AuthResult(true, accessToken, null, null);
    }

    public static AuthResult fromError(AuthorizationException error) {
        return new AuthResult(false, null, null, error);
    }
}
