package kr.co.sysavan.bodlebookiap.widget.myalbum;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A view of the album that takes clicks and long clicks.
 */
public class ClickableView extends TextView {
    public interface ClickHandler extends View.OnClickListener {
    }

    public interface LongClickHandler extends View.OnLongClickListener {
    }

    public ClickableView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }
}
