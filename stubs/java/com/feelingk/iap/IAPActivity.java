/*
 * STAND-IN (stubs/): the T store IAP library's store screen, outside billing code that is not
 * rebuilt. It charges nothing: a purchase is answered with the purchase dialog canceled (unpaid)
 * unless a test's own call to grant() gave the item; the whole query and the item query answer
 * what was granted. Answers arrive on the main thread, as the library's do.
 */
package com.feelingk.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.iap.b.t;
import com.feelingk.iap.b.u;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class IAPActivity extends Activity {
    /** The library's code for "no purchased item". */
    public static final int NO_PURCHASED_ITEM = 2007;
    private static final Map<String, String> granted = new LinkedHashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private y settings;

    /** Tests only: the store holds this item for the user, valid until expiry (yyyyMMddHHmmss). */
    public static synchronized void grant(String itemId, String expiry) {
        granted.put(itemId, expiry);
    }

    public static synchronized void revokeAll() {
        granted.clear();
    }

    private static synchronized String expiryOf(String itemId) {
        return granted.get(itemId);
    }

    private static synchronized t[] held() {
        t[] items = new t[granted.size()];
        int i = 0;
        for (String itemId : granted.keySet()) {
            items[i++] = new t(itemId, itemId);
        }
        return items;
    }

    protected final void a(y settings) {
        this.settings = settings;
    }

    /** Purchase of productId under transaction tid. */
    protected final void c(final String productId, String tid) {
        handler.post(() -> {
            if (expiryOf(productId) != null) {
                settings.d.e_();
            } else {
                settings.d.d();
            }
        });
    }

    /** Auth info of one item. */
    protected final void c(final String itemId) {
        handler.post(() -> {
            String expiry = expiryOf(itemId);
            if (expiry == null) {
                settings.d.a(NO_PURCHASED_ITEM, 0);
            } else {
                settings.d.a(new u(itemId, expiry.getBytes(StandardCharsets.US_ASCII)));
            }
        });
    }

    /** Whole query. */
    protected final void m_() {
        handler.post(() -> settings.d.a(held()));
    }
}
