/*
 * Shows DevClientManager's network records in a list with a search box. onCreateView builds the
 * adapter over networkList, registers updateListener and runs a first refresh; onDestroyView
 * unregisters it. Each refresh copies the manager's current records into networkList and reapplies
 * the adapter's filter with the last query, so incoming data stays filtered by what was typed.
 */
package ctrip.android.devtools.console.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import ctrip.android.devtools.R
import ctrip.android.devtools.console.model.NetworkInfoAdapter
import ctrip.android.devtools.console.view.SearchView
import ctrip.flipper.appconsole.DevClientDataQueue
import ctrip.flipper.appconsole.DevClientManager
import ctrip.flipper.appconsole.NetworkClientData
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * The console's network tab: the requests DevClientManager recorded, newest last, filtered by url
 * or service code.
 */
class ConsoleNetworkFragment : ConsoleBaseFragment() {

    /**
     * Null until onCreateView, so the safe calls on it do nothing before the view exists.
     */
    private var adapter: NetworkInfoAdapter? = null
    /**
     * The adapter is given this same list object, so refresh changes it in place rather than
     * replacing it.
     */
    private val networkList = mutableListOf<NetworkClientData>()
    /**
     * Kept so each refresh reapplies the last typed filter, not just the next keystroke.
     */
    private var query: String = ""

    private val updateListener = object : DevClientManager.OnDevClientDataUpdateListener {
        override fun onDataUpdate(data: DevClientDataQueue<NetworkClientData>) {
            // The list and adapter are changed on the UI thread, whatever thread the manager
            // notifies on.
            ThreadUtils.runOnUiThread { refresh() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.console_network_fragment, container, false)
        val listView = rootView.findViewById<ListView>(R.id.console_network_list)
        adapter = NetworkInfoAdapter(requireContext(), networkList)
        listView?.adapter = adapter
        rootView.findViewById<SearchView>(R.id.console_network_search_view)?.setSearchTextWatcherListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                query = s?.toString()?.trim() ?: ""
                adapter?.filter?.filter(query)
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Registered after the adapter exists, so the first update's refresh reaches it; paired
        // with the unregister in onDestroyView.
        DevClientManager.getInstance().registerDataUpdateListener(updateListener)
        refresh()
        return rootView
    }

    override fun onDestroyView() {
        // Without this the manager would keep calling refresh for a fragment whose view is gone.
        DevClientManager.getInstance().unregisterDataUpdateListener(updateListener)
        super.onDestroyView()
    }

    private fun refresh() {
        // Clearing before addAll replaces the contents, so repeated updates do not duplicate
        // records.
        networkList.clear()
        networkList.addAll(DevClientManager.getInstance().devClientData)
        adapter?.filter?.filter(query)
    }
}
