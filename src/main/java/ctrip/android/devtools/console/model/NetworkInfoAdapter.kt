/*
 * Lists captured network requests as rows with alternating colours and narrows them by a plain
 * search text. Each row shows path, host, time, method and a response summary. filteredItemList
 * starts as dataSource and is swapped in the filter's publishResults, and getCount, getItem and
 * getView read it. Each row has a request view and a response view. Each one opens indented JSON
 * of the URL, the matching headers and the body in a ConsoleInfoDialog, and the tap is logged
 * through AppConsoleUtils.logNetworkTabClick.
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

import ctrip.android.devtools.R
import ctrip.android.devtools.console.AppConsoleUtils
import ctrip.android.devtools.console.view.ConsoleInfoDialog
import ctrip.flipper.appconsole.NetworkClientData

import java.net.URL

import org.json.JSONObject

/**
 * Network列表数据适配器
 */
class NetworkInfoAdapter(
    private val context: Context,
    private val dataSource: List<NetworkClientData>
) :
    BaseAdapter(),
    Filterable {
    private val inflater: LayoutInflater
    private var filteredItemList: List<NetworkClientData>

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // 复用或创建 View实例
        val view = convertView ?: inflater.inflate(
            R.layout.console_network_list_item, parent, false
        )

        // These values are defaults. The method stays "POST" unless the request has a non-empty
        // method of its own.
        var uri = ""
        var host = ""
        var method = "POST"

        // 获取实例
        val model = getItem(position) as NetworkClientData

        // 灰色间隔
        if (position % 2 == 0) {
            view.setBackgroundColor(Color.WHITE)
        } else {
            view.setBackgroundColor(context.resources.getColor(R.color.app_console_list_item_gray))
        }

        // 设置路径
        if (!TextUtils.isEmpty(model.requestClientData.uri)) {
            uri = URL(model.requestClientData.uri).path
            host = URL(model.requestClientData.uri).host
            if (!TextUtils.isEmpty(model.requestClientData.method)) {
                method = model.requestClientData.method
            }
        } else {
            // Without a URI, the row shows serverCode where the path would be and the fixed host
            // "sotp".
            uri = model.requestClientData.serverCode
            host = "sotp"
        }
        val networuUrl: TextView = view.findViewById(R.id.network_url)
        networuUrl.text = uri

        // 网络Host
        val networuHost: TextView = view.findViewById(R.id.network_host)
        networuHost.text = host

        // 时间
        val logTime: TextView = view.findViewById(R.id.network_ts)
        logTime.text = AppConsoleUtils.timeFormat(model.requestClientData.timeStamp)

        // 请求方法
        val logpage: TextView = view.findViewById(R.id.network_method)
        logpage.text = method

        // 请求结果: 状态码/数据大小/耗时
        var statusCode = ""
        var statusSize = ""
        var statusTime = ""
        val networkResult: TextView = view.findViewById(R.id.network_status_code)
        // When there is no response, the status text is cleared explicitly, because a recycled
        // view would otherwise keep the previous row's code.
        if (model.responseClientData != null) {
            statusCode = model.responseClientData.statusCode.toString()
            networkResult.text = statusCode

            if (model.responseClientData.body != null) {
                statusSize = model.responseClientData.body.size.toString()
            }
            if (model.responseClientData.gatewayTime != null) {
                statusTime = model.responseClientData.gatewayTime
            }
        } else {
            networkResult.text = ""
        }
        var respInfo = ""
        // Size and time are combined. A size of 512 with gatewayTime "0.3" gives the size, a fixed
        // suffix, five spaces, then "0.3 s". With no size, the text starts with the spaces.
        if (!TextUtils.isEmpty(statusSize)) {
            respInfo = "$statusSize\u5B57\u8282"
        }
        if (!TextUtils.isEmpty(statusTime)) {
            respInfo = "$respInfo     $statusTime s"
        }
        val networkRespInfo: TextView = view.findViewById(R.id.network_result_info)
        networkRespInfo.text = respInfo


        // 查看网络请求的详情
        val reqView = view.findViewById<TextView>(R.id.network_item_request)
        // The listener captures this row's model and is replaced on each getView call, so recycled
        // views open the right request.
        reqView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val formatJson = requestJson(model)
                val dialog =
                    ConsoleInfoDialog("Network", formatJson, "request")
                // Only a FragmentActivity can host the dialog. With any other context the dialog
                // is skipped, but the click is still logged.
                if (context is FragmentActivity) {
                    dialog.show(context.supportFragmentManager, "ConsoleInfoPanel")
                }
                AppConsoleUtils.logNetworkTabClick("request", null)
            }
        })

        // 查看网络响应的详情
        val respView = view.findViewById<TextView>(R.id.network_item_response)
        respView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val formatJson = responseJson(model)
                val dialog =
                    ConsoleInfoDialog("Network", formatJson, "response")
                if (context is FragmentActivity) {
                    dialog.show(context.supportFragmentManager, "ConsoleInfoPanel")
                }
                AppConsoleUtils.logNetworkTabClick("response", null)
            }
        })

        return view
    }

    override fun getCount(): Int {
        return filteredItemList.size
    }

    override fun getItem(position: Int): Any {
        return filteredItemList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 处理request的显示内容
     *
     * @param model
     * @return
     */
    private fun requestJson(model: NetworkClientData?): String {
        val jobj = JSONObject()
        if(model == null){
            // A null model gives "{}".
            return jobj.toString(4)
        }
        // Any failure inside put is swallowed, and keys already added are kept. In org.json a null
        // value removes the key, so a null header or body is left out.
        try {
            jobj.put("url", model.requestClientData.uri)
            jobj.put("header", model.requestHeaders)
            jobj.put("body", model.requestBody)
        } catch (e: Exception) {
        }
        return jobj.toString(4)
    }

    /**
     * 处理response的显示内容
     *
     * @param model
     * @return
     */
    private fun responseJson(model: NetworkClientData?): String {
        val jobj = JSONObject()
        if(model == null){
            return jobj.toString(4)
        }
        try {
            // The response view reuses the request's URI as its "url".
            jobj.put("url", model.requestClientData.uri)
            jobj.put("header", model.responseHeaders)
            jobj.put("body", model.responseBody)
        } catch (e: Exception) {
        }
        return jobj.toString(4)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Unlike the UBT filter, the constraint here is plain text, not JSON.
                val searchText = constraint?.toString() ?: ""

                val results = FilterResults()
                val filtered = if (searchText.isEmpty()) {
                    dataSource // 如果搜索内容为空，则显示所有数据
                } else {
                    // This is a case-insensitive substring match on the URI or the serverCode. For
                    // example, "LOGIN" keeps a request whose URI contains /login, and empty fields
                    // never match.
                    dataSource.filter { item ->
                        val uri = item.requestClientData.uri
                        val serverCode = item.requestClientData.serverCode
                        (!TextUtils.isEmpty(uri) && uri.contains(
                            searchText,
                            true
                        )) || (!TextUtils.isEmpty(serverCode) && serverCode.contains(
                            searchText,
                            true
                        ))
                    }
                }

                results.values = filtered
                results.count = filtered.size

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                results?.values?.let {
                    // The cast holds because performFiltering stores a List<NetworkClientData> in
                    // values.
                    filteredItemList = it as List<NetworkClientData>
                }
                // The list view redraws even when results is null.
                notifyDataSetChanged()
            }

            override fun convertResultToString(resultValue: Any?): CharSequence {
                return super.convertResultToString(resultValue)
            }
        }
    }

    init {
        inflater = LayoutInflater.from(context)
        // Until the first filter runs, the adapter shows dataSource itself.
        this.filteredItemList = dataSource
    }
}
