/*
 * Shows the product list and its notices in a RecyclerView and a text view. The activity's
 * observers push new values in through setItems and showNotices, but only while the fragment's
 * view exists. The fragment also reads the current values once its view is made. A tap goes back
 * to the shared view model's select.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Notice
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductItem
import kr.co.sysavan.pinkfongid.membership.ui.ProductListAdapter

/** The product list: loading rows, the products, or the failed row; a tap selects a product. */
class ProductFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = ProductFragment()
    }

    private var adapter: ProductListAdapter? = null
    private var notices: TextView? = null

    /**
     * Looked up on each use from the activity's store, so it is the same instance the activity and
     * ProductInfo use.
     */
    private val viewModel: InteractiveViewModel
        get() = ViewModelProvider(requireActivity()).get(InteractiveViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product, container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = ProductListAdapter { item -> viewModel.select(item as ProductItem<Product.Interactive>) }
        view.findViewById<RecyclerView>(R.id.product_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ProductFragment.adapter
        }
        notices = view.findViewById(R.id.notices)
        // Without these reads, values published before the view existed would never arrive, since
        // the observers reach the fragment only once its view is up.
        setItems(viewModel.productItems.value)
        showNotices(viewModel.notices.value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, setItems and showNotices do nothing until the next view is created.
        adapter = null
        notices = null
    }

    /** Null shows the loading rows, an empty list the failed row. */
    fun setItems(items: List<ProductItem<Product.Interactive>>?) {
        adapter?.setItems(items)
    }

    fun showNotices(list: List<Notice>?) {
        notices?.apply {
            // A notice with no title still takes a line, left blank.
            text = list.orEmpty().joinToString("\n") { it.title.orEmpty() }
            visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
