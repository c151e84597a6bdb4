/*
 * STAND-IN (stubs/): one item of the T store's whole query, outside code that is not rebuilt.
 * a: item id, b: item name.
 */
package com.feelingk.iap.b;

public class t {
    public String a;
    public String b;

    public t(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
