/*
 * Rows and per-type adapters are kept apart. Each RecyclerView callback looks up the ItemsAdapter
 * registered for the row's or the holder's view type and hands the work to it. A row's view type
 * needs setItemsAdapter to have been called for it first, or the SparseArray lookup returns null.
 */
package kr.co.sysavan.bodlebookiap.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows of several kinds: each row's view type is shown by the ItemsAdapter set for it.
 */
public class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RowItem> rows = new ArrayList<RowItem>();
    private final SparseArray<ItemsAdapter> adapters = new SparseArray<ItemsAdapter>();

    public void setItemsAdapter(int viewType, ItemsAdapter adapter) {
        adapters.put(viewType, adapter);
    }

    /**
     * addRow and clear do not notify the RecyclerView, so the caller must call a notify method
     * after changing the rows.
     */
    public void addRow(RowItem row) {
        rows.add(row);
    }

    public void clear() {
        rows.clear();
    }

    public void notifyRangeChanged(int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapters.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RowItem row = rows.get(position);
        adapters.get(row.getViewType()).onBindViewHolder(row, holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The type comes from the holder itself, because a recycled holder is not tied to a
        // current row position.
        adapters.get(holder.getItemViewType()).onViewRecycled(holder);
    }
}
