package kr.co.sysavan.bodlebookiap.widget;

/**
 * One row of a RowAdapter; its view type picks the ItemsAdapter that shows it.
 */
public interface RowItem {
    int getViewType();
}
