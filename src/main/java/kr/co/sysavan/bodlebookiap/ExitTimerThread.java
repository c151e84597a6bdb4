package kr.co.sysavan.bodlebookiap;

/**
 * A first back press counts for two seconds; then the next one starts over.
 */
public class ExitTimerThread extends Thread {
	private static final long WINDOW_MS = 2000;
	private final MainView mainView;

	public ExitTimerThread(MainView mainView) {
		this.mainView = mainView;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			Thread.sleep(WINDOW_MS);
		} catch (InterruptedException e) {
			return;
		}
		mainView.runOnUiThread(() -> mainView.backPressed = false);
	}
}
