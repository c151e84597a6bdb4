/*
 * Row item with view type 2 that carries no data.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import kr.co.sysavan.bodlebookiap.widget.RowItem;

public class SpacerRow implements RowItem {
    @Override
    public int getViewType() {
        return 2;
    }
}
