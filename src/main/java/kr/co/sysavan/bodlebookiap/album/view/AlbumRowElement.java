/*
 * Visitor-style row cell: accept calls the holder's matching bind method.
 */
package kr.co.sysavan.bodlebookiap.album.view;

public interface AlbumRowElement {
    public void accept(AlbumRowAdapter.AlbumRowViewHolder visitor);
}
