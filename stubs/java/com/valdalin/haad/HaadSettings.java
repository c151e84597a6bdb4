/*
 * STAND-IN (stubs/): the ad SDK's settings, outside code that is not rebuilt (ads are not
 * rebuilt); see HaadAdController.
 */
package com.valdalin.haad;

public final class HaadSettings {
    public static boolean testMode = false;
    public static boolean debugMode = false;
    public static boolean adEnabled = true;

    private HaadSettings() {}
}
