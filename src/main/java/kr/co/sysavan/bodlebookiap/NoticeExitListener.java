/*
 * Confirming the notice ends the session, which logs its seconds, clears the push callback and
 * finishes the main screen.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.DialogInterface;

import kr.co.sysavan.sspush.PushHelper;

/**
 * A notice that ends the app: confirming closes it.
 */
public class NoticeExitListener implements DialogInterface.OnClickListener {
	private final MainView mainView;

	public NoticeExitListener(MainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SessionTracker.getInstance().end();
		// Drops the push callback, which holds this main screen.
		PushHelper.setCallback(null);
		mainView.finish();
	}
}
