/*
 * Adapts a list of strings for an Android list view, drawing each as one text row on alternating
 * white and gray backgrounds, and filters them by a case-insensitive substring. The filter always
 * searches the full dataSource and hands back a new list. publishResults swaps that list into
 * filteredItemList and notifies the view, and every read in getCount, getItem and getView uses
 * only filteredItemList.
 */
package ctrip.android.devtools.console.model

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import ctrip.android.devtools.R

class SimpleListInfoAdapter(
    private val context: Context,
    private val dataSource: List<String>
) : BaseAdapter(), Filterable {

    private val inflater = LayoutInflater.from(context)

    /**
     * Starts as the full source list, so every item shows until a filter result is published.
     */
    private var filteredItemList: List<String> = dataSource

    override fun getCount() = filteredItemList.size

    override fun getItem(position: Int): Any = filteredItemList[position]

    /**
     * The id is the position in the current filtered list, so one string can get a different id
     * after filtering.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is, so its background and text are both set again on every
        // call below.
        val holder = convertView ?: inflater.inflate(
            R.layout.console_simple_list_item,
            parent,
            false
        )

        val item = getItem(pos) as String

        // Even positions are white and odd ones gray, counted in the filtered list: position 0 is
        // white, 1 gray, 2 white.
        if (pos % 2 == 0) {
            holder.setBackgroundColor(Color.WHITE)
        } else {
            holder.setBackgroundColor(context.resources.getColor(R.color.app_console_list_item_gray))
        }

        item.let {
            holder.findViewById<TextView>(R.id.item_title).text = it
        }

        return holder
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null constraint counts as empty, which restores the whole source list.
                val query = constraint?.toString() ?: ""
                val filtered =
                    if (query.isEmpty()) dataSource
                    else {
                        dataSource.filter {
                            // Empty strings are dropped, and matching ignores case: the query
                            // "http" keeps "GET HTTP/1.1".
                            !TextUtils.isEmpty(it) && it.contains(query, true)
                        }.toMutableList()
                    }
                return FilterResults().apply {
                    values = filtered
                    count = filtered.size
                }
            }

            override fun convertResultToString(resultValue: Any?): CharSequence {
                return super.convertResultToString(resultValue)
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                val values = results?.values
                // With null values the previous list stays, but the view is still told to refresh.
                if (values != null) {
                    @Suppress("UNCHECKED_CAST")
                    filteredItemList = values as List<String>
                }
                notifyDataSetChanged()
            }

        }
    }
}
