/*
 * Collects up to five row elements that the adapter draws as one recycler row of view type 1.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import kr.co.sysavan.bodlebookiap.widget.RowItem;

public class AlbumRowGroup implements RowItem {
    /**
     * Rows past the fifth are dropped silently by addRow.
     */
    private static final int MAX_ROWS = 5;
    private AlbumRowElement[] rows;

    private int rowCount = 0;

    public AlbumRowGroup() {
        rows = new AlbumRowElement[MAX_ROWS];
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public void addRow(AlbumRowElement row) {
        if (rowCount >= MAX_ROWS)
            return;
        rows[rowCount++] = row;
    }

    public void bindRows(AlbumRowAdapter.AlbumRowViewHolder holder) {
        // Visits elements in insertion order; empty slots are null and are skipped.
        for (AlbumRowElement element : rows) {
            if (element != null)
                element.accept(holder);
        }
    }
}
