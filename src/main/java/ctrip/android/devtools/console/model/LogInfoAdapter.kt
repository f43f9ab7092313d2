/*
 * Shows UBT log entries as rows with alternating colours and narrows them by a JSON search
 * constraint. The init block points filteredItemList at dataSource, so every entry shows until a
 * filter runs. getCount, getItem and getView all read that list. The filter builds a new list from
 * dataSource on each run, and publishResults swaps it in and redraws. Tapping a row's detail icon
 * pretty-prints that entry's ubtData in a ConsoleInfoDialog.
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

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.iconfont.IconFontView
import ctrip.android.devtools.R
import ctrip.android.devtools.console.AppConsoleUtils
import ctrip.android.devtools.console.view.ConsoleInfoDialog

import org.json.JSONObject

/**
 * UBT日志适配器
 */
class LogInfoAdapter(
    private val context: Context,
    private val dataSource: List<UbtDataModel>
) : BaseAdapter(), Filterable {
    private val inflater: LayoutInflater
    /**
     * Holds the rows currently shown. It is replaced as a whole in publishResults and never
     * changed in place.
     */
    private var filteredItemList: List<UbtDataModel>

    override fun getItem(position: Int): Any {
        // Positions index the filtered list, so after filtering, position 0 is the first match
        // rather than the first entry of dataSource.
        return filteredItemList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so an item's id changes whenever the filter changes the
        // list.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // 复用或创建 View实例
        val view = convertView ?: inflater.inflate(R.layout.console_log_list_item, parent, false)

        // 获取实例
        val model = getItem(position) as UbtDataModel

        // 灰色间隔
        if (position % 2 == 0) {
            // Even positions are white and odd ones grey. The colour is set on every call because
            // a recycled convertView still has the colour of the row it showed before.
            view.setBackgroundColor(Color.WHITE)
        } else {
            view.setBackgroundColor(context.resources.getColor(R.color.app_console_list_item_gray))
        }

        // 设置日志类型
        val logType: TextView = view.findViewById(R.id.log_type)
        // typeFormat always sets both text and background, so a recycled view never keeps the
        // previous row's badge.
        typeFormat(logType, model.ubtType)

        // Key
        val logKey: TextView = view.findViewById(R.id.log_key)
        logKey.text = model.ubtKey

        // 时间
        val logTime: TextView = view.findViewById(R.id.log_ts)
        logTime.text = AppConsoleUtils.timeFormat(model.ubtTs)

        // PV
        val logpvid: TextView = view.findViewById(R.id.log_pvid)
        logpvid.text = model.pvid.toString()

        // 页面
        val logpage: TextView = view.findViewById(R.id.log_page)
        logpage.text = model.page

        // 查看详情
        val goButton: IconFontView = view.findViewById(R.id.log_go_detail)
        // Each getView call sets a new listener that captures this row's model, so a recycled view
        // opens the entry it currently shows.
        goButton.setOnClickListener {
            // The entry is serialized by one JSON library and then reparsed by org.json in
            // formatJson only to indent it.
            val detailJson = JSON.toJSONString(model.ubtData)
            val formatJson = formatJson(detailJson)
            val dialog = ConsoleInfoDialog("UBT", formatJson, "")
            // The dialog needs a supportFragmentManager, so with any other kind of context the tap
            // does nothing.
            if (context is FragmentActivity) {
                dialog.show(context.supportFragmentManager, "ConsoleInfoPanel")
            }
        }
        return view
    }

    override fun getCount(): Int {
        return filteredItemList.size
    }

    /**
     * 格式化json字符串
     * @param jsonString
     */
    fun formatJson(jsonString: String): String {
        var formattedJson = jsonString
        try {
            val jsonObject = JSONObject(jsonString)
            // Nested levels are indented by four spaces per level; for example {"a":{"b":1}} puts
            // "b" eight spaces in.
            formattedJson = jsonObject.toString(4) // 4是缩进数
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedJson
    }

    /**
     * 日志类型
     * @param textView
     * @param strType
     */
    private fun typeFormat(textView: TextView, strType: String?) {
        // Each known ubtType gets its own label and badge colour. Any other value, including null,
        // shows the raw type with no badge colour.
        if ("m_action" == strType) {
            textView.text = "Action"
            textView.setBackgroundColor(Color.parseColor("#F1BC5D"))
        } else if ("m_pv" == strType) {
            textView.text = "PageView"
            textView.setBackgroundColor(Color.parseColor("#E76033"))
        } else if ("m_devtrace" == strType) {
            textView.text = "DevTrace"
            textView.setBackgroundColor(Color.parseColor("#448EF7"))
        } else if ("m_trace" == strType) {
            textView.text = "Trace"
            textView.setBackgroundColor(Color.parseColor("#3853E2"))
        } else if ("m_metric" == strType) {
            textView.text = "Metric"
            textView.setBackgroundColor(Color.parseColor("#5ABFC0"))
        } else if ("m_monitor" == strType) {
            textView.text = "Monitor"
            textView.setBackgroundColor(Color.parseColor("#72C140"))
        } else if ("m_exposure" == strType) {
            textView.text = "Exposure"
            textView.setBackgroundColor(Color.parseColor("#6A32C9"))
        } else if ("m_malfunction" == strType) {
            textView.text = "Error"
            textView.setBackgroundColor(Color.parseColor("#E13C39"))
        } else if ("m_hybrid" == strType) {
            textView.text = "Hybrid"
            textView.setBackgroundColor(Color.parseColor("#808080"))
        } else {
            textView.text = strType ?: ""
            textView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // 搜索条件为JSON: {"type": [...], "key": "..."}
                val searchJson = constraint?.toString() ?: ""

                val results = FilterResults()
                val newList = if (searchJson.isEmpty()) {
                    dataSource // 如果搜索内容为空，则显示所有数据
                } else {
                    // The constraint is expected to be a JSON object, as in
                    // {"type":["m_pv"],"key":"home"}.
                    val mJSONObject = JSONObject(searchJson)
                    val typeList = mutableListOf<String>()
                    val typeArray =
                        if (mJSONObject.has("type")) mJSONObject.getJSONArray("type") else null
                    typeArray?.let {
                        val length = typeArray.length()
                        for (i in 0 until length) {
                            val obj = typeArray.get(i)
                            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                                typeList.add(obj.toString())
                            }
                        }
                    }
                    // A missing "key" becomes "", which counts as no key condition below.
                    val key = if (mJSONObject.has("key")) mJSONObject.get("key") else ""
                    // If there is neither a non-empty key nor any type, for example {"type":[]},
                    // the full list is kept.
                    if (key != null && !TextUtils.isEmpty(key.toString()) ||
                        typeList.size >= 1
                    ) {
                        // An entry matches if its ubtKey contains the key ignoring case, or if its
                        // ubtType is in typeList. Because the two are OR-ed,
                        // {"type":["m_pv"],"key":"home"} keeps every m_pv entry plus any entry
                        // whose key contains "Home" or "home".
                        dataSource.filter { item ->
                            (!TextUtils.isEmpty(key.toString()) && item.ubtKey.contains(
                                key.toString(),
                                true
                            )) ||
                                    (typeList.size > 0) &&
                                    (typeList.contains(item.ubtType))
                        }
                    } else {
                        dataSource // 如果搜索内容为空，则显示所有数据
                    }
                }

                results.values = newList
                results.count = newList.size

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                results?.values?.let {
                    // The cast holds because performFiltering stores a List<UbtDataModel> in
                    // values.
                    filteredItemList = it as List<UbtDataModel>
                }
                // The refresh runs even when results is null, so the list view redraws from
                // whatever filteredItemList holds.
                notifyDataSetChanged()
            }

            override fun convertResultToString(resultValue: Any?): CharSequence {
                return super.convertResultToString(resultValue)
            }
        }
    }

    init {
        inflater = LayoutInflater.from(context)
        this.filteredItemList = dataSource
    }
}
