package kr.co.sysavan.common;

/**
 * The one setting that points the servers the code names at a replacement server: the system
 * property sysavan.server (e.g. https://127.0.0.1:8099). When set, http://stats.example/q.php is
 * sent to https://127.0.0.1:8099/stats.example/q.php; when unset, URLs are used as written.
 */
public final class ServerHosts {
	public static final String SETTING = "sysavan.server";

	private ServerHosts() {}

	public static String resolve(String url) {
		String server = System.getProperty(SETTING);
		int hostStart = url.indexOf("://");
		if (server == null || server.isEmpty() || hostStart < 0) {
			return url;
		}
		return server + "/" + url.substring(hostStart + 3);
	}
}
