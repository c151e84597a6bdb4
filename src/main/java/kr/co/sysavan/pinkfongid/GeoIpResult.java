package kr.co.sysavan.pinkfongid;

import androidx.annotation.Nullable;

/**
 * Whether sign-in is available where the device is, and its country code; error is set when the
 * answer came from the stored copy because the server could not be asked.
 */
public class GeoIpResult {
    public final boolean available;
    @Nullable public final String countryCode;
    @Nullable public final Exception error;

    private GeoIpResult(boolean available, @Nullable String countryCode, @Nullable Exception error) {
        this.available = available;
        this.countryCode = countryCode;
        this.error = error;
    }

    public static GeoIpResult create(boolean available, @Nullable String countryCode, @Nullable Exception error) {
        return new GeoIpResult(available, countryCode, error);
    }
}
