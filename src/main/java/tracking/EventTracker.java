/*
 * Forwards each named event unchanged to the shared Tracker's logEvent, through one static
 * EventTracker instance.
 */
package tracking;

import kr.co.sysavan.bodlebookiap.tracking.Tracker;

/**
 * Named events, through the app's tracker.
 */
public class EventTracker {
	private static final EventTracker instance = new EventTracker();

	public static EventTracker getInstance() {
		return instance;
	}

	public void track(String name) {
		Tracker.getInstance().logEvent(name);
	}
}
