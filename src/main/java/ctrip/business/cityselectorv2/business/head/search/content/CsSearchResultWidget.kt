/*
 * Follows searchText in CsSearchViewModel and manages a search-result fragment placed inside this
 * frame. Empty text hides the fragment, and non-empty text shows it or creates it on first use.
 * Every change is then passed on to the fragment if one exists. On creation the fragment type is
 * chosen in order: a default search page built from its source, then crnSearchUrl, then
 * searchFragmentClz. Right after the add, a posted task sends the current text again.
 */
package ctrip.business.cityselectorv2.business.head.search.content

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import ctrip.base.ui.base.context.BaseContext
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.business.head.search.OnClearSearchContent
import ctrip.business.cityselectorv2.business.service.CsSearchViewModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorDefaultSearchPageModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchTextModel
import ctrip.foundation.util.threadUtils.ThreadUtils

class CsSearchResultWidget(val citySelectorContext: CitySelectorContext) : FrameLayout(citySelectorContext) {

    private var searchResultFragment: CitySelectorSearchFragment? = null
    var clearSearchContent: (OnClearSearchContent)? = null

    init {
        // The generated id is used as the container id when the fragment is added in
        // showSearchResultFragment.
        id = generateViewId()
        (citySelectorContext as BaseContext).viewModelSupport.getViewModel(CsSearchViewModel::class.java).searchText.observe(object : Observer<CitySelectorSearchTextModel> {
            override fun onChanged(model: CitySelectorSearchTextModel) {
                onSearchTextChange(model)
            }
        })
    }

    private fun onSearchTextChange(model: CitySelectorSearchTextModel) {
        if (model.text.isNullOrEmpty()) {
            hideSearchResultFragment()
        } else {
            showSearchResultFragment()
        }
        // Runs for empty text too, so a hidden fragment still gets the cleared text. On the first
        // non-empty text the fragment is created just above and gets the model here as well as in
        // the posted task.
        searchResultFragment?.onSearchTextChange(model)
    }

    private fun hideSearchResultFragment() {
        // There is nothing to hide before a fragment has been created.
        val searchFragment = searchResultFragment ?: return
        citySelectorContext.fragmentActivity.supportFragmentManager.beginTransaction().hide(searchFragment).commitAllowingStateLoss()
    }

    private fun showSearchResultFragment() {
        val searchFragment = searchResultFragment
        if (searchFragment != null) {
            // If the fragment is already visible, no transaction is made.
            if (!searchFragment.isHidden) return
            citySelectorContext.fragmentActivity.supportFragmentManager.beginTransaction().show(searchFragment).commitAllowingStateLoss()
        } else {
            val searchModel = citySelectorContext.config.searchModel
            val searchResultFragmentTemp = when {
                // Comes first. If both a default-page source and crnSearchUrl are set, the source
                // is used.
                searchModel.defaultSearchPageModel?.source.isNullOrEmpty().not() -> {  // 默认组件搜索
                    CitySelectorSearchCrnFragment.newInstance( getDefaultSearchCrnUrl(searchModel.defaultSearchPageModel!!) )
                }
                searchModel.crnSearchUrl.isNullOrEmpty().not() -> {  // 不是空，走 crn 容器， 需要知道其 url
                    CitySelectorSearchCrnFragment.newInstance(searchModel.crnSearchUrl!!)
                }
                searchModel.searchFragmentClz != null -> {  // 走原生容器
                    searchModel.searchFragmentClz?.newInstance()
                }
                else -> {
                    null
                }
            }
            // When nothing is configured, or the instance is not a CitySelectorSearchFragment,
            // searchResultFragment stays null, so the next non-empty text tries again.
            val searchFragmentTemp = searchResultFragmentTemp as? CitySelectorSearchFragment ?: return
            searchFragmentTemp.citySelectorContext = citySelectorContext
            // The callback is copied only at creation, so it must be set on the widget before the
            // first non-empty text.
            clearSearchContent?.run {
                searchFragmentTemp.setOnClearSearchContent(this)
            }
            // The add is committed synchronously, so the fragment is attached before the posted
            // task below runs.
            citySelectorContext.fragmentActivity.supportFragmentManager.beginTransaction().add(
                id, searchFragmentTemp, TAG
            ).commitNowAllowingStateLoss()
            ThreadUtils.post {
                (citySelectorContext as BaseContext).viewModelSupport.getViewModel(CsSearchViewModel::class.java).searchText.value?.apply {
                    searchFragmentTemp.onSearchTextChange(this)
                }
            }
            searchResultFragment = searchFragmentTemp
        }
    }

    /**
     * Builds the URL like this: with biztype "abc", an empty pageId and source "home", the result
     * is the base path followed by "&biztype=abc&source=home&version=2".
     */
    private fun getDefaultSearchCrnUrl(model: CitySelectorDefaultSearchPageModel): String {
        val url = StringBuilder()
        url.append("/rn_xtaro_city_selector_search/index.ios.bundle?CRNModuleName=xtaro-city-selector-search&CRNType=1")
        if (citySelectorContext.config.biztype.isNullOrEmpty().not()) {
            url.append("&biztype=" + citySelectorContext.config.biztype)
        }
        if (citySelectorContext.config.pageId.isNullOrEmpty().not()) {
            url.append("&pageId=" + citySelectorContext.config.pageId)
        }
        url.append("&source=" + model.source)
        url.append("&version=2")
        return url.toString()
    }

    companion object {
        private const val TAG = "CitySelectorSearchFragment"
        /**
         * Works on the activity alone and finds the fragment by TAG. It does nothing if no such
         * fragment is attached.
         */
        fun removeSearchResultFragment(activity: FragmentActivity) {
            val fragman = activity.supportFragmentManager
            val old = fragman.findFragmentByTag(TAG) ?: return
            fragman.beginTransaction().remove(old).commitAllowingStateLoss()
        }
    }
}
