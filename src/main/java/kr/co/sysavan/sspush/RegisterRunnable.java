package kr.co.sysavan.sspush;

import android.os.PowerManager;

/**
 * Releases the wake lock that a received push took, once the message has been shown.
 */
public class RegisterRunnable implements Runnable {
	private final boolean wakeOn;
	private final PowerManager.WakeLock wakeLock;

	public RegisterRunnable(SSPushReceiver receiver, Boolean wakeOn, PowerManager.WakeLock wakeLock) {
		this.wakeOn = wakeOn;
		this.wakeLock = wakeLock;
	}

	@Override
	public void run() {
		if (wakeOn && wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
