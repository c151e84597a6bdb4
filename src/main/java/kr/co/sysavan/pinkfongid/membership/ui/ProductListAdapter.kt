/*
 * Feeds a RecyclerView from one list that holds loading placeholders, a failed-load placeholder or
 * product rows. setItems maps its input to one of these three states and redraws everything.
 * getItemViewType turns each entry into a view-type code, onCreateViewHolder inflates the layout
 * and holder for that code, and onBindViewHolder casts the holder back by entry type. The onClick
 * callback given at construction goes to every product holder and fires with that row's item when
 * its purchase area is tapped.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.ui.view.BadgeImageView
import kr.co.sysavan.pinkfongid.membership.ui.view.ImageShape.RoundedCorners
import kr.co.sysavan.pinkfongid.membership.ui.view.OriginalPriceArea
import kr.co.sysavan.pinkfongid.membership.ui.view.ProductImageView
import kr.co.sysavan.pinkfongid.membership.ui.view.SalePriceTextView
import kr.co.sysavan.pinkfongid.membership.ui.view.StampView
import kr.co.sysavan.pinkfongid.membership.ui.view.bindBadge
import kr.co.sysavan.pinkfongid.membership.ui.view.bindImage
import kr.co.sysavan.pinkfongid.membership.util.getDimensionPx

class ProductListAdapter(private val onClick: ((productItem: ProductItem<*>) -> Unit)) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes. getItemViewType and onCreateViewHolder must agree on these, or the holder
     * casts in onBindViewHolder fail.
     */
    companion object {
        private const val TYPE_LOADING = 0
        private const val TYPE_PRODUCT = 1
        private const val TYPE_FAILED = 2
    }

    private val items: MutableList<ProductListItem> = mutableListOf()

    /**
     * Starts in the loading state, so the list shows placeholders before the first setItems call.
     */
    init {
        items.run {
            if (isNotEmpty()) {
                clear()
            }
            addAll(LoadingItem.items())
        }
        notifyDataSetChanged()
    }

    /**
     * Null means still loading and an empty list means the load failed, so both become
     * placeholders; setItems(emptyList()), for example, shows FailedItem.items(). A non-empty list
     * is copied with toList, so later changes to the caller's list don't alter the rows. Every row
     * is then refreshed with notifyDataSetChanged.
     */
    fun setItems(productItems: List<ProductListItem>?) {
        items.apply {
            clear()
            addAll(
                when {
                    productItems == null -> LoadingItem.items()
                    productItems.isEmpty() -> FailedItem.items()
                    else -> productItems.toList()
                }
            )
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when has no else branch, so it compiles only while it covers every ProductListItem
     * subtype.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ProductItem<*> -> TYPE_PRODUCT
        is LoadingItem -> TYPE_LOADING
        is FailedItem -> TYPE_FAILED
    }

    /**
     * Each cast relies on onCreateViewHolder having built the holder for this entry's view type.
     * Loading rows have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ProductItem<*> -> (holder as ProductViewHolder).bind(item)
            is FailedItem -> (holder as FailedViewHolder).bind(item)
            is LoadingItem -> {}
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. Any code
     * other than the three constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_LOADING -> LayoutInflater.from(parent.context).inflate(
            R.layout.content_product_loading_view,
            parent, false
        ).let { view -> LoadingViewHolder(view) }

        TYPE_PRODUCT -> LayoutInflater.from(parent.context).inflate(
            R.layout.content_product_view,
            parent, false
        ).let { view ->
            ProductViewHolder(view, onClick)
        }

        TYPE_FAILED -> {
            LayoutInflater.from(parent.context).inflate(
                R.layout.content_product_failed_load_view,
                parent, false
            ).let { view -> FailedViewHolder(view) }
        }

        else -> throw IllegalArgumentException()
    }

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
    }

    class FailedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val image: ProductImageView = view.findViewById(R.id.img)

        /**
         * Both corner radii come from the same dimension, which gives evenly rounded corners.
         */
        fun bind(item: FailedItem) {
            image.setImage(
                item.image, RoundedCorners(
                    itemView.getDimensionPx(R.dimen.product_item_radius),
                    itemView.getDimensionPx(R.dimen.product_item_radius)
                )
            )
        }
    }

    class ProductViewHolder(view: View, private val onClick: ((productItem: ProductItem<*>) -> Unit)) :
        RecyclerView.ViewHolder(view) {
        private val rootView: View = view

        private val productImage: ProductImageView = view.findViewById(R.id.main_img)
        private val purchaseTouchArea: View = view.findViewById(R.id.purchase_able_touch_area)
        private val stamp = view.findViewById<StampView>(R.id.stamp)
        private val badge = view.findViewById<BadgeImageView>(R.id.badge_img)
        private val title: TextView = view.findViewById(R.id.title)

        private val originalPrice: OriginalPriceArea = view.findViewById(R.id.original_price_area)
        private val salePrice: SalePriceTextView = view.findViewById(R.id.sale_price_text)

        /**
         * The listener is replaced on every bind, so a recycled holder reports the item it now
         * shows, not the one it showed before.
         */
        fun bind(item: ProductItem<*>) {
            bindImage(productImage, item)

            stamp.setProduct(item)

            bindBadge(badge, item)

            title.text = item.product.title

            originalPrice.setProduct(item)

            salePrice.setProduct(item)

            purchaseTouchArea.setOnClickListener { onClick.invoke(item) }
        }
    }
}
