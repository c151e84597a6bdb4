package kr.co.sysavan.bodlebookiap.widget;

/**
 * The main screen's tabs.
 */
public final class TabRowView {
    private TabRowView() {}

    /** Asks the main screen to open the store tab. */
    public static class TabSwitchEvent {
    }
}
