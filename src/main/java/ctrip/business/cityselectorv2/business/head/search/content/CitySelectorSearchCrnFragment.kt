/*
 * Hosts a CRN page as a child fragment and connects it to native code through CtripEventCenter
 * messages. onCreate reads the URL from the arguments, and onCreateView inflates a container and
 * adds a CRNBaseFragment to it. When the React view is first shown, a delayed task marks the page
 * as loaded and sends any text change that was held back. Between onResume and onPause it listens
 * for city-selected, close and hide-keyboard messages from the page and passes each one to the
 * base class on the main thread. Outgoing search-click and text-change messages carry the text as
 * JSON.
 */
package ctrip.business.cityselectorv2.business.head.search.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.cityselector.R
import ctrip.android.reactnative.CRNBaseFragment
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchTextModel
import ctrip.business.cityselectorv2.utils.CitySelectorBusinessUtils
import ctrip.business.cityselectorv2.utils.CitySelectorLogUtils
import ctrip.business.cityselectorv2.utils.CitySelectorUtils
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

/**
 * OpenSource 默认搜索页面，内部采用 CRN 实现
 */
class CitySelectorSearchCrnFragment : CitySelectorSearchFragment() {

    /**
     * Set only from the arguments in onCreate, so it stays null unless the fragment was built
     * through newInstance.
     */
    private var crnUrl: String? = null
    /**
     * Set to true once, by the display callback in initCrnFragment, and never set back to false.
     */
    internal var isCrnLoadSuccess = false  // crn 是否加载成功
    /**
     * Holds at most one pending send. Each change made before loading replaces it, so only the
     * latest text reaches the page.
     */
    internal var successRunnable: Runnable? = null  // crn 加载成功的回调 runnable

    companion object {
        private const val KEY_CRN_URL = "crn_url"  // crn 的 url

        // RN 组件跟原生通信的 tag
        private const val CITY_SELECTED_TAG = "CitySelectorCitySelected"  // 城市被选中
        private const val ON_SEARCH_TEXT_CHANGE_TAG = "CitySelectorOnSearchTextChange"  // 搜索文字变化
        private const val ON_SEARCH_CLICK_TAG = "CitySelectorOnSearchClick"  // 点击搜索
        private const val ON_CLOSE_TAG = "CitySelectorOnClose"  // 点击返回按钮
        private const val CITY_HIDE_KEYBOARD_TAG = "CitySelectorHideKeyboard"  // 需要隐藏键盘

        /**
         * Puts the URL in the arguments rather than in a field, so it is read again when the
         * fragment is recreated from its arguments.
         */
        fun newInstance(crnSearchUrl: String): CitySelectorSearchCrnFragment {
            val fragment = CitySelectorSearchCrnFragment()
            val bundle = Bundle()
            bundle.putString(KEY_CRN_URL, crnSearchUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        crnUrl = arguments?.getString(KEY_CRN_URL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_city_selector_crn_container_layout,
            container,
            false
        )
        initCrnFragment()
        return view
    }

    private fun initCrnFragment() {
        val transaction = childFragmentManager.beginTransaction()
        val crnFragment = CRNBaseFragment()
        if (StringUtil.isEmpty(crnUrl)) {
            activity?.finish()
        }
        val bundle = Bundle()
        // The suffix starts with "&", so crnUrl is expected to carry a query already. For example,
        // "/a?x=1" becomes "/a?x=1&ignorecached=1&reuseinstance=0".
        bundle.putString("CRNURLKey", crnUrl + "&ignorecached=1&reuseinstance=0")
        crnFragment.arguments = bundle
        crnFragment.setReactViewDisplayListener(object : CRNBaseFragment.OnReactViewDisplayListener {
            override fun reactViewDisplayed() {
                // 延迟 50ms 后标记加载完成，并执行等待中的回调
                ThreadUtils.postDelayed({
                    isCrnLoadSuccess = true
                    // The runnable is cleared after it runs, so a held text change is delivered
                    // once.
                    successRunnable?.let {
                        it.run()
                        successRunnable = null
                    }
                }, 50)
            }
        })
        // The child fragment is tagged with its class name and placed in the container of the
        // layout inflated in onCreateView.
        transaction.add(R.id.city_selector_crn_fragment_container, crnFragment, CRNBaseFragment::class.java.name).commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // 城市被选中
        CtripEventCenter.getInstance().register(this, CITY_SELECTED_TAG) { eventType, jsonObject ->
            val jsonString = jsonObject?.toString()
            if (jsonString != null) {
                try {
                    // Parsing may throw, and the error is logged with the URL and the raw JSON. A
                    // null result is ignored without logging.
                    val selectedCity = CitySelectorBusinessUtils.parseCityModel(
                        citySelectorContext, jsonString
                    )
                    selectedCity?.apply {
                        // The message may arrive off the main thread, so selection is moved to the
                        // main thread.
                        CitySelectorUtils.runOnMainThread {
                            onSelected(this)
                        }
                    }
                } catch (tr: Throwable) {
                    CitySelectorLogUtils.logError(tr, CITY_SELECTED_TAG, hashMapOf<String, Any?>().apply {
                        put("crnUrl", crnUrl)
                        put("jsonString", jsonString)
                    })
                }
            } else {
                CitySelectorLogUtils.logError("selected city is empty", CITY_SELECTED_TAG, hashMapOf<String, Any?>().apply {
                    put("crnUrl", crnUrl)
                    put("jsonString", jsonString)
                })
            }
        }
        // 点击返回按钮
        CtripEventCenter.getInstance().register(this, ON_CLOSE_TAG) { eventType, jsonObject ->
            CitySelectorUtils.runOnMainThread {
                onClose()
            }
        }
        // 收起键盘
        CtripEventCenter.getInstance().register(this, CITY_HIDE_KEYBOARD_TAG) { eventType, jsonObject ->
            CitySelectorUtils.runOnMainThread {
                CitySelectorUtils.hideKeyboard(view)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Removes every listener registered for this fragment, so the registrations made again in
        // the next onResume don't pile up.
        CtripEventCenter.getInstance().unregisterAll(this)
    }

    override fun onSearch(model: CitySelectorSearchTextModel) {
        super.onSearch(model)
        // Unlike text changes, the search click is sent at once, whatever the load state.
        CtripEventCenter.getInstance().sendMessage(ON_SEARCH_CLICK_TAG, generateEventObj(model))
    }

    override fun onSearchTextChange(model: CitySelectorSearchTextModel) {
        super.onSearchTextChange(model)
        // Before the page has loaded, the message is stored in successRunnable instead, and the
        // display callback sends it.
        if (isCrnLoadSuccess) {
            CtripEventCenter.getInstance().sendMessage(ON_SEARCH_TEXT_CHANGE_TAG, generateEventObj(model))
        } else {
            successRunnable = Runnable {
                CtripEventCenter.getInstance().sendMessage(ON_SEARCH_TEXT_CHANGE_TAG, generateEventObj(model))
            }
        }
    }

    /**
     * For example, text "Bei" gives the payload {"text":"Bei"}.
     */
    private fun generateEventObj(model: CitySelectorSearchTextModel): JSONObject {
        return JSONObject().apply {
            put("text", model.text)
        }
    }

}
