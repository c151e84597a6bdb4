package kr.co.sysavan.bodlebookiap;

import android.app.Activity;
import android.os.Bundle;

import kr.co.sysavan.valdalin.AppContextHolder;

/**
 * Base of the app's screens: the shared screen transition, and the application context that the
 * app's helpers reach through AppContextHolder.
 */
public class TransitionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContextHolder.setContext(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim);
		super.onPause();
	}
}
