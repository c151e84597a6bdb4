package kr.co.sysavan;

import android.app.Activity;

/**
 * ActivityLifecycleHelper under the names the old movie screen calls.
 */
public class ActivityHelper extends ActivityLifecycleHelper {
	public ActivityHelper(Activity activity) {
		super(activity);
	}

	public void pause() {
		onPause();
	}

	public void resume() {
		onResume();
	}
}
