package kr.co.sysavan.sspatcher;

import kr.co.sysavan.common.ServerRequest;

/**
 * Event logs of the screens, sent to the stats server.
 */
public class EventTracker {
	private static final EventTracker instance = new EventTracker();

	public static EventTracker getInstance() {
		return instance;
	}

	public static String currentTime() {
		return ServerRequest.currentTime();
	}

	public void logEvent(String event) {
		ServerRequest.getInstance().sendLog(event);
	}
}
