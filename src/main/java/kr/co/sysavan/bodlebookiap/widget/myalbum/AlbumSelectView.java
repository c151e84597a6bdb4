/*
 * An AlbumButtonView with the same text for both labels, so select mode leaves the label
 * unchanged.
 */
package kr.co.sysavan.bodlebookiap.widget.myalbum;

import android.content.Context;
import android.graphics.Color;

import kr.co.sysavan.bodlebookiap.R;

/** The add-songs button; locked once every product is owned. */
public class AlbumSelectView extends AlbumButtonView {
    public AlbumSelectView(Context context) {
        super(context, context.getString(R.string.album_add_songs), context.getString(R.string.album_add_songs), Color.rgb(67, 160, 71));
    }

    /**
     * Turns off clicks and greys the button; this class has no way to undo it.
     */
    public void setLocked() {
        setEnabled(false);
        setBackgroundColor(Color.rgb(158, 158, 158));
    }
}
