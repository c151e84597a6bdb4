/*
 * Static helpers. setBackground layers a cached image over a cached background drawable, and dp
 * converts by the screen density. showMessage and showToast both go to the same toast. getFloat
 * and putFloat read and write one private preference file.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import kr.co.sysavan.valdalin.AppContextHolder;
import kr.co.sysavan.valdalin.DrawableCache;
import kr.co.sysavan.valdalin.ResourceDrawables;

/**
 * Screen helpers shared by the app's screens: backgrounds, sizes, messages and small settings.
 */
public final class BackgroundHelper {
	private static final String PREFS = "background_helper";

	private BackgroundHelper() {}

	/** The background drawable with the image over it, placed as the scale type says. */
	public static void setBackground(View view, int backgroundId, int imageId, ImageView.ScaleType scaleType) {
		Drawable background = ResourceDrawables.getDrawable(DrawableCache.getInstance(), view.getResources(), backgroundId, false);
		Drawable image = ResourceDrawables.getDrawable(DrawableCache.getInstance(), view.getResources(), imageId, true);
		// A non-bitmap image, or the FIT_XY scale type, keeps the layer's default stretch to the
		// view's bounds. A bitmap with any other scale type is instead drawn centred at its own
		// size.
		if (image instanceof BitmapDrawable && scaleType != ImageView.ScaleType.FIT_XY) {
			((BitmapDrawable) image).setGravity(Gravity.CENTER);
		}
		// The background is layer 0, so the image draws over it.
		view.setBackground(new LayerDrawable(new Drawable[] {background, image}));
	}

	public static int dp(int value) {
		// The cast truncates toward zero. With density 1.5, dp(3) gives 4 (4.5 cut down) and dp(1)
		// gives 1.
		return (int) (value * ScreenUtil.density);
	}

	public static void showMessage(String message) {
		ViewUtils.showToast(message);
	}

	public static void showToast(String message) {
		ViewUtils.showToast(message);
	}

	public static float getFloat(String key, Float defaultValue) {
		return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getFloat(key, defaultValue);
	}

	public static void putFloat(String key, Float value) {
		// apply writes to disk asynchronously, but a getFloat right after still sees the new value
		// through the in-memory preferences.
		AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
	}
}
