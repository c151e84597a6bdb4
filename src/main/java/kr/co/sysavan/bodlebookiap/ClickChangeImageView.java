package kr.co.sysavan.bodlebookiap;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one of its images; a tap shows the next, round and round.
 */
public class ClickChangeImageView extends ImageView {
	private int[] images = new int[0];
	private int index = 0;

	public ClickChangeImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(v -> {
			if (images.length > 0) {
				index = (index + 1) % images.length;
				setImageResource(images[index]);
			}
		});
	}

	public void setImages(int[] images) {
		this.images = images;
		index = 0;
		if (images.length > 0) {
			setImageResource(images[0]);
		}
	}
}
