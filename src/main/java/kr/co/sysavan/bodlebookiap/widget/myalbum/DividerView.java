package kr.co.sysavan.bodlebookiap.widget.myalbum;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A thin line between parts of a row. */
public class DividerView extends View {
    public DividerView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
