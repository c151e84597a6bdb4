package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.common.VersionChecker;

/**
 * The version server answered: the launch is counted and the products' files are put in place.
 */
public class VersionResultListener implements VersionChecker.ResultListener {
	private final CoverView coverView;

	public VersionResultListener(CoverView coverView) {
		this.coverView = coverView;
	}

	@Override
	public void onResult(VersionChecker.VersionInfo info) {
		coverView.sendLaunchStats();
		coverView.copyRawResources();
	}
}
