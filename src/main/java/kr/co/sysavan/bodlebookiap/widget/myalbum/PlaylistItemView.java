/*
 * An AlbumButtonView showing the select-songs label normally and the done label once select mode
 * is on.
 */
package kr.co.sysavan.bodlebookiap.widget.myalbum;

import android.content.Context;
import android.graphics.Color;

import kr.co.sysavan.bodlebookiap.R;

/** The select-songs button (long press); done while editing. */
public class PlaylistItemView extends AlbumButtonView {
    public PlaylistItemView(Context context) {
        super(context, context.getString(R.string.album_select_songs), context.getString(R.string.album_done), Color.rgb(30, 136, 229));
    }
}
