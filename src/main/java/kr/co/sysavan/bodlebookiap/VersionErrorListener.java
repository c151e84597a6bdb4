package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.common.VersionChecker;

/**
 * The version server could not be asked: the cached files can't be checked, so they go.
 */
public class VersionErrorListener implements VersionChecker.ErrorListener {
	private final CoverView coverView;

	public VersionErrorListener(CoverView coverView) {
		this.coverView = coverView;
	}

	@Override
	public void onError(Exception error) {
		CoverView.clearCacheDir();
	}
}
