/*
 * Views that draw one product row from a ProductItem: its image, badge, unavailable stamp and
 * prices. Each setter works out what it shows from the item alone, so rows can be bound in any
 * order. The image loads a server picture through DownloadTask on the default TaskExecutor, with a
 * placeholder in the meantime. It drops the picture if the view has since been bound to another
 * url.
 */
package kr.co.sysavan.pinkfongid.membership.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import kr.co.sysavan.common.DownloadTask
import kr.co.sysavan.common.TaskExecutor
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.CaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.ProductItem

/** How a product image is cut. */
sealed class ImageShape {
    data class RoundedCorners(val radiusX: Float, val radiusY: Float) : ImageShape()
}

/** A product image: a drawable of the app, or a picture of the server, in its shape. */
class ProductImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    init {
        scaleType = ScaleType.CENTER_CROP
    }

    private fun applyShape(shape: ImageShape) {
        if (shape is ImageShape.RoundedCorners) {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The outline is built from the view's current width and height each time it
                    // is asked for, so it follows later layouts.
                    outline.setRoundRect(0, 0, view.width, view.height, shape.radiusX)
                }
            }
            clipToOutline = true
        }
    }

    fun setImage(resId: Int, shape: ImageShape) {
        setImageResource(resId)
        applyShape(shape)
    }

    /** The picture at url (placeholder until it arrives). */
    fun setImage(url: String?, shape: ImageShape) {
        setImageResource(R.drawable.product_placeholder)
        applyShape(shape)
        if (url.isNullOrEmpty()) return
        // The tag records the latest url. A download whose callback finds another url in the tag
        // belongs to an earlier bind and is dropped, so a recycled row doesn't show the previous
        // product's picture.
        tag = url
        DownloadTask().apply {
            setPath(url)
            setCallback { task, success ->
                if (success && tag == url) {
                    // Bytes that don't decode give null and leave the placeholder.
                    BitmapFactory.decodeByteArray(task.data, 0, task.data.size)?.let { setImageBitmap(it) }
                }
            }
        }.executeOn(TaskExecutor.getDefault())
    }
}

/** The product's badge (recommend, sale, event, popular); hidden for none. */
class BadgeImageView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setBadge(badge: String?) {
        // None is excluded, so a None value, null, or a string matching no badge all hide the
        // view.
        val known = Product.Badge.values().firstOrNull { it.value == badge && it != Product.Badge.None }
        visibility = if (known == null) View.GONE else View.VISIBLE
        text = known?.name ?: ""
        // Sale, Event and Popular get their own colors; Recommend, and the hidden case, take the
        // last one.
        setBackgroundColor(when (known) {
            Product.Badge.Sale -> Color.rgb(229, 57, 53)
            Product.Badge.Event -> Color.rgb(142, 36, 170)
            Product.Badge.Popular -> Color.rgb(251, 140, 0)
            else -> Color.rgb(30, 136, 229)
        })
        setTextColor(Color.WHITE)
    }
}

fun bindBadge(badge: BadgeImageView, item: ProductItem<*>) = badge.setBadge(item.product.badge)

/**
 * Both radii come from the same dimension, so the corners are round rather than elliptical.
 */
fun bindImage(image: ProductImageView, item: ProductItem<*>) =
    image.setImage(item.product.thumbnail?.url, ImageShape.RoundedCorners(
        image.resources.getDimension(R.dimen.product_item_radius), image.resources.getDimension(R.dimen.product_item_radius)))

/** Marks a product that can't be bought now, with its status. */
class StampView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setProduct(item: ProductItem<*>) {
        val result = item.result
        // Shown when the handler found the product unpurchasable or the product is subscribed; a
        // subscribed product gets the subscribed text even when it is also unpurchasable.
        visibility = if (result is CaseHandler.Result.UnPurchasable || item.product.isSubscribed) View.VISIBLE else View.GONE
        text = if (item.product.isSubscribed) context.getString(R.string.product_subscribed)
            else context.getString(R.string.product_unavailable)
    }
}

/** The price before the sale, struck through; hidden without one. */
class OriginalPriceArea(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        // Or-ing keeps the paint flags the text view already has.
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun setProduct(item: ProductItem<*>) {
        val price = item.product.originalDetail?.price
        visibility = if (price == null) View.GONE else View.VISIBLE
        text = price ?: ""
    }
}

/** The price to pay, from the market; empty until the market gave it. */
class SalePriceTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setProduct(item: ProductItem<*>) {
        // Empty until both the sale detail and its price are present.
        text = item.product.saleDetail?.price ?: ""
    }
}
