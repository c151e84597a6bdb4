/*
 * STAND-IN (stubs/): the T store IAP library's settings, outside code that is not rebuilt.
 * a: app id, b: user info, c: mode, d: the callback.
 */
package com.feelingk.iap;

public class y {
    public String a;
    public String b;
    public int c;
    public x d;
}
