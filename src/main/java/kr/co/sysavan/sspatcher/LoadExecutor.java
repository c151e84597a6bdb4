package kr.co.sysavan.sspatcher;

/**
 * The one thread that file loads run on, one at a time.
 */
public class LoadExecutor extends SingleThreadExecutor {
	public LoadExecutor() {
		super("LoadExecutor");
	}
}
