/*
 * Shows the app's UBT log entries in a list and lets the user narrow them with type checkboxes and
 * a search box. initData copies the data manager's current queue into logList and registers a
 * listener, and every later update is posted to the UI thread and passed to refreshData. Checkbox
 * clicks change typeCheckList, and filterType sends the selection to the adapter's filter as
 * {"type":[...]} JSON. Search text is sent to the same filter as {"key":...} JSON. Each filter
 * change is also logged as a dev trace, and the listener is unregistered in onDestroyView.
 */
package ctrip.android.devtools.console.fragment

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.devtools.R
import ctrip.android.devtools.console.AppConsoleDataManager
import ctrip.android.devtools.console.AppConsoleUtils
import ctrip.android.devtools.console.model.LogInfoAdapter
import ctrip.android.devtools.console.model.UbtDataModel
import ctrip.android.devtools.console.view.ConsoleInfoDialog
import ctrip.android.devtools.console.view.SearchView
import ctrip.flipper.appconsole.DevClientDataQueue
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * 埋点
 */
class ConsoleLogFragment : ConsoleBaseFragment() {

    private var searchView: SearchView? = null
    private var logListView: ListView? = null
    private var clearView: TextView? = null
    /**
     * The same list instance is handed to LogInfoAdapter, and refreshData changes it in place, so
     * it must never be reassigned or the adapter would keep showing the old list.
     */
    private val logList = mutableListOf<UbtDataModel>()
    private var logAdapter: LogInfoAdapter? = null
    /**
     * Holds the type tags of the ticked boxes in click order, with no duplicates because only
     * typeCheckFormat changes it.
     */
    private val typeCheckList = mutableListOf<String>()
    private var isDevTraceCheck = false
    private var isMetricCheck = false
    private var isPvCheck = false
    private var isTraceCheck = false
    private var isOtherTopicCheck = false

    /**
     * Update callbacks go through ThreadUtils.runOnUiThread, so logList and the adapter are only
     * changed on the UI thread.
     */
    private val ubtLogUpdateListener = AppConsoleDataManager.OnDevClientUBTLogDataUpdateListener { dataList -> ThreadUtils.runOnUiThread { refreshData(dataList) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.console_log_fragment, container, false)
        searchView = rootView.findViewById(R.id.console_log_search_view)
        searchView?.setSearchTextHint("search")
        clearView = rootView.findViewById(R.id.console_log_clear_view)
        clearView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AppConsoleDataManager.getInstance().clearUbtLogDataQueue()
                // After clearing the manager's queue, this passes a new empty queue, so
                // refreshData empties the list at once instead of waiting for the next update.
                refreshData(DevClientDataQueue(5))
            }
        })
        rootView.findViewById<CheckBox>(R.id.console_log_pv_ck)
            .apply {
                this.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The checkbox has already toggled when onClick runs, so isChecked is the
                        // new state. this@apply refers to the checkbox, not to the listener
                        // object.
                        isPvCheck = this@apply.isChecked
                        typeCheckFormat(isPvCheck,"m_pv")
                        filterType()
                        logTabClick("pv",isPvCheck)
                    }
                })
            }
        rootView.findViewById<CheckBox>(R.id.console_log_dev_trace_ck)
            .apply {
                this.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        isDevTraceCheck = this@apply.isChecked
                        typeCheckFormat(isDevTraceCheck,"m_devtrace")
                        filterType()
                        logTabClick("devtrace",isDevTraceCheck)
                    }
                })
            }
        rootView.findViewById<CheckBox>(R.id.console_log_trace_ck)
            .apply {
                this.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        isTraceCheck = this@apply.isChecked
                        typeCheckFormat(isTraceCheck,"m_trace")
                        filterType()
                        logTabClick("trace",isTraceCheck)
                    }
                })
            }
        rootView.findViewById<CheckBox>(R.id.console_log_metric_ck)
            .apply {
                this.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        isMetricCheck = this@apply.isChecked
                        typeCheckFormat(isMetricCheck,"m_metric")
                        filterType()
                        logTabClick("metrics",isMetricCheck)
                    }
                })
            }
        rootView.findViewById<CheckBox>(R.id.console_log_other_ck)
            .apply {
                this.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        isOtherTopicCheck = this@apply.isChecked
                        // This one box adds or removes five tags together, and filterType runs
                        // only once after all five have changed.
                        typeCheckFormat(isOtherTopicCheck,"m_monitor")
                        typeCheckFormat(isOtherTopicCheck,"m_action")
                        typeCheckFormat(isOtherTopicCheck,"m_exposure")
                        typeCheckFormat(isOtherTopicCheck,"m_malfunction")
                        typeCheckFormat(isOtherTopicCheck,"m_hybrid")
                        filterType()
                        logTabClick("other",isOtherTopicCheck)
                    }
                })
            }
        logListView = rootView.findViewById(R.id.console_log_list)
        // The adapter is built on logList itself, so refreshData's in-place changes plus
        // notifyDataSetChanged are all it needs to redraw.
        logAdapter = LogInfoAdapter(requireContext(), logList)
        logListView?.setAdapter(logAdapter)
        // This registers the update listener. The matching unregister is in onDestroyView, so each
        // created view registers once and removes that registration when destroyed.
        initData()
        logListView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val item = logListView?.adapter?.getItem(position) as UbtDataModel
            // The entry's ubtData is serialized with fastjson and pretty-printed by formatJson
            // before it is shown in a dialog titled "UBT".
            val ubtDataModelToJson = JSON.toJSONString(item.ubtData)
            val info = AppConsoleUtils.formatJson(ubtDataModelToJson)
            val networkInfoPanel = ConsoleInfoDialog("UBT", info, "")
            val context = context
            // The dialog needs a FragmentManager, so if the host is not a FragmentActivity the
            // click does nothing.
            if (context is FragmentActivity) {
                networkInfoPanel.show(context.supportFragmentManager, "ConsoleInfoPanel")
            }
        }
        logListView?.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ): Boolean {
                val data = logListView?.adapter?.getItem(position) as UbtDataModel
                val cmb: ClipboardManager =
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // A long press copies only the entry's ubtKey to the clipboard. Returning true
                // consumes the event.
                cmb.text = data.ubtKey
                return true
            }
        }
        searchView?.setSearchTextWatcherListener(object : TextWatcher {
            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Empty text sends an empty key, so deleting the whole query clears the search
                // filter.
                if (TextUtils.isEmpty(charSequence)) {
                    logAdapter?.filter?.filter(JSONObject().put("key", "").toString())
                    return
                }
                val filterJson = JSONObject()
                try {
                    // The query is trimmed, so "  pv " is sent as {"key":"pv"}, and a query of
                    // only spaces is sent as an empty key. If put throws, the error is swallowed
                    // and {} is still sent to the filter.
                    filterJson.put("key", charSequence?.toString()?.trim())
                } catch (t: Throwable) {
                }
                logAdapter?.filter?.filter(filterJson.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
                try {
                    val map = HashMap<String?, String?>()
                    map["type"] = "search"
                    map["text"] = editable?.toString()
                    // This runs after every edit, so each keystroke logs the full current text as
                    // a "search" usage event.
                    UBTLogUtil.logDevTrace("app_console_log_usage_click", map)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }
        })
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Unregistering before super ends the manager's reference to the listener, which captures
        // this fragment, so no further refreshes run on a destroyed view.
        AppConsoleDataManager.getInstance().unregisterUBTLogDataUpdateListener(ubtLogUpdateListener)
        super.onDestroyView()
    }

    /**
     * The call is idempotent: checking a present tag or unchecking an absent one changes nothing.
     * An empty type is ignored.
     */
    private fun typeCheckFormat(ck: Boolean, type: String) {
        if (TextUtils.isEmpty(type)) return
        if (ck) {
            if (!typeCheckList.contains(type)) {
                typeCheckList.add(type)
            }
        } else {
            if (typeCheckList.contains(type)) {
                typeCheckList.remove(type)
            }
        }
    }

    /**
     * The JSON is built from the current selection. For example, ticking pv and then trace gives
     * {"type":["m_pv","m_trace"]}, and unticking every box gives {"type":[]}. If building the JSON
     * fails, the error is swallowed and whatever was built is still sent.
     */
    private fun filterType() {
        val filterTypeArray = JSONArray()
        val filterTypeObj = JSONObject()
        try {
            for (type in typeCheckList) {
                if (!TextUtils.isEmpty(type)) {
                    filterTypeArray.put(type)
                }
            }
            filterTypeObj.put("type", filterTypeArray)
        } catch (t: Throwable) {
        }
        logAdapter?.filter?.filter(filterTypeObj.toString())
    }

    fun initData() {
        // The manager's current entries are copied into a fresh queue bounded by
        // MAX_DEV_CLIENT_DATA_COUNT. The listener is registered only after this copy, and later
        // updates arrive through refreshData.
        val dataQueue = DevClientDataQueue<UbtDataModel>(AppConsoleDataManager.MAX_DEV_CLIENT_DATA_COUNT)
        dataQueue.addAll(AppConsoleDataManager.getInstance().ubtLogDataQueue)
        AppConsoleDataManager.getInstance().registerUBTLogDataUpdateListener(ubtLogUpdateListener)
        refreshData(dataQueue)
    }

    /**
     * The contents of logList are replaced with dataList. Any exception is printed and swallowed,
     * so a failure can leave the list partly filled and the adapter not notified.
     */
    internal fun refreshData(dataList: DevClientDataQueue<UbtDataModel>) {
        try {
            logList.clear()
            if (!dataList.isEmpty()) {
                logList.addAll(dataList)
            }
            logAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logTabClick(
        type: String,
        choosed: Boolean
    ) {
        try {
            val map = HashMap<String?, String?>()
            map["type"] = type
            // The checkbox state is sent as "1" when checked and "0" when not, under the same
            // event name as search usage.
            map["choosed"] = if (choosed) "1" else "0"
            UBTLogUtil.logDevTrace("app_console_log_usage_click", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
