/*
 * ListView adapter that draws each AppInfoDataModel either as a gray section title or as a white
 * name/value row, chosen by the model's type. Row views are recycled, so each branch sets
 * visibility and background again rather than relying on the view's previous state.
 */
package ctrip.android.devtools.console

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.devtools.R
import ctrip.android.devtools.console.fragment.ConsoleBaseInfoFragment

class BaseInfoAdapter(private val context: Context, private val dataSource: List<ConsoleBaseInfoFragment.AppInfoDataModel>):BaseAdapter() {

    /**
     * Created once from the given context and reused for every row inflation.
     */
    private val inflater:LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they change whenever the list order changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var itemConvertView: View? = convertView
        if(itemConvertView==null){
            // Inflates only when no recycled view is supplied. attachToRoot is false because the
            // ListView attaches the row itself.
            itemConvertView = inflater.inflate(R.layout.console_baseinfo_list_item, parent,false)
        }
        val model = getItem(position) as ConsoleBaseInfoFragment.AppInfoDataModel
        val title = itemConvertView!!.findViewById<TextView>(R.id.item_title)
        val infoLayout = itemConvertView.findViewById<LinearLayout>(R.id.item_info_layout)
        val name = itemConvertView.findViewById<TextView>(R.id.item_name)
        val value = itemConvertView.findViewById<TextView>(R.id.item_value)
        // type 0: title row, type 1: name/value row
        if(model.type == 0){
            // Type 0 shows only the title. The name/value layout is hidden because a recycled view
            // may have been a type 1 row.
            title.visibility = View.VISIBLE
            title.text = model.title
            infoLayout.visibility = View.GONE
            itemConvertView.setBackgroundColor(context!!.resources.getColor(R.color.app_console_list_item_gray))
        }else if(model.type == 1) {
            // Type 1 hides and clears the title, then fills the name and value fields.
            title.visibility = View.GONE
            title.text = ""
            infoLayout.visibility = View.VISIBLE
            name.text  = model.name
            value.text = model.value
            // A type other than 0 or 1 matches neither branch, so the recycled view keeps the
            // previous row's content.
            itemConvertView.setBackgroundColor(Color.WHITE)
        }

        return itemConvertView
    }
}
