package kr.co.sysavan.bodlebookiap;

import android.app.Application;
import android.os.SystemClock;

import kr.co.sysavan.bodlebookiap.tracking.Tracker;

/**
 * Measures how long the app is used: the time it is in front between start and end, counted
 * between pause and resume. The end sends the session's seconds to the stats server.
 */
public class SessionTracker {
	private static final SessionTracker instance = new SessionTracker();
	private boolean started = false;
	private long activeSince = 0;
	private long activeMs = 0;

	public static SessionTracker getInstance() {
		return instance;
	}

	/** Starts a session; a session already running goes on. */
	public synchronized void start(Application application) {
		if (!started) {
			started = true;
			activeMs = 0;
			activeSince = 0;
		}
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

	public synchronized void end() {
		pause();
		if (started) {
			started = false;
			Tracker.getInstance().logEvent("session_seconds:" + activeMs / 1000);
		}
	}
}
