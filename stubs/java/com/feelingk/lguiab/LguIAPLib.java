/*
 * STAND-IN (stubs/): the LG U+ IAP library's store screen, outside billing code that is not
 * rebuilt. It charges nothing: a purchase is answered CANCELED (unpaid) unless a test's own call
 * to grant() gave the item; restore and query answer what was granted. Answers arrive on the main
 * thread, as the library's do.
 */
package com.feelingk.lguiab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.lguiab.c.f;

import java.util.LinkedHashSet;
import java.util.Set;

public class LguIAPLib extends Activity {
    private static final Set<String> granted = new LinkedHashSet<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private f purchaser;

    /** Tests only: the store holds this item for the user. */
    public static synchronized void grant(String itemId) {
        granted.add(itemId);
    }

    public static synchronized void revokeAll() {
        granted.clear();
    }

    private static synchronized boolean holds(String itemId) {
        return granted.contains(itemId);
    }

    private static synchronized String[] held() {
        return granted.toArray(new String[0]);
    }

    protected final void a(f purchaser) {
        this.purchaser = purchaser;
    }

    /** Purchase. */
    protected final void a(String appId, final String itemId) {
        handler.post(() -> purchaser.listener.onPurchase(itemId, holds(itemId) ? f.OK : f.CANCELED));
    }

    /** Restore. */
    protected final void e() {
        handler.post(() -> purchaser.listener.onRestore(held(), f.OK));
    }

    /** Query one item. */
    protected final void c(final String itemId) {
        handler.post(() -> purchaser.listener.onQuery(itemId, holds(itemId), f.OK));
    }
}
