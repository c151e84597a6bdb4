/*
 * Holds one process-wide registry, reached through getInstance, that maps module ids to names in
 * insertion order. init must run before registerModule, because registerModule reads the stored
 * application context for its log line. All three methods synchronize on the instance.
 */
package kr.co.sysavan;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.sysavan.common.Logger;

/**
 * The app's registry of the modules it runs with.
 */
public class H_APP {
	private static final H_APP instance = new H_APP();
	private final Map<String, String> modules = new LinkedHashMap<String, String>();
	private Context context = null;

	public static H_APP getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		// Calling init again drops every module registered before it.
		modules.clear();
	}

	public synchronized void registerModule(String id, String name) {
		modules.put(id, name);
		Logger.debug("H_APP", "module " + id + " (" + name + ") for " + context.getPackageName());
	}

	public synchronized boolean isRegistered(String id) {
		return modules.containsKey(id);
	}
}
