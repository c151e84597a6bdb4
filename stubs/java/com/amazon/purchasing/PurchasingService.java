/*
 * STAND-IN (stubs/): the Amazon app store's purchasing service, outside billing code that is not
 * rebuilt. It charges nothing and knows no prices: getProductData answers only the skus whose
 * price a test's own call to setPrice gave. The user id is a fixed sandbox user of this device.
 */
package com.amazon.purchasing;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PurchasingService {
    private static final Map<String, String> prices = new LinkedHashMap<String, String>();

    private PurchasingService() {}

    /** Tests only: the store lists sku at this price. */
    public static synchronized void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    public static synchronized void clearPrices() {
        prices.clear();
    }

    public static String getUserId() {
        return "amzn1.account.sandbox";
    }

    /** The prices of the skus that the store lists. */
    public static synchronized Map<String, String> getProductData(Collection<String> skus) {
        Map<String, String> found = new LinkedHashMap<String, String>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                found.put(sku, prices.get(sku));
            }
        }
        return found;
    }
}
