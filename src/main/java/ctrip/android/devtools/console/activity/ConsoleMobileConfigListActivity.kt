/*
 * Lists the categories of all mobile configs, local ones included, in a searchable list, and shows
 * a category's config JSON on tap. getData fills configCategoryList, and the adapter is then built
 * over that list, so getData must run first in onCreate. A tap takes the category from the
 * adapter, looks up its model in CtripMobileConfigManager and opens an info dialog with the JSON.
 * When any step yields nothing, a toast appears instead.
 */
package ctrip.android.devtools.console.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.devtools.R
import ctrip.android.devtools.console.model.SimpleListInfoAdapter
import ctrip.android.devtools.console.view.ConsoleInfoDialog
import ctrip.android.devtools.console.view.SearchView
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel

import org.json.JSONObject

class ConsoleMobileConfigListActivity : CtripBaseActivity() {

    lateinit private var context: Context
    private var mobileConfigSearchView: SearchView? = null
    private var mobileConfigList: ListView? = null
    /**
     * Shared with the adapter; getData appends to it without clearing.
     */
    private val configCategoryList: MutableList<String> = mutableListOf()
    private var listViewAdapter: SimpleListInfoAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_console_mobile_config_list)
        context = this
        mobileConfigSearchView = findViewById(R.id.console_mobile_config_search_view)
        mobileConfigSearchView?.setSearchTextHint("search")
        mobileConfigList = findViewById(R.id.console_mobile_config_list)
        getData()
        listViewAdapter = SimpleListInfoAdapter(context, configCategoryList)

        mobileConfigList?.adapter = listViewAdapter
        mobileConfigList?.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    itemView: View?,
                    position: Int,
                    id: Long
                ) {
                    val configCategory: String? = listViewAdapter?.getItem(position).toString()

                    // An empty category, a missing model or a null JSON all fall through to the
                    // toast below.
                    if (!TextUtils.isEmpty(configCategory)) {
                        val config: CtripMobileConfigModel? =
                            CtripMobileConfigManager.getMobileConfigModelByCategory(configCategory)

                        if (config != null) {
                            val json: JSONObject? = config?.configJSON()
                            if (json != null) {
                                // toString(4) indents each nested level by four spaces for
                                // reading.
                                val dialog = ConsoleInfoDialog(
                                    "Config",
                                    json.toString(4),
                                    ""
                                )
                                // The dialog needs a fragment manager. If the activity is not a
                                // FragmentActivity nothing is shown, yet the return still skips
                                // the toast.
                                if (context is FragmentActivity) {
                                    dialog.show((context as FragmentActivity).supportFragmentManager, "ConsoleInfoPanel")
                                }
                                return
                            }
                        }
                    }
                    CommonUtil.showToast("no config content, category:$configCategory")
                }
            }

        mobileConfigSearchView?.setSearchTextWatcherListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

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
                // An empty box passes "" to clear the filter, and spaces alone are ignored and
                // leave the last filter. Otherwise the trimmed text is used, so " wifi " filters
                // on "wifi".
                if (TextUtils.isEmpty(s) == false) {
                    val t: CharSequence? = s?.trim()
                    if (TextUtils.isEmpty(t) == false) {
                        listViewAdapter?.filter?.filter(t)
                    }
                } else {
                    listViewAdapter?.filter?.filter("")
                }
            }

        })
    }

    /**
     * Adds each config's category in the order the manager returns them; a null list leaves the
     * categories unchanged. The returned value is the same list object the adapter shows.
     */
    fun getData(): List<String> {
        val configList: List<CtripMobileConfigModel>? =
            CtripMobileConfigManager.getMobileConfigListMixLocal()

        configList?.let {
            for (config in it) {
                configCategoryList.add(config.configCategory)
            }
        }
        return configCategoryList
    }
}
