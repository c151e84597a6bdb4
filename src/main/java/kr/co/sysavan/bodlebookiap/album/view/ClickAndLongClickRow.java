/*
 * Carries a click and a long-click handler for the holder's single playlist view. The holder's
 * bindClickRows calls both bind methods on that same view each time this row is bound, after
 * setting its select mode.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import kr.co.sysavan.bodlebookiap.widget.myalbum.ClickableView;

public class ClickAndLongClickRow implements AlbumRowElement {
    private ClickableView.ClickHandler clickListener;
    private ClickableView.LongClickHandler longClickListener;

    public ClickAndLongClickRow(ClickableView.ClickHandler clickListener, ClickableView.LongClickHandler longClickListener) {
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void accept(AlbumRowAdapter.AlbumRowViewHolder visitor) {
        visitor.bindClickRows(this);
    }

    public void bindClickListener(ClickableView clickableView) {
        clickableView.setOnClickListener(clickListener);
    }

    public void bindLongClickListener(ClickableView clickableView) {
        clickableView.setOnLongClickListener(longClickListener);
    }
}
