/*
 * Shows the product the view model holds as productDetail. That value is set by select when a row
 * is tapped, or by a reload that finds the restored product id among the loaded products.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import kr.co.sysavan.pinkfongid.membership.R

/** The tapped product's details, over the list until back. */
class ProductInfo : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = ProductInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_info, container, false)

    /** Shown again each time the products load, since a restored screen gets its product with them. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so this is the view model that reload and select write into.
        val viewModel = ViewModelProvider(requireActivity()).get(InteractiveViewModel::class.java)
        viewModel.productItems.observe(viewLifecycleOwner) {
            // With no product in detail, the views keep their inflated text; a missing price or
            // status shows as empty.
            viewModel.productDetail.value?.let { product ->
                view.findViewById<TextView>(R.id.info_title).text = product.title
                view.findViewById<TextView>(R.id.info_price).text = product.saleDetail?.price.orEmpty()
                view.findViewById<TextView>(R.id.info_status).text = product.purchaseStatus.orEmpty()
            }
        }
    }
}
