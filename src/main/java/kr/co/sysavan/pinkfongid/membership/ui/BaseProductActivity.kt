/*
 * Gives each product screen the layout whose id its subclass returns from getLayoutId, set during
 * onCreate.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/** A product screen: its layout, from getLayoutId. */
abstract class BaseProductActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }
}
