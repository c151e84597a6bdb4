/*
 * Carries a click handler for the holder's single select view; bindClickRow sets select mode and
 * lock state, then has this row install the handler.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import kr.co.sysavan.bodlebookiap.widget.myalbum.ClickableView;

public class ClickListenerRow implements AlbumRowElement {

    private ClickableView.ClickHandler clickListener;

    public ClickListenerRow(ClickableView.ClickHandler clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void accept(AlbumRowAdapter.AlbumRowViewHolder visitor) {
        visitor.bindClickRow(this);
    }

    public void bindClickListener(ClickableView clickableView) {
        clickableView.setOnClickListener(clickListener);
    }
}
