package kr.co.sysavan.bodlebookiap.widget;

import android.content.Context;

/**
 * Builds the rows that a RowAdapter shows.
 */
public interface ItemsProvider {
    void refresh(Context context);

    void populate(RowAdapter adapter);
}
