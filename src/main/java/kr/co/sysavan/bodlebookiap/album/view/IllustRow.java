/*
 * Configures the holder's illustration view: picks a set of drawables by language and screen type,
 * then sizes the view as a square tile or a wider strip.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import android.widget.LinearLayout;

import kr.co.sysavan.bodlebookiap.AppConfig;
import kr.co.sysavan.bodlebookiap.ClickChangeImageView;
import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.bodlebookiap.ScreenUtil;

public class IllustRow implements AlbumRowElement {
    private int screenType;

    public IllustRow(int screenType) {
        this.screenType = screenType;
    }

    @Override
    public void accept(AlbumRowAdapter.AlbumRowViewHolder holder) {
        holder.bindIllustRow(this);
    }

    public void bindImages(ClickChangeImageView changeImageView) {
        int[] phoneImages;
        int[] padImages;
        // English uses two-image sets; every other language value uses the full sets of six phone
        // and five pad images.
        if ("en".equalsIgnoreCase(AppConfig.language)) {
            phoneImages = new int[]{R.drawable.talealbum_illust5_phone, R.drawable.talealbum_illust6_phone};
            padImages = new int[]{R.drawable.talealbum_illust4_pad, R.drawable.talealbum_illust5_pad};
        } else {
            phoneImages = new int[]{
                    R.drawable.talealbum_illust1_phone,
                    R.drawable.talealbum_illust2_phone,
                    R.drawable.talealbum_illust3_phone,
                    R.drawable.talealbum_illust4_phone,
                    R.drawable.talealbum_illust5_phone,
                    R.drawable.talealbum_illust6_phone
            };
            padImages = new int[]{
                    R.drawable.talealbum_illust1_pad,
                    R.drawable.talealbum_illust2_pad,
                    R.drawable.talealbum_illust3_pad,
                    R.drawable.talealbum_illust4_pad,
                    R.drawable.talealbum_illust5_pad
            };
        }
        int[] images = padImages;
        // screenType 1 selects phone images; any other value selects pad images.
        if (screenType == 1)
            images = phoneImages;

        changeImageView.setImages(images);

        // Width is 175 dp times screenType, truncated before the multiply, e.g. density 1.5 and
        // screenType 2 give (int) 262.5 = 262, times 2 = 524 pixels wide and 262 high.
        int width = (int) (175 * ScreenUtil.density) * screenType;
        changeImageView.setLayoutParams(new LinearLayout.LayoutParams(width,
                (int) (175 * ScreenUtil.density)));
    }

}
