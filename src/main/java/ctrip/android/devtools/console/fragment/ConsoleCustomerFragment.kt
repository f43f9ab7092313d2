/*
 * Lists console entry points as text rows and runs the matching handler when one is tapped.
 * onCreateView builds two parallel lists: display strings and CustomerImpModel entries. A built-in
 * default is always at index 0, followed by registered entrances from AppConsoleImpManager. The
 * click listener relies on both lists sharing indexes.
 */
package ctrip.android.devtools.console.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.devtools.R
import ctrip.android.devtools.console.AppConsoleImpManager
import ctrip.android.devtools.console.AppConsoleImpManager.CustomerImpModel
import ctrip.android.devtools.console.model.SimpleListInfoAdapter

import java.util.ArrayList

class ConsoleCustomerFragment : ConsoleBaseFragment() {
    private var listView: ListView? = null
    private var customerEntranceList: MutableList<CustomerImpModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView = inflater.inflate(R.layout.console_customer_fragment, container, false)
        listView = rootView.findViewById(R.id.console_customer_list)
        val list = ArrayList<String>()
        // Cleared on each view creation so a recreated view does not repeat entries. The string
        // list is created new each time.
        customerEntranceList.clear()
        val defaultCustomerEntrance = getDefaultEntrance()
        customerEntranceList.add(defaultCustomerEntrance)
        list.add(defaultCustomerEntrance.entranceText!!)

        val entranceList = AppConsoleImpManager.instance.entranceList
        if (entranceList != null && entranceList.isNotEmpty()){
            for (customerImpModel in entranceList){
                // Skip entrances without text or with text already listed
                if (customerImpModel.entranceText != null && customerImpModel.entranceText!!.isNotEmpty()){
                    // Texts are compared exactly, so the first entrance with a given text wins,
                    // and one matching the default's text is never added.
                    if (!list.contains(customerImpModel.entranceText!!)) {
                        customerEntranceList.add(customerImpModel)
                        list.add(customerImpModel.entranceText!!)
                    }
                }
            }
        }

        var simpleListAdapter = SimpleListInfoAdapter(context!!, list)
        listView?.setAdapter(simpleListAdapter)
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    // position maps straight into customerEntranceList because it and list were
                    // appended in lockstep. An out-of-range index throws and is caught below.
                    val customerImpModel = customerEntranceList[position]
                    if (customerImpModel != null && customerImpModel!!.entranceClickListener != null){
                        customerImpModel.entranceClickListener!!.onClick(position, customerImpModel.entranceText)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        return rootView
    }


    override fun onResume() {
        super.onResume()
    }

    private fun getDefaultEntrance():CustomerImpModel{
        // The handler only shows a toast with the entrance's own label, so tapping the default row
        // does nothing else.
        return CustomerImpModel("自定义入口"
            , object : AppConsoleImpManager.CustomerEntranceHandler {
                override fun onClick(index: Int, entranceName: String?) {
                    CommonUtil.showToast("自定义入口")
                }
            }
        )
    }
}
