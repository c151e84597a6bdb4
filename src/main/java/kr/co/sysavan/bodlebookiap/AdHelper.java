/*
 * Recomputes the global ad switch from the billing state. Ads stay on when there is no billing
 * manager or when it reports no purchased ids.
 */
package kr.co.sysavan.bodlebookiap;

import com.valdalin.haad.HaadSettings;

import kr.co.sysavan.ssiap.BillingManager;

/**
 * Ads show only while nothing is purchased.
 */
public final class AdHelper {
	private AdHelper() {}

	public static void refresh() {
		BillingManager manager = BillingManager.getInstance();
		HaadSettings.adEnabled = manager == null || manager.getPurchasedIds().isEmpty();
	}
}
