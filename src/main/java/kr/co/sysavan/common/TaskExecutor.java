package kr.co.sysavan.common;

import java.util.concurrent.ThreadPoolExecutor;

import kr.co.sysavan.sspatcher.DefaultThreadPoolExecutor;

/**
 * The shared pool that background work (server requests, downloads) runs on.
 */
public final class TaskExecutor {
	private static ThreadPoolExecutor defaultExecutor = null;

	private TaskExecutor() {}

	public static synchronized ThreadPoolExecutor getDefault() {
		if (defaultExecutor == null) {
			defaultExecutor = new DefaultThreadPoolExecutor();
		}
		return defaultExecutor;
	}
}
