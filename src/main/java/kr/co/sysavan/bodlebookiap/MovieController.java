/*
 * Wires the movie screen's buttons to the activity and fades the controls and promotion panels in
 * and out with 300 ms alpha animations. One main-thread handler holds the pending auto-hide. Every
 * call that schedules it first removes the previous one, so at most one hide is pending at a time.
 * onMovieStarted clears the promotion and restarts that timer.
 */
package kr.co.sysavan.bodlebookiap;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * The movie screen's overlay: the controls (previous, pause, play, next, close), which a tap on
 * the movie brings up and which hide again 3 s after a movie started, and the promotion shown
 * before a movie, whose play button starts it.
 */
public class MovieController {
	private static final long CONTROLS_SHOWN_MS = 3000;

	public enum Transition {
		FromHideToShow,
		FromShowToHide
	}

	private final MovieActivity activity;
	private final View controls;
	private final View promotion;
	private final TextView promotionTitle;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by showPromotion and cleared by onMovieStarted; while it is null, animatePromotion will
	 * not show the panel.
	 */
	private PromotionData.Entry shownPromotion = null;
	private final Runnable hideControls = new Runnable() {
		@Override
		public void run() {
			animateControls(Transition.FromShowToHide, true);
		}
	};

	public MovieController(final MovieActivity activity) {
		this.activity = activity;
		controls = activity.findViewById(R.id.cl_control);
		promotion = activity.findViewById(R.id.promotion);
		promotionTitle = (TextView) activity.findViewById(R.id.promotion_title);
		activity.findViewById(R.id.btn_prev).setOnClickListener(v -> activity.playPrevious());
		activity.findViewById(R.id.btn_next).setOnClickListener(v -> activity.playNext());
		activity.findViewById(R.id.btn_pause).setOnClickListener(v -> activity.pausePlayback());
		activity.findViewById(R.id.btn_play).setOnClickListener(v -> activity.resumePlayback());
		activity.findViewById(R.id.btn_close).setOnClickListener(v -> activity.closeMovie());
		// The promotion's play button hides the panel and resumes playback in one tap.
		activity.findViewById(R.id.promotion_play).setOnClickListener(v -> {
			animatePromotion(Transition.FromShowToHide, true);
			activity.resumePlayback();
		});
		// A tap on the movie toggles the controls according to their current visibility.
		activity.findViewById(R.id.movie).setOnClickListener(v ->
				animateControls(isOverlayShown() ? Transition.FromShowToHide : Transition.FromHideToShow, true));
	}

	public void showPromotion(PromotionData.Entry entry) {
		shownPromotion = entry;
		promotionTitle.setText(entry.title);
		animatePromotion(Transition.FromHideToShow, true);
	}

	public void setPromotionVisible(boolean visible) {
		promotion.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setControlsVisible(boolean visible) {
		controls.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void animateControls(Transition transition, boolean animate) {
		// Dropping any pending hide first means a fresh show gets the full 3 s, and a hide done by
		// hand is not followed by a second one.
		handler.removeCallbacks(hideControls);
		fade(controls, transition, animate);
		// Auto-hide is scheduled only in the Play state; shown in any other state, the controls
		// stay up until tapped away.
		if (transition == Transition.FromHideToShow && activity.getPlayState() == MovieActivity.PlayState.Play) {
			handler.postDelayed(hideControls, CONTROLS_SHOWN_MS);
		}
	}

	/** The promotion shows only once one was given. */
	public void animatePromotion(Transition transition, boolean animate) {
		// Hiding is always allowed; showing needs a promotion.
		if (transition == Transition.FromShowToHide || shownPromotion != null) {
			fade(promotion, transition, animate);
		}
	}

	private static void fade(View view, Transition transition, boolean animate) {
		boolean show = transition == Transition.FromHideToShow;
		// Visibility changes at once whether or not animate is set; animate only adds the alpha
		// fade.
		view.setVisibility(show ? View.VISIBLE : View.GONE);
		if (animate) {
			AlphaAnimation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			animation.setDuration(300);
			view.startAnimation(animation);
		}
	}

	public void onMovieStarted() {
		shownPromotion = null;
		// Hidden without animation, unlike the fade used by the promotion's play button.
		setPromotionVisible(false);
		handler.removeCallbacks(hideControls);
		// The controls are hidden 3 s after the start even if no tap showed them.
		handler.postDelayed(hideControls, CONTROLS_SHOWN_MS);
	}

	public boolean isOverlayShown() {
		// Only the controls count here; the promotion panel's visibility does not.
		return controls.getVisibility() == View.VISIBLE;
	}
}
