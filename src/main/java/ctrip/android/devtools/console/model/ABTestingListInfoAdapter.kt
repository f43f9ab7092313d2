/*
 * Lists A/B test entries, each a map with title, info and detail keys, in rows alternating white
 * and gray. dataSource is never changed. The filter builds a new list from it, and publishResults
 * swaps filteredItemList to that list, which getCount, getItem and getView read from then on. The
 * detail text is set on every bind but starts hidden.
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

/**
 * Rows of the A/B test list: title, info and a detail line shown on tap. The filter keeps rows
 * whose title or info contains the query (case ignored).
 */
class ABTestingListInfoAdapter(
    private val context: Context,
    private val dataSource: List<HashMap<String, String>>
) : BaseAdapter(), Filterable {

    private val inflater = LayoutInflater.from(context)

    /**
     * Starts as dataSource itself, so every row shows until the first filter runs.
     */
    private var filteredItemList: List<HashMap<String, String>> = dataSource

    override fun getCount() = filteredItemList.size

    override fun getItem(position: Int): Any = filteredItemList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(R.layout.console_abtesting_list_item, parent, false)
        // Even positions are white and odd ones gray: rows 0 and 2 white, rows 1 and 3 gray.
        if (pos % 2 == 0) {
            view.setBackgroundColor(Color.WHITE)
        } else {
            view.setBackgroundColor(context.resources.getColor(R.color.app_console_list_item_gray))
        }
        val item = filteredItemList[pos]
        view.findViewById<TextView>(R.id.item_title).text = item["title"]
        view.findViewById<TextView>(R.id.item_info).text = item["info"]
        val detail = view.findViewById<TextView>(R.id.textView_detail)
        detail.text = item["detail"]
        // Hidden on each bind because a reused convertView may come from a row whose detail had
        // been shown.
        detail.visibility = View.GONE
        return view
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null constraint counts as empty, which keeps the whole dataSource.
                val query = constraint?.toString() ?: ""
                // Example: the query "pay" keeps a row titled "PayCheck", because case is ignored.
                // A row whose title and info are both null or empty is dropped for any non-empty
                // query.
                val list = if (query.isEmpty()) dataSource else dataSource.filter {
                    (!TextUtils.isEmpty(it["title"]) && it["title"]!!.contains(query, true))
                            || (!TextUtils.isEmpty(it["info"]) && it["info"]!!.contains(query, true))
                }
                return FilterResults().apply {
                    values = list
                    count = list.size
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                val values = results?.values
                // Null results keep the current list but still notify, so the view redraws.
                if (values != null) {
                    @Suppress("UNCHECKED_CAST")
                    filteredItemList = values as List<HashMap<String, String>>
                }
                notifyDataSetChanged()
            }
        }
    }
}
