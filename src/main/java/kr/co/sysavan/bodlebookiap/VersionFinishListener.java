package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.common.VersionChecker;

/**
 * The version check is over: the main screen opens.
 */
public class VersionFinishListener implements VersionChecker.FinishListener {
	private final CoverView coverView;

	public VersionFinishListener(CoverView coverView) {
		this.coverView = coverView;
	}

	@Override
	public void onFinish() {
		coverView.openMainView();
	}
}
