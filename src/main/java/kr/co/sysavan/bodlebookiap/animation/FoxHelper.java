/*
 * Builds a looping AnimationDrawable from the asset frames and shares it with any view passed to
 * attach().
 */
package kr.co.sysavan.bodlebookiap.animation;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.util.Arrays;

import kr.co.sysavan.common.Logger;
import kr.co.sysavan.valdalin.DrawableCache;
import kr.co.sysavan.valdalin.ResourceDrawables;

/**
 * The fox's idle animation: the frames under assets/fox/idle/, 100 ms each, over and over.
 */
public class FoxHelper {
	private static final String FRAMES = "fox/idle";
	private final AnimationDrawable animation = new AnimationDrawable();

	public FoxHelper(Application application) {
		try {
			String[] frames = application.getAssets().list(FRAMES);
			// Sorted by name, so "frame10" comes before "frame2"; names need equal-width numbers
			// to play in order.
			Arrays.sort(frames);
			for (String frame : frames) {
				Drawable drawable = ResourceDrawables.getAssetDrawable(DrawableCache.getInstance(), application.getResources(), FRAMES + "/" + frame);
				// Frames that can't be loaded are skipped.
				if (drawable != null) {
					animation.addFrame(drawable, 100);
				}
			}
		} catch (IOException e) {
			// If the folder can't be listed, the animation stays empty and start() shows nothing.
			Logger.error("FoxHelper", "no fox frames", e);
		}
		// Not one-shot, so the last frame loops back to the first.
		animation.setOneShot(false);
	}

	public void start() {
		animation.start();
	}

	public void stop() {
		animation.stop();
	}

	public void attach(View view) {
		// One drawable instance, so every attached view shows the same animation.
		view.setBackground(animation);
	}
}
