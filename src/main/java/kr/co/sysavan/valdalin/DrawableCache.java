/*
 * Singleton map from a key to a drawable's constant state. get builds a fresh drawable from the
 * stored state so callers never share one instance, and put ignores drawables without a constant
 * state.
 */
package kr.co.sysavan.valdalin;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Drawables already loaded, by resource id or asset path, so screens load each once.
 */
public class DrawableCache {
	private static final DrawableCache instance = new DrawableCache();
	private final Map<Object, Drawable.ConstantState> drawables = new HashMap<Object, Drawable.ConstantState>();

	public static DrawableCache getInstance() {
		return instance;
	}

	synchronized Drawable get(Object key) {
		Drawable.ConstantState state = drawables.get(key);
		return state == null ? null : state.newDrawable();
	}

	synchronized void put(Object key, Drawable drawable) {
		if (drawable != null && drawable.getConstantState() != null) {
			drawables.put(key, drawable.getConstantState());
		}
	}
}
