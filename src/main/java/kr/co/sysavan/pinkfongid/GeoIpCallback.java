/*
 * Receives the outcome of a location-based sign-in availability check.
 */
package kr.co.sysavan.pinkfongid;

public interface GeoIpCallback {
    void onResult(GeoIpResult result);
}
