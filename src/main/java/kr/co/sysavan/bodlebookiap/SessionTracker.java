package kr.co.sysavan.bodlebookiap;

import android.os.SystemClock;

/**
 * Measures how long the app is in use: the time it is in front, counted between pause and resume.
 */
public class SessionTracker {
	private static final SessionTracker instance = new SessionTracker();
	private long activeSince = 0;
	private long activeMs = 0;

	public static SessionTracker getInstance() {
		return instance;
	}

	public synchronized void pause() {
		if (activeSince != 0) {
			activeMs += SystemClock.elapsedRealtime() - activeSince;
			activeSince = 0;
		}
	}

	public synchronized void resume() {
		if (activeSince == 0) {
			activeSince = SystemClock.elapsedRealtime();
		}
	}

	public void onActivityResume() {
		resume();
	}
}
