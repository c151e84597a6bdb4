/*
 * Serves a ViewPager with one ImageView per string item. The call in instantiateItem fills each
 * view, and every view shares one click listener. POSITION_NONE makes the pager rebuild all pages
 * on each data change.
 */
package kr.co.sysavan.bodlebookiap;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {

    private ArrayList<String> items = null;    
    private View.OnClickListener clickListener;

    public PreviewPagerAdapter() {
        items = new ArrayList<String>();
    }

    /**
     * Applies only to views created afterwards; existing pages keep the listener they were given.
     */
    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    /**
     * The pager sees the new count only after notifyDataSetChanged is called.
     */
    public void addItem(String item) {
        items.add(item);
    }

    @Override
    public void destroyItem(View v, int position, Object obj) {
        ((ViewGroup) v).removeView((View) obj);
    }

    @Override
    public int getCount() {
        return items.size();
    }

     @Override
     public int getItemPosition(Object object) {
         // Every page counts as changed, so notifyDataSetChanged destroys and recreates them all.
         return POSITION_NONE;
     }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        ImageView iv = new ImageView(context);
        com.a.a.b.d_2.a()
                .a(items.get(position), iv);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(clickListener);
        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page's key.
        return view.equals(object);
    }
}
