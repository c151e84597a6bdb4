/*
 * STAND-IN (stubs/): the T store's auth info of an item, outside code that is not rebuilt.
 * a: auth info, b: the expiry as yyyyMMddHHmmss text.
 */
package com.feelingk.iap.b;

public class u {
    public String a;
    public byte[] b;

    public u(String a, byte[] b) {
        this.a = a;
        this.b = b;
    }
}
