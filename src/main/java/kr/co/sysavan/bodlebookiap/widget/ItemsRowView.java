/*
 * A LinearLayout fixed to horizontal and centred, so its children sit side by side in the middle
 * of the row.
 */
package kr.co.sysavan.bodlebookiap.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A horizontal row of views.
 */
public class ItemsRowView extends LinearLayout {
    public ItemsRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Removes every child so that the row can be filled again.
     */
    public void clear() {
        removeAllViews();
    }
}
