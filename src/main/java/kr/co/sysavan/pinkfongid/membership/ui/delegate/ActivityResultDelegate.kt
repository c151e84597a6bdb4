package kr.co.sysavan.pinkfongid.membership.ui.delegate

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Loads the products when the screen starts or comes back from a screen it opened (a sign-in or
 * a purchase), and keeps the product last shown across a restore.
 */
class ActivityResultDelegate(private val delegate: ProductViewModelDelegate) {
    companion object {
        const val KEY_SHOWN_PRODUCT = "shown_product"
    }

    var restoredProductId: String? = null
        private set

    fun restore(activity: Activity, savedInstanceState: Bundle?) {
        restoredProductId = savedInstanceState?.getString(KEY_SHOWN_PRODUCT)
        delegate.reload(restoredProductId)
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) delegate.reload()
    }

    fun saveState(outState: Bundle) {
        (delegate.shownProductId ?: restoredProductId)?.let { outState.putString(KEY_SHOWN_PRODUCT, it) }
    }
}
