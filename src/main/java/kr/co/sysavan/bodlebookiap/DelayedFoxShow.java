package kr.co.sysavan.bodlebookiap;

/**
 * The main screen is in front again: the fox moves again.
 */
public class DelayedFoxShow implements Runnable {
	private final MainView mainView;

	public DelayedFoxShow(MainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public void run() {
		if (mainView.foxHelper != null && !mainView.isFinishing()) {
			mainView.foxHelper.start();
		}
	}
}
