/*
 * Shows a list of five developer tools, and tapping a row logs that tool's type key and opens the
 * matching activity. titleList gives the row text, titleTypeList gives the logged key, and the
 * when branches choose the activity. All three are matched only by position.
 */
package ctrip.android.devtools.console.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import ctrip.android.devtools.R
import ctrip.android.devtools.console.AppConsoleUtils
import ctrip.android.devtools.console.activity.ConsoleABTestingListActivity
import ctrip.android.devtools.console.activity.ConsoleFileListActivity
import ctrip.android.devtools.console.activity.ConsoleMobileConfigListActivity
import ctrip.android.devtools.console.activity.ConsolePackageActivity
import ctrip.android.devtools.console.activity.ConsoleStorageListActivity
import ctrip.android.devtools.console.model.SimpleListInfoAdapter
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil

/**
 * 移动端工具箱
 */
class ConsoleMoreFragment : ConsoleBaseFragment() {

    private var listView: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.console_more_fragment, container, false)
        listView = rootView.findViewById(R.id.console_more_list)
        // titleList, titleTypeList and the when branches must stay in the same order, so adding or
        // moving a tool means changing all three together.
        val titleList = arrayListOf("ABTesting","MobileConfig","Storage","沙盒文件浏览","增量服务")
        val titleTypeList = arrayListOf("abtest","mobileconfig","storage","sandbox","incremental")
        val adapter = SimpleListInfoAdapter(requireContext(),titleList)
        listView?.adapter = adapter
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            AppConsoleUtils.logTabClick(titleTypeList[position], null)
            when(position) {
                0 ->{
                    // Each intent uses the app-wide FoundationContextHolder.context, but is
                    // started through the fragment's startActivity.
                    startActivity(Intent(FoundationContextHolder.context,ConsoleABTestingListActivity::class.java))
                }
                1 ->{
                    startActivity(Intent(FoundationContextHolder.context,ConsoleMobileConfigListActivity::class.java))
                }
                2 ->{
                    startActivity(Intent(FoundationContextHolder.context,ConsoleStorageListActivity::class.java))
                }
                3 ->{
                    startActivity(Intent(FoundationContextHolder.context,ConsoleFileListActivity::class.java))
                }
                4 ->{
                    startActivity(Intent(FoundationContextHolder.context,ConsolePackageActivity::class.java))
                }
                else -> {
                    // Any position without a branch only logs an error and opens nothing.
                    LogUtil.e("ConsoleCustomerFragment","not imp")
                }
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }
}
