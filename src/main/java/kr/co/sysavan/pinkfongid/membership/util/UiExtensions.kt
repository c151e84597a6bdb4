/*
 * Shortcuts on View and Context for unit conversion by screen density and for short toasts from a
 * resource ID or a plain string.
 */
package kr.co.sysavan.pinkfongid.membership.util

import android.content.Context
import android.view.View
import android.widget.Toast

import androidx.annotation.DimenRes
import androidx.annotation.StringRes

fun View.dpToPx(value: Int): Int {
    // Multiplies by density and truncates, e.g. 3 at density 1.5 gives 4.5, returned as 4.
    return (resources.displayMetrics.density * value).toInt()
}

fun View.getDimensionPx(@DimenRes dimenRes: Int): Float {
    return resources.getDimension(dimenRes)
}

fun View.getDimensionDp(@DimenRes dimenRes: Int): Float {
    return resources.getDimension(dimenRes) / resources.displayMetrics.density
}

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Context.showToastMessage(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.getStringOf(@StringRes id: Int): String {
    return getString(id)
}
