/*
 * When the listened-to animation ends, clears whatever animation is attached to the stored view;
 * the start and repeat callbacks do nothing.
 */
package kr.co.sysavan.bodlebookiap;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * The title's scale animation ended: the title goes back to its size.
 */
public class AnimationEndListener implements Animation.AnimationListener {
	private final View view;

	public AnimationEndListener(MainView mainView, AnimationSet animation, View view) {
		// Only the view is kept; the screen and animation arguments are not stored.
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
