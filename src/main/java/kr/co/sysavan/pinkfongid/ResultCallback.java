/*
 * Receives the AuthResult of an asynchronous sign-in call.
 */
package kr.co.sysavan.pinkfongid;

public interface ResultCallback {
    void onResult(AuthResult result);
}
