package kr.co.sysavan.bodlebookiap;

import android.view.View;

/**
 * The store hint is up: a tap dismisses it for good.
 */
public class HintHideRunnable implements Runnable {
	private final View hint;

	public HintHideRunnable(MainView mainView, View hint) {
		this.hint = hint;
	}

	@Override
	public void run() {
		hint.setOnClickListener(v -> {
			v.setVisibility(View.GONE);
			PurchaseManager.getInstance().dismissHint();
		});
	}
}
