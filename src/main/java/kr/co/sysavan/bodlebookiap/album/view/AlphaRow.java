/*
 * Placeholder cell that takes a pooled item view in state 5 and shows only its icon alpha.
 */
package kr.co.sysavan.bodlebookiap.album.view;

public class AlphaRow implements AlbumRowElement {
    private int alpha;

    public AlphaRow(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void accept(AlbumRowAdapter.AlbumRowViewHolder visitor) {
        visitor.bindAlphaRow(this);
    }

    public int getAlpha() {
        return alpha;
    }
}
