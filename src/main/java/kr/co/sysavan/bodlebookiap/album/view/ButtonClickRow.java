/*
 * Carries a click handler for the holder's single music view; bindClickListener installs it when
 * the holder visits this row through bindButtonRow.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import kr.co.sysavan.bodlebookiap.widget.myalbum.ClickableView;

public class ButtonClickRow implements AlbumRowElement {
    private ClickableView.ClickHandler clickListener;

    public ButtonClickRow(ClickableView.ClickHandler clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void accept(AlbumRowAdapter.AlbumRowViewHolder visitor) {
        visitor.bindButtonRow(this);
    }

    public void bindClickListener(ClickableView clickableView) {
        clickableView.setOnClickListener(clickListener);
    }
}
