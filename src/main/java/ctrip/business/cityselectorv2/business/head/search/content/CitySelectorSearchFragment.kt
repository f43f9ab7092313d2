/*
 * Base class for search-result fragments. CsSearchResultWidget gives each one a context and a
 * clear callback. Subclasses override the empty search hooks and report back through onSelected or
 * onClose.
 */
package ctrip.business.cityselectorv2.business.head.search.content

import ctrip.business.util.CheckDoubleClick
import ctrip.common.view.CtripBaseFragment
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.business.head.search.OnClearSearchContent
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchTextModel

/**
 * OpenSource 城市搜索结果定制的 fragment 基类
 */
open class CitySelectorSearchFragment: CtripBaseFragment() {

    /**
     * Assigned by the widget before the fragment is added. While it is null, onSelected does
     * nothing.
     */
    var citySelectorContext: CitySelectorContext? = null
    private var clearSearchContent: (OnClearSearchContent)? = null

    open fun onSelected(cityModel: CitySelectorCityModel) {
        citySelectorContext?.callbackService?.onSelectedSearchCity(cityModel)
    }

    fun onClose() {
        // Returns early when the activity is gone or finishing, and ignores fast repeated taps
        // before clearing the search content.
        if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) return
        if (CheckDoubleClick.isFastDoubleClick()) return
        clearSearchContent?.clear()
    }

    open fun onSearch(model: CitySelectorSearchTextModel) {

    }

    open fun onSearchTextChange(searchTextModel: CitySelectorSearchTextModel) {

    }

    fun setOnClearSearchContent(clearSearchContent: (OnClearSearchContent)){
        this.clearSearchContent = clearSearchContent
    }

}
