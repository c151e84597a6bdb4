package kr.co.sysavan.sspatcher;

/**
 * Network kinds that downloads care about.
 */
public final class PatcherManager {
	private PatcherManager() {}

	public enum NetworkType {
		None,
		Wifi,
		ThreeG
	}
}
