package kr.co.sysavan.sspush;

import kr.co.sysavan.common.Logger;

/**
 * Logs whether the push server took the device's registration.
 */
public class RegistrationCallback implements RegistrationTask.Listener {
	public RegistrationCallback(SSPushReceiver receiver) {
	}

	@Override
	public void onRegistered(boolean success) {
		Logger.info("SSPush", "registration " + (success ? "sent" : "failed"));
	}
}
