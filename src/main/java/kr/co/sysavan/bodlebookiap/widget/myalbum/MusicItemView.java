/*
 * An AlbumButtonView showing the play-all label normally and the select-all label once select mode
 * is on.
 */
package kr.co.sysavan.bodlebookiap.widget.myalbum;

import android.content.Context;
import android.graphics.Color;

import kr.co.sysavan.bodlebookiap.R;

/** The play-all button; select all while editing. */
public class MusicItemView extends AlbumButtonView {
    public MusicItemView(Context context) {
        super(context, context.getString(R.string.album_play_all), context.getString(R.string.album_select_all), Color.rgb(229, 57, 53));
    }
}
