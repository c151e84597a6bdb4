package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes images into drawables: a drawable resource, or the bytes of an image file. filter turns
 * on bitmap filtering when the drawable is scaled. Null when the image can't be decoded.
 */
public final class DrawableLoader {
	private DrawableLoader() {}

	public static Drawable load(Context context, Resources resources, int resId, boolean mutable, boolean filter) {
		return wrap(context, BitmapFactory.decodeResource(resources, resId), mutable, filter);
	}

	public static Drawable load(Context context, byte[] data, boolean mutable, boolean filter) {
		return data == null ? null : wrap(context, BitmapFactory.decodeByteArray(data, 0, data.length), mutable, filter);
	}

	private static Drawable wrap(Context context, Bitmap bitmap, boolean mutable, boolean filter) {
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setFilterBitmap(filter);
		return mutable ? drawable.mutate() : drawable;
	}
}
