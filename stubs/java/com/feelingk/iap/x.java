/*
 * STAND-IN (stubs/): the T store IAP library's callback, outside code that is not rebuilt; the
 * store screen implements it. Names as the library gives them.
 */
package com.feelingk.iap;

public interface x {
    /** Item query complete. */
    Boolean a();

    /** Error: code and detail. */
    void a(int code, int errCode);

    /** Auth info of the queried item. */
    void a(com.feelingk.iap.b.u info);

    /** Whole query: the items the user holds. */
    void a(com.feelingk.iap.b.t[] items);

    /** Purchase dialog canceled. */
    void d();

    /** Dialog error. */
    void d_();

    /** Item purchase complete. */
    void e_();

    /** Auto-purchase info dialog canceled. */
    void f();

    /** Item use query. */
    void f_();

    /** Join dialog canceled. */
    void g_();

    /** Resident-number dialog canceled. */
    void h_();

    /** Purchase dismissed. */
    void i_();
}
