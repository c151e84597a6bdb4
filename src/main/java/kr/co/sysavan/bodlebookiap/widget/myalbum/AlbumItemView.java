/*
 * Builds a fixed square that stacks three children: the cover image, a share band along the
 * bottom, and a centred status text. They are added in that order, so the text draws on top.
 * setState sets the opacity, the text and the band. setUpdateProgress supplies the percent shown
 * in state 3. Clicks go through one of the two listener overloads.
 */
package kr.co.sysavan.bodlebookiap.widget.myalbum;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.bodlebookiap.ScreenUtil;
import kr.co.sysavan.bodlebookiap.album.AlbumItem;

/**
 * One book of the album: its cover, a share band, and its state: 0 in the album, 1 chosen and
 * 2 not chosen while editing, 3 downloading (with the percent), 4 to download, 5 a faded filler.
 */
public class AlbumItemView extends FrameLayout {
    /** Acts on the book that the view shows. */
    public interface AlbumItemClickListener {
        void setAlbum(AlbumItem album);

        void onItemClick(AlbumItemView albumItemView);
    }

    /** Acts on a share row. */
    public interface ItemActionListener {
        void onItemUpdated(AlbumItem item);

        void onShareClick(AlbumItemView view);
    }

    private final ImageView icon;
    private final ImageView shareBand;
    private final TextView status;
    /**
     * The field starts at 4, but the status text stays empty until setState is first called.
     */
    private int state = 4;
    private int progress = 0;
    private boolean shareEnabled = false;

    public AlbumItemView(Context context) {
        super(context);
        // Converts 72 dp to pixels. For example, density 2 gives 144 px for the square and 144 / 4
        // = 36 px for the band height.
        int size = (int) (72 * ScreenUtil.density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(icon, new LayoutParams(size, size));
        shareBand = new ImageView(context);
        addView(shareBand, new LayoutParams(size, size / 4, Gravity.BOTTOM));
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setShadowLayer(2, 0, 0, Color.BLACK);
        status.setGravity(Gravity.CENTER);
        addView(status, new LayoutParams(size, size));
    }

    /**
     * Both overloads call setOnClickListener, so only the listener set last acts on clicks.
     */
    public void setAlbumItemViewClickListener(final AlbumItemClickListener listener) {
        setOnClickListener(v -> listener.onItemClick(this));
    }

    public void setAlbumItemViewClickListener(final ItemActionListener listener) {
        setOnClickListener(v -> {
            // While sharing is off, a click does nothing.
            if (shareEnabled) {
                listener.onShareClick(this);
            }
        });
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Only state 2 is dimmed; every other state restores full opacity.
        setAlpha(state == 2 ? 0.5f : 1f);
        if (state == 1) {
            status.setText(R.string.album_state_chosen);
        } else if (state == 3) {
            status.setText(getContext().getString(R.string.album_state_downloading, progress));
        } else if (state == 4) {
            status.setText(R.string.album_state_download);
        } else {
            status.setText("");
        }
        // The band is cleared for every state except 0, so a band set while the book is in the
        // album disappears once the state changes.
        if (state != 0) {
            setShareBandResource(0);
        }
    }

    /**
     * The percent is stored even outside state 3 and shows when the view next enters that state.
     * During a download, calling setState(3) again rewrites the text; for example, 40 shows the
     * downloading string with 40.
     */
    public void setUpdateProgress(int percent) {
        progress = percent;
        if (state == 3) {
            setState(3);
        }
    }

    public void setIconAlpha(int alpha) {
        // Shows the placeholder drawable at the given alpha, 0 to 255.
        icon.setImageResource(R.drawable.album_section);
        icon.setImageAlpha(alpha);
    }

    public void setIconImageUri(String uri) {
        // Resets the opacity that setIconAlpha may have lowered, then decodes the URI's path as a
        // local file.
        icon.setImageAlpha(255);
        icon.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(uri).getPath()));
    }

    /** 0 takes the band away. */
    public void setShareBandResource(int resId) {
        if (resId == 0) {
            shareBand.setImageDrawable(null);
        } else {
            shareBand.setImageResource(resId);
        }
    }

    public void setShareEnabled(boolean enabled) {
        shareEnabled = enabled;
    }
}
