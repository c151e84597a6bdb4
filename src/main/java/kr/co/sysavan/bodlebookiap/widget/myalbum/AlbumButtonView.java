package kr.co.sysavan.bodlebookiap.widget.myalbum;

import android.content.Context;
import android.graphics.Color;

/**
 * A button of the album row: it shows its label, or its edit-mode label while songs are selected.
 */
public class AlbumButtonView extends ClickableView {
    public interface ClickAction extends ClickHandler {
    }

    public interface LongClickAction extends LongClickHandler {
    }

    private final String label;
    private final String editLabel;

    public AlbumButtonView(Context context, String label, String editLabel, int colour) {
        super(context);
        this.label = label;
        this.editLabel = editLabel;
        setBackgroundColor(colour);
        setTextColor(Color.WHITE);
        setSelectMode(false);
    }

    public void setSelectMode(boolean selectMode) {
        setText(selectMode ? editLabel : label);
    }
}
