package kr.co.sysavan;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps a playing screen awake while it is in front.
 */
public class ActivityLifecycleHelper {
	private final Activity activity;

	public ActivityLifecycleHelper(Activity activity) {
		this.activity = activity;
	}

	public void onResume() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void onPause() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
