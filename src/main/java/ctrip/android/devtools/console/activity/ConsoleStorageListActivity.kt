/*
 * Lists storage domains from either CTKVStorage's MMKV store or the app's SharedPreferences files,
 * and shows a tapped domain's entries as JSON in a ConsoleInfoDialog. onCreate loads the MMKV
 * domains into domainList and builds the adapter over that list. The two tab clicks set isMMKV,
 * then refill the same list in place and notify the adapter. The item click branches on isMMKV to
 * choose the reader. Text typed in the search view is trimmed and passed to the adapter's filter.
 */
package ctrip.android.devtools.console.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.devtools.R
import ctrip.android.devtools.console.model.SimpleListInfoAdapter
import ctrip.android.devtools.console.view.ConsoleInfoDialog
import ctrip.android.devtools.console.view.SearchView
import ctrip.foundation.storage.CTKVStorage
import ctrip.foundation.storage.MMKVFlipperDetail

import java.io.File

import org.json.JSONObject

class ConsoleStorageListActivity : CtripBaseActivity() {

    private var context: Context? = null
    private var storageList: ListView? = null
    private var listViewAdapter: SimpleListInfoAdapter? = null
    private var storageSearchView: SearchView? = null
    private var kvText: TextView? = null
    private var spText: TextView? = null
    /**
     * Selects which store the item click reads from; it starts true because onCreate first fills
     * the list with MMKV domains.
     */
    private var isMMKV : Boolean = true

    /**
     * Replaced in onCreate by the list CTKVStorage returns; if that is null, no adapter is built
     * and the list stays blank, and the tab clicks cannot fill it either.
     */
    private var domainList: MutableList<String>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.console_storage_list_activity)
        context = this
        storageSearchView = findViewById(R.id.console_storage_search_view)
        storageSearchView?.apply {
            setSearchTextHint("search")
        }

        kvText = findViewById(R.id.storage_kv)
        kvText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                isMMKV = true
                val allMMKVDomain = CTKVStorage.getInstance().allMMKVDomain
                // Cleared before adding so that switching tabs replaces the rows instead of
                // merging both stores' domains; a null or empty result leaves the list empty.
                domainList?.clear()

                if (!allMMKVDomain.isNullOrEmpty()) {
                    domainList?.addAll(allMMKVDomain)
                }

                if (listViewAdapter != null) {
                    listViewAdapter!!.notifyDataSetChanged()
                }
            }

        })
        spText = findViewById(R.id.storage_sp)
        spText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                isMMKV = false
                // Same in-place refill as the MMKV tab, with domains taken from the shared_prefs
                // file names.
                domainList?.clear()
                val allSPDomain = getAllSharedPreferencesNames(this@ConsoleStorageListActivity)
                if (!allSPDomain.isNullOrEmpty()) {
                    domainList?.addAll(allSPDomain)
                }

                if (listViewAdapter != null) {
                    listViewAdapter!!.notifyDataSetChanged()
                }
            }
        })
        storageList = findViewById(R.id.console_storage_list)
        val allMMKVDomain = CTKVStorage.getInstance().allMMKVDomain
        domainList = allMMKVDomain
        // The adapter is built over this exact list object, which is why the tab clicks mutate it
        // instead of assigning a new list.
        listViewAdapter = domainList?.let {
            SimpleListInfoAdapter(this, it)
        }

        storageList?.apply {
            adapter = listViewAdapter
        }
        storageList?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The domain is read through the adapter rather than domainList, so the position
                // refers to the row the user tapped.
                val domain = storageList?.adapter?.getItem(position) as String
                if (TextUtils.isEmpty(domain)) {
                    return
                }
                if (isMMKV) {
                    //MMKV
                    val list: List<MMKVFlipperDetail?>? = CTKVStorage.getInstance().getMMKVKvDetailByDomain(domain)
                    if (list.isNullOrEmpty()) {
                        CommonUtil.showToast("kv" + "当前domain:" + domain + ";" + "无数据")
                        return
                    }
                    // The MMKV detail list is serialized with fastjson; an empty or null result
                    // has already returned with a toast.
                    val content = JSON.toJSONString(list)
                    val fragment = ConsoleInfoDialog(
                        "Storage",
                        content,
                        ""
                    )

                    // The dialog is shown only when the stored context is a FragmentActivity,
                    // because it needs supportFragmentManager; otherwise the tap does nothing.
                    context?.let { con ->
                        if (con is FragmentActivity) {
                            fragment.show(
                                con.supportFragmentManager,
                                "ConsoleInfoPanel"
                            )
                        }
                    }
                }else {
                    //SharedPreferences
                    val list = getAllKVFromSharedPreferences(domain)
                    // An empty JSONObject can come from a file with no keys, an empty name or a
                    // failed read, and each case shows the same "no data" toast.
                    if (list.length() <= 0) {
                        CommonUtil.showToast("sharedPreferences" + "当前domain:" + domain + ";" + "无数据")
                        return
                    }
                    // Indented by 4 spaces per level so the dialog shows one key per line.
                    val content = list.toString(4)
                    val fragment = ConsoleInfoDialog(
                        "Storage",
                        content,
                        ""
                    )

                    context?.let { con ->
                        if (con is FragmentActivity) {
                            fragment.show(
                                con.supportFragmentManager,
                                "ConsoleInfoPanel"
                            )
                        }
                    }
                }
            }
        })

        storageSearchView?.let { searchView ->
            searchView.setSearchTextWatcherListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Blank or whitespace-only input clears the filter, so the full list shows
                    // again.
                    if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s?.trim())) {
                        listViewAdapter?.filter?.filter("")
                        return
                    }
                    // Input is trimmed before filtering, so "  user " filters on "user".
                    listViewAdapter?.filter?.filter(s?.trim())
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        }
    }

    data class StorageDataModel(
        val type: String,
        val domain: String,
        val key: String,
        val value: Any,
        val expire: Long
    )

    /**
     * 获取指定Context中的所有SharedPreferences名称
     * @param context Context对象
     * @return 所有SharedPreferences名称的列表
     */
    private fun getAllSharedPreferencesNames(context: Context): List<String> {
        /**
         * Scans <dataDir>/shared_prefs directly because SharedPreferences offers no call that
         * lists file names. For example, settings.xml yields "settings", which
         * getSharedPreferences can open again by name.
         */
        val sharedPreferencesDir = File(context.applicationInfo.dataDir, "shared_prefs")
        val sharedPreferencesNames = mutableListOf<String>()
        /**
         * A missing directory, or a listFiles() result of null, gives an empty list instead of an
         * error.
         */
        if (sharedPreferencesDir.exists() && sharedPreferencesDir.isDirectory) {
            sharedPreferencesDir.listFiles()?.forEach { file ->
                if (file.isFile && file.name.endsWith(".xml")) {
                    sharedPreferencesNames.add(file.name.removeSuffix(".xml"))
                }
            }
        }
        return sharedPreferencesNames
    }

    /**
     * 读取指定SharedPreferences中的所有KV对
     * @param sharedPreferencesName SharedPreferences名称
     * @return 所有KV对的JSONObject
     */
    private fun getAllKVFromSharedPreferences(sharedPreferencesName: String): JSONObject {
        // An empty name returns an empty object, which the item click then reports as having no
        // data.
        if(TextUtils.isEmpty(sharedPreferencesName)) {
            return JSONObject()
        }

        val kvJsonObject = JSONObject()
        try {
            val sharedPreferences: SharedPreferences = getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
            // all returns the stored values with their own types, so the dialog shows numbers and
            // booleans unquoted when put into the JSONObject.
            val allEntries: Map<String, *> = sharedPreferences.all
            for ((key, value) in allEntries) {
                kvJsonObject.put(key, value)
            }
            return kvJsonObject
        }catch (e : Exception){
            e.printStackTrace()
        }
        return kvJsonObject
    }

}
