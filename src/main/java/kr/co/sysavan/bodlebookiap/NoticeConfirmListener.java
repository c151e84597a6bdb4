package kr.co.sysavan.bodlebookiap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The notice tells of a new version: confirming opens the app's page in the store.
 */
public class NoticeConfirmListener implements DialogInterface.OnClickListener {
	private final MainView mainView;

	public NoticeConfirmListener(MainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainView.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mainView.getPackageName())));
	}
}
