/*
 * Joins several list adapters into one flat list, with a header row before each section's items.
 * Header rows come from one shared ArrayAdapter indexed by section number, and item rows come from
 * that section's own adapter. getCount, getItemViewType, isEnabled and getView walk the sections
 * in order, subtracting each section's size (item count plus one) until the position falls inside
 * a section. The header list's order must match the item adapter list.
 */
package kr.co.sysavan.valdalin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter

class HeaderConcatAdapter(context: Context) : BaseAdapter() {

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }

    private var headerAdapter: ArrayAdapter<Any>? = null
    private var itemAdapters: ArrayList<BaseAdapter> = ArrayList()

    fun isHeaderShown(): Boolean {
        return false
    }

    fun setItemAdapters(itemAdapters: ArrayList<BaseAdapter>) {
        this.itemAdapters = itemAdapters
    }

    fun setHeaderAdapter(headerAdapter: ArrayAdapter<Any>) {
        this.headerAdapter = headerAdapter
    }

    /**
     * Adds the caption to the header list only when a header adapter is set; the item adapter is
     * added either way.
     */
    fun addSection(caption: Int, adapter: BaseAdapter) {
         headerAdapter?.add(caption)
        itemAdapters.add(adapter)
    }

    fun addSection(caption: Any, adapter: BaseAdapter) {
        headerAdapter?.add(caption)
        itemAdapters.add(adapter)
    }

    // Each section takes one header row followed by its items.
    override fun getCount(): Int {
        var total = 0
        for (adapter in itemAdapters) {
            total += adapter.count + 1
        }
        return total
    }

    override fun isEnabled(position: Int): Boolean {
        val viewType = getItemViewType(position)
        var step = position

        if (viewType == VIEW_TYPE_HEADER) {
            return false
        }

        for (adapter in itemAdapters) {
            // Offset 0 in a section is its header, so item i of the adapter sits at offset i+1,
            // and step - 1 maps back to it.
            val size = adapter.count + 1
            if (step < size) {
                return adapter.isEnabled(step - 1)
            }
            step -= size
        }

        return true
    }


    override fun getItem(position: Int): Any {
        return Any()
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        var step = position
        for (adapter in itemAdapters) {
            val size = adapter.count + 1

            if (step == 0) {
                return VIEW_TYPE_HEADER
            }
            if (step < size) {
                return VIEW_TYPE_ITEM
            }
            step -= size
        }
        // Positions past the last section get -1, which is outside the two declared view types.
        return -1
    }

    /**
     * With item counts 2 and 3, position 4 passes the first section (size 3), leaves step 1 in
     * section 1 and returns item 0 of the second adapter; position 3 gives header 1.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var section = 0
        var step = position
        for (adapter in itemAdapters) {
            val size = adapter.count + 1
            if (step == 0) {
                return headerAdapter?.getView(section, convertView, parent)
            }
            if (step < size) {
                return adapter.getView(step - 1, convertView, parent)
            }
            step -= size
            section++
        }
        return null
    }

    override fun getViewTypeCount(): Int = 2


    /**
     * Child adapters are notified before super, so observers of this adapter read their new
     * counts.
     */
    override fun notifyDataSetChanged() {
        for (adapter in itemAdapters) {
            adapter.notifyDataSetChanged()
        }
        headerAdapter?.notifyDataSetChanged()
        super.notifyDataSetChanged()
    }

    fun getHeaderAdapter(): ArrayAdapter<Any>? {
        return headerAdapter
    }

    fun getItemAdapters(): ArrayList<BaseAdapter> {
        return itemAdapters
    }

    fun replaceHeaderAdapter(headerAdapter: ArrayAdapter<Any>?) {
        this.headerAdapter = headerAdapter
    }

}
