/*
 * STAND-IN (stubs/): the LG U+ IAP library's purchaser, outside code that is not rebuilt. It holds
 * the app id and the callback the library answers through; see LguIAPLib.
 */
package com.feelingk.lguiab.c;

import android.app.Activity;

public class f {
    public static final int OK = 0;
    public static final int CANCELED = 1;
    public static final int ERROR = 2;

    /** The answers of the library. */
    public interface Listener {
        void onPurchase(String itemId, int code);

        void onRestore(String[] itemIds, int code);

        void onQuery(String itemId, boolean owned, int code);
    }

    public final Activity activity;
    public final String appId;
    public final Listener listener;

    public f(Activity activity, String appId, String userId, String option, Listener listener) {
        this.activity = activity;
        this.appId = appId;
        this.listener = listener;
    }
}
