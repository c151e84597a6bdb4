/*
 * Every logging method ends in send, which builds the JSON object and passes it to
 * ServerRequest.sendLog. The post therefore runs in the background, and it is dropped there unless
 * the stats URL has been set.
 */
package kr.co.sysavan.bodlebookiap.tracking;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.common.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screens, clicks and events of the app, sent to the stats server as {"type", "name", "time"}.
 */
public class Tracker {
	private static final Tracker instance = new Tracker();

	public static Tracker getInstance() {
		return instance;
	}

	/**
	 * If the JSON cannot be built, the error is only logged and that event is lost.
	 */
	private void send(String type, String name) {
		try {
			ServerRequest.getInstance().sendLog(new JSONObject().put("type", type).put("name", name)
					.put("time", ServerRequest.currentTime()).toString());
		} catch (JSONException e) {
			Logger.error("Tracker", "not sent", e);
		}
	}

	public void logEvent(String name) {
		send("event", name);
	}

	public void logScreen(String name) {
		send("screen", name);
	}

	/**
	 * Sends the same "screen" entry as logScreen.
	 */
	public void trackScreen(String name) {
		logScreen(name);
	}

	public void logClick(String name) {
		send("click", name);
	}

	public void logIntroEvent() {
		logEvent("intro");
	}
}
