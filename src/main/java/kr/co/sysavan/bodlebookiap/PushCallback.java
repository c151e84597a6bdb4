/*
 * Shows each push message in an alert dialog on the main screen, using the context it was given
 * for the push library.
 */
package kr.co.sysavan.bodlebookiap;

import android.app.AlertDialog;
import android.content.Context;

import kr.co.sysavan.sspush.PushHelper;

/**
 * Push messages that arrive while the main screen runs are shown on it.
 */
public class PushCallback implements PushHelper.Callback {
	private final MainView mainView;
	private final Context context;

	public PushCallback(MainView mainView, Context context) {
		this.mainView = mainView;
		this.context = context;
	}

	@Override
	public Context getContext() {
		// This is the context passed in, which need not be the main screen.
		return context;
	}

	@Override
	public void onMessage(String message) {
		// While the screen is finishing, the message is dropped, since a dialog can't be shown on
		// a screen that is going away.
		if (!mainView.isFinishing()) {
			// The null listener lets the confirm button just close the dialog.
			new AlertDialog.Builder(mainView).setTitle(R.string.app_name).setMessage(message)
					.setPositiveButton(R.string.confirm, null).show();
		}
	}
}
