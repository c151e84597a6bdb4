package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.ssiap.BillingManager;

/**
 * The store could not be used at start: the store tab stays closed while it still can't.
 */
public class PurchaseCheckRunnable implements Runnable {
	private final MainView mainView;

	public PurchaseCheckRunnable(MainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void run() {
		mainView.findViewById(R.id.store_tab).setEnabled(BillingManager.getInstance().isStoreAvailable());
	}
}
