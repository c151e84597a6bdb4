/*
 * Singleton that forwards each event string to ServerRequest's log upload; currentTime gives
 * ServerRequest's time stamp for building events.
 */
package kr.co.sysavan.sspatcher;

import kr.co.sysavan.common.ServerRequest;

/**
 * Usage events (JSON), sent to the stats server.
 */
public class Analytics {
	private static final Analytics instance = new Analytics();

	public static Analytics getInstance() {
		return instance;
	}

	public static String currentTime() {
		return ServerRequest.currentTime();
	}

	public void track(String event) {
		ServerRequest.getInstance().sendLog(event);
	}
}
