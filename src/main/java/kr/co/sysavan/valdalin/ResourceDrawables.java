package kr.co.sysavan.valdalin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads drawables of the app's resources and assets through a DrawableCache.
 */
public final class ResourceDrawables {
	private ResourceDrawables() {}

	/** The drawable of resId; with mutable, a copy that can be changed alone. Null for id 0. */
	public static Drawable getDrawable(DrawableCache cache, Resources resources, int resId, boolean mutable) {
		if (resId == 0) {
			return null;
		}
		Drawable drawable = cache.get(resId);
		if (drawable == null) {
			drawable = resources.getDrawable(resId, null);
			cache.put(resId, drawable);
		}
		return mutable ? drawable.mutate() : drawable;
	}

	/** The image of an asset, e.g. "fox/idle/a0001.png"; null when it can't be read. */
	public static Drawable getAssetDrawable(DrawableCache cache, Resources resources, String path) {
		Drawable drawable = cache.get(path);
		if (drawable == null) {
			try (InputStream in = resources.getAssets().open(path)) {
				drawable = Drawable.createFromResourceStream(resources, null, in, path);
				cache.put(path, drawable);
			} catch (IOException e) {
				return null;
			}
		}
		return drawable;
	}
}
