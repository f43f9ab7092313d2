/*
 * Shows every A/B experiment known to CtripABTestingManager as a searchable list, and lets a
 * developer force an experiment's version. getData turns the manager's results into
 * title/info/detail row maps, preferring a copy saved in local storage for each experiment. A long
 * press opens a version picker. A changed version is written into the model in mDataList, the list
 * is pushed back to the manager, and a keep-or-discard dialog follows. Either answer sends a local
 * ABTEST_REQ_FINISH broadcast, which the receiver registered in onResume turns into updateData,
 * rebuilding the rows from the manager.
 */
package ctrip.android.devtools.console.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.devtools.R
import ctrip.android.devtools.console.model.ABTestingListInfoAdapter
import ctrip.android.devtools.console.view.SearchView
import ctrip.android.service.abtest.CtripABTestingManager
import ctrip.android.service.abtest.CtripABTestingManager.CtripABTestResultModel
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.StringUtil

import java.util.ArrayList
import java.util.HashMap

class ConsoleABTestingListActivity : CtripBaseActivity() {
    lateinit private var context: Context
    private var abtestSearchView: SearchView? = null
    private var abtestList: ListView? = null
    /**
     * Row maps the adapter displays; getData replaces this list on every rebuild instead of
     * changing it in place.
     */
    private var abDataList: List<HashMap<String, String>>? = ArrayList()
    internal var listViewAdapter: ABTestingListInfoAdapter? = null
    /**
     * Models as returned by the manager. showABSelectedView uses them to find and edit the model
     * behind a row, then hands the whole list back to the manager.
     */
    internal var mDataList: List<CtripABTestResultModel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_console_abtesting_list)
        context = this
        abtestSearchView = findViewById(R.id.console_abtest_search_view)
        abtestSearchView?.setSearchTextHint("search")
        abtestList = findViewById(R.id.console_abtest_list)
        abDataList = getData()
        // getData always returns a list, so an adapter is created here; updateData only swaps
        // adapters once this one exists.
        listViewAdapter = abDataList?.let { ABTestingListInfoAdapter(context, it) }
        abtestList?.adapter = listViewAdapter
        // A tap only toggles the row's detail text in place; neither the data nor the manager is
        // touched.
        abtestList?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, i, l ->
                val tvDetailView: TextView = view.findViewById(R.id.textView_detail)
                if (tvDetailView.visibility == View.VISIBLE) tvDetailView.visibility =
                    View.GONE else tvDetailView.visibility = View.VISIBLE
            }
        // Returning true consumes the long press, so it does not also count as a tap that would
        // toggle the detail text.
        abtestList?.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, i, l ->
                showABSelectedView(i)
                true
            }

        abtestSearchView?.setSearchTextWatcherListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Filtering runs when the box is empty, which passes the empty or null text to
                // clear the filter, or when trimmed text remains. Text of only spaces leaves the
                // previous filter in place, and "  ab " filters on "ab".
                if (TextUtils.isEmpty(s)
                    || !TextUtils.isEmpty(s?.trim())
                ) {
                    listViewAdapter?.filter?.filter(
                        s?.trim()
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }


    /**
     * Builds one map per experiment. For each one, a model saved in local storage under the same
     * expCode replaces the manager's model for display, so a kept override shows its stored
     * version and state.
     */
    fun getData(): ArrayList<HashMap<String, String>> {
        val list: ArrayList<HashMap<String, String>> = ArrayList<HashMap<String, String>>()
        val abModelList: List<CtripABTestResultModel>? =
            CtripABTestingManager.getInstance().getAbtestResultList()
        abModelList?.let {
            for (abModel in it) {
                val map: HashMap<String, String> = HashMap<String, String>()
                var curAbModel = abModel
                val curLocalSpModel: CtripABTestResultModel? =
                    CtripABTestingManager.getInstance()
                        .getABTestingResultFromLocalSP(curAbModel.expCode)
                curLocalSpModel?.let {
                    curAbModel = it
                }
                // showABSelectedView finds the model by comparing this whole title with
                // one built from expCode, so the format must stay as it is.
                map["title"] = "实验编号:${curAbModel.expCode}"
                map["info"] = "实验版本:${curAbModel.expVersion} " +
                        "服务状态:${curAbModel.state}"
                map["detail"] = "开始时间:${curAbModel.beginTime} " +
                        "结束时间:${curAbModel.endTime} " +
                        "默认版本:${curAbModel.expDefaultVersion} " +
                        "实验配置数据:${curAbModel.attrs}"
                list.add(map)
            }
            // mDataList gets the manager's own list, not the local-storage replacements used for
            // the row text. If the manager returns null, mDataList keeps its previous contents.
            mDataList = it
        }
        return list
    }

    private fun showABSelectedView(position: Int) {
        AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setItems(
                arrayOf("A", "B", "C", "D", "E", "F")
            ) { dialog, which ->
                val abList = arrayOf("A", "B", "C", "D", "E", "F")
                // which is the picked index into the same six letters, so the third item gives 2
                // and "C"; the fallback to "A" covers any index beyond them.
                val item = if (which < abList.size) abList[which] else "A"
                // The adapter is expected to hand back the HashMap built by getData for this
                // position.
                val itemData: HashMap<String, String> = listViewAdapter?.getItem(position) as HashMap<String, String>

                // The row title ends with the experiment code, which identifies the model to change
                val itemTitle: String? = itemData["title"]
                for (abItem in mDataList) {
                    if (itemTitle != null) {
                        // The whole title is compared, so only the row's own code matches.
                        if (itemTitle == "实验编号:${abItem.expCode}") {
                            // Picking the version that is already set leaves that model alone, so
                            // no keep dialog appears.
                            if (!StringUtil.equals(abItem.expVersion, item)) {
                                abItem.expVersion = item
                                // show() returns at once, so the loop and setAbtestResultList
                                // below finish before the user answers the keep dialog.
                                showConfirmKeepAlert(abItem)
                            }
                        }
                    }
                }

                // Runs after every pick, changed or not, and pushes the whole list back to the
                // manager, including any edited expVersion.
                CtripABTestingManager.getInstance().setAbtestResultList(mDataList)
            }
            .setTitle("选择实验版本号")
            .show()
    }

    /**
     * Asks whether the edit should outlast the session: yes adds the model to the manager's kept
     * items, and no removes it. Because the dialog is not cancelable and ignores outside taps, it
     * closes only through a button, and each button sends the finish broadcast.
     */
    internal fun showConfirmKeepAlert(abModel: CtripABTestResultModel) {
        val alertDialog = AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setMessage("是否永久保留本次修改？")
            .setNegativeButton("否")
            { dialog, whichButton ->
                CtripABTestingManager.getInstance().removeKeepAbTestItem(abModel)
                sendABTestFinishMsg()
            }
            .setPositiveButton("是")
            { dialog, whichButton ->
                CtripABTestingManager.getInstance().addKeepAbTestItem(abModel)
                sendABTestFinishMsg()
            }.setCancelable(false).create()

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Sent through LocalBroadcastManager on the application, so only receivers in this process see
     * it. With no application available nothing is sent and the list is not refreshed.
     */
    internal fun sendABTestFinishMsg() {
        val intent = Intent("ABTEST_REQ_FINISH")
        val application = FoundationContextHolder.getApplication()
        if (null != application) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        }
    }

    /**
     * Rebuilds the row maps and mDataList from the manager, then gives the list a new adapter on them.
     */
    fun updateData() {
        // getData also resets mDataList, so later picks edit the fresh models.
        abDataList = getData()
        // A new adapter is built instead of updating the old one; nothing happens before onCreate
        // has created the first adapter.
        if (listViewAdapter != null) {
            listViewAdapter = abDataList?.let { ABTestingListInfoAdapter(context, it) }
            abtestList?.adapter = listViewAdapter
            listViewAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Refreshes the list whenever the finish action arrives, whether it came from this screen's
     * keep dialog or from another sender of the same action.
     */
    private val mFocusNewStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("ABTEST_REQ_FINISH" == intent.action) {
                this@ConsoleABTestingListActivity.updateData()
            }
        }
    }
    /**
     * Guards against registering twice, since onResume runs on every return to the screen. The
     * receiver stays registered while the screen is paused and is removed only in onDestroy.
     */
    private var bIsFocusReceiverRegistered = false

    override fun onResume() {
        super.onResume()
        if (!bIsFocusReceiverRegistered) {
            bIsFocusReceiverRegistered = true
            val intentFilter = IntentFilter()
            intentFilter.addAction("ABTEST_REQ_FINISH")
            val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
            localBroadcastManager.registerReceiver(mFocusNewStateReceiver, intentFilter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterFocusReceiver()
    }

    /**
     * The flag is cleared before unregistering, so a failed unregister is only logged and is not
     * tried again.
     */
    private fun unregisterFocusReceiver() {
        if (bIsFocusReceiverRegistered) {
            bIsFocusReceiverRegistered = false
            try {
                val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
                localBroadcastManager.unregisterReceiver(mFocusNewStateReceiver)
            } catch (ex: Exception) {
                LogUtil.e(ex.message)
            }
        }
    }
}
