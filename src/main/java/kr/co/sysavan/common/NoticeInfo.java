package kr.co.sysavan.common;

/**
 * The version server's notice: shown once for an app older than its version; a notice that
 * finishes on confirm ends the app.
 */
public class NoticeInfo {
	public final double version;
	public final String title;
	public final boolean finishOnConfirm;

	public NoticeInfo(double version, String title, boolean finishOnConfirm) {
		this.version = version;
		this.title = title;
		this.finishOnConfirm = finishOnConfirm;
	}
}
