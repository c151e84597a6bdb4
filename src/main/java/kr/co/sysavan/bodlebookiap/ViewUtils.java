package kr.co.sysavan.bodlebookiap;

import android.view.View;
import android.widget.Toast;

import kr.co.sysavan.valdalin.AppContextHolder;

public final class ViewUtils {
	private ViewUtils() {}

	/** Hides the status and navigation bars until the user swipes them in. */
	public static void setFullScreen(View decorView) {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public static void showToast(String message) {
		Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
