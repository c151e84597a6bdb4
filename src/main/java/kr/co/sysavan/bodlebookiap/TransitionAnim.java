package kr.co.sysavan.bodlebookiap;

/**
 * The app's shared screen transition.
 */
public final class TransitionAnim {
	public static final int enterAnim = android.R.anim.fade_in;
	public static final int exitAnim = android.R.anim.fade_out;

	private TransitionAnim() {}
}
