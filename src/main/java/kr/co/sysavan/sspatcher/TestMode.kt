/*
 * Exposes the test-mode key and delegates the test-mode check to SSInterProcessDataProvider.
 */
package kr.co.sysavan.sspatcher

import android.content.Context

object TestMode {
    const val TEST_MODE_KEY = "TESTMODE.testmode"


    @JvmStatic
    fun isTestMode(c: Context): Boolean {
        return SSInterProcessDataProvider.isTestMode(c)
    }
}
