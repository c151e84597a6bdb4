/*
 * Builds a fixed divider row of twelve identical section images inside an ItemsRowView. The images
 * are added once, in the holder's constructor, and never change, so binding and recycling have
 * nothing to do.
 */
package kr.co.sysavan.bodlebookiap.album.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.bodlebookiap.ScreenUtil;
import kr.co.sysavan.bodlebookiap.widget.ItemsRowView;
import kr.co.sysavan.bodlebookiap.widget.ItemsAdapter;
import kr.co.sysavan.bodlebookiap.widget.RowItem;

public class AlbumSectionAdapter implements ItemsAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumSectionViewHolder(new ItemsRowView(parent.getContext()));
    }

    /**
     * Empty because the content set in the constructor does not depend on the item.
     */
    @Override
    public void onBindViewHolder(RowItem rowItem, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    public static class AlbumSectionViewHolder extends RecyclerView.ViewHolder {
        public AlbumSectionViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ItemsRowView rowView = (ItemsRowView) itemView;
            Context context = itemView.getContext();
            for(int i = 0; i < 12; ++i){
                rowView.addView(createSectionView(context));
            }
        }

        private View createSectionView(Context context) {
            ImageView sectionView = new ImageView(itemView.getContext());
            sectionView.setImageResource(R.drawable.album_section);
            // Sizes scale dp by ScreenUtil.density and truncate, e.g. density 1.5 gives 108 by 12
            // pixels.
            sectionView.setLayoutParams(new FrameLayout.LayoutParams((int) (72 * ScreenUtil.density), (int) (8 * ScreenUtil.density)));
            return sectionView;
        }
    }
}
