/*
 * Reports the active network as None, ThreeG or Wifi, using the connectivity service reached
 * through the app context.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import kr.co.sysavan.sspatcher.PatcherManager;
import kr.co.sysavan.valdalin.AppContextHolder;

public final class NetworkUtil {
	private NetworkUtil() {}

	public static PatcherManager.NetworkType getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service, no active network or a network still connecting all count as None.
		if (info == null || !info.isConnected()) {
			return PatcherManager.NetworkType.None;
		}
		// Only TYPE_MOBILE maps to ThreeG; any other connected type counts as Wifi.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? PatcherManager.NetworkType.ThreeG : PatcherManager.NetworkType.Wifi;
	}
}
