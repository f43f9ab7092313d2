/*
 * Sends UBT trace events for the city selector page: show and close, search bar, horizontal tab,
 * letter index, location failure and city selection. Each event starts from a fresh map holding
 * the config biztype, and each method adds its own fields before logging. traceCitySelectorShow
 * records the start time that the close event uses to work out how long the page stayed open. The
 * close event is sent from a lifecycle observer on ON_DESTROY and uses whatever closeSource was
 * set last.
 */
package ctrip.business.cityselectorv2.business.trace

import android.os.SystemClock

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.business.service.common.CsViewModel
import ctrip.business.cityselectorv2.business.service.common.bean.CsSelectedHorizontalTabModel
import ctrip.business.cityselectorv2.config.custom.CitySelectorLocationHandler
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel
import ctrip.foundation.util.UBTLogUtil

import java.util.HashMap

/**
 * ubt埋点逻辑管理类
 */
class CitySelectorTraceManager(private val citySelectorContext: CitySelectorContext) {

    //页面展示时间
    private var startTime = 0L

    //关闭页面动作来源，默认为系统强制关闭
    var closeSource = CITY_SELECTOR_CLOSE_TYPE_SYSTEM_GC

    init {
        // Registered once per instance, so closing is traced automatically when the owner is
        // destroyed; callers only need to set closeSource beforehand.
        citySelectorContext.lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    //页面关闭
                    traceCitySelectorClose()
                }
            }

        })
    }

    /**
     * 城市选择器页面展示
     */
    fun traceCitySelectorShow() {
        // startTime is set only here, after logging; the close event measures the duration from
        // this value.
        UBTLogUtil.logTrace("o_city_new_selector_show", generateCommonData())
        //记录开始时间
        startTime = SystemClock.elapsedRealtime()
    }

    /**
     * 城市选择器页面关闭
     */
    fun traceCitySelectorClose() {
        // Example: closing 4500 ms after show gives a duration of 4.5 (seconds, as a Float). The
        // type field is closeSource, which stays 2 unless a caller changes it.
        generateCommonData().run {
            //添加页面停留时间，ms转化为s单位
            put("duration", (SystemClock.elapsedRealtime() - startTime) / 1000F)
            //添加关闭事件
            put("type", closeSource)
            UBTLogUtil.logTrace("o_city_new_selector_duration", this)
        }
    }

    /**
     * 搜索点击事件
     */
    fun traceSearchClick() {
        UBTLogUtil.logTrace("c_city_new_selector_searchbar", generateCommonData())
    }

    /**
     * 横向tab点击事件
     */
    fun traceHorizontalTabClick(tabModel: CsSelectedHorizontalTabModel) {
        generateCommonData().let {
            it.put("name", tabModel.model.title)
            it.put("index", tabModel.index)
            UBTLogUtil.logTrace("c_city_new_selector_htab", it)
        }
    }

    /**
     * 点击字母索引
     */
    fun traceAnchorWidgetClick(anchorName: String?) {
        // Null or empty letters send no event.
        if (anchorName.isNullOrEmpty()) {
            return
        }
        generateCommonData().let {
            it.put("anchorName", anchorName)
            UBTLogUtil.logTrace("c_city_new_selector_fastindex", it)
        }
    }

    /**
     * 定位行为失败
     */
    fun traceLocationError(locationResult: CitySelectorLocationHandler.LocationStatus?, isTraceClick: Boolean) {
        // Only NO_PERMISSION (reason "close") and FAIL (reason "fail") are reported; any other
        // status, or null, gives null and nothing is logged.
        when (locationResult) {
            CitySelectorLocationHandler.LocationStatus.NO_PERMISSION -> {
                "close"
            }
            CitySelectorLocationHandler.LocationStatus.FAIL -> {
                "fail"
            }
            else -> null
        }?.run status@{
            (if (isTraceClick) "c_city_new_selector_unusuallocation" else "o_city_new_selector_unusuallocation").run {
                // Here the receiver is the event key chosen just above, and this@status is the
                // reason text. isTraceClick picks the c_ key or the o_ key.
                generateCommonData().also {
                    //加入定位状态
                    it["reason"] = this@status
                }.let { baseData ->
                    //完整数据上报
                    UBTLogUtil.logTrace(this, baseData)
                }
            }
        }
    }

    /**
     * 选择城市事件
     */
    fun traceCitySelected(cityModel: CitySelectorCityModel, sectionModel: CitySelectorSectionModel?, source: Int, isTabBottomCity: Boolean) {
        val cityName = cityModel.name
        val geoCategoryId = cityModel.geoCategoryId
        generateCommonData().let {
            it["globalId"] = cityModel.globalId
            it["cityName"] = cityName
            it["geoCategoryId"] = geoCategoryId
            it["source"] = source
            it["sourceType"] = cityModel.sourceType
            // partname is added only when a section is passed, and it can still be null if the
            // section has no title model.
            sectionModel?.let { section ->
                //所在区域的标题文案
                it["partname"] = section.titleModel?.mainTitle
            }
            //处理htab下的城市点击
            if (isTabBottomCity) {
                //获取当前选择的tab
                it["htabname"] = citySelectorContext.viewModelSupport.getViewModel(CsViewModel::class.java).selectedHorizontalTabModel.value?.model?.title
            }
            // htabname, added only for tab-bottom cities, comes from the tab currently selected in
            // CsViewModel and may be null if no tab is selected.
            UBTLogUtil.logTrace("c_city_new_selector_city_selected", it)
        }
    }

    /**
     * 生成埋点基础数据
     */
    private fun generateCommonData(): MutableMap<String, Any?> {
        // A new map on each call keeps fields added for one event out of the next.
        return HashMap<String, Any?>().apply {
            put("biztype", citySelectorContext.config.biztype)
        }
    }

    /**
     * The close-type values describe closeSource and are reported as type on the duration event;
     * the selected-source values describe source in traceCitySelected.
     */
    companion object {
        //点击关闭按钮
        const val CITY_SELECTOR_CLOSE_TYPE_CLICK_CLOSE = 0

        //选中城市
        const val CITY_SELECTOR_CLOSE_TYPE_CITY_SELECTED = 1

        //系统强制关闭
        const val CITY_SELECTOR_CLOSE_TYPE_SYSTEM_GC = 2

        //系统返回键
        const val CITY_SELECTOR_CLOSE_TYPE_SYSTEM_BACK = 3

        //普通城市点击
        const val CITY_SELECTED_SOURCE_NORMAL_CITY = 0

        //定位城市
        const val CITY_SELECTED_SOURCE_LOCATION_CITY = 1

        //搜索城市
        const val CITY_SELECTED_SOURCE_SEARCH_CITY = 2
    }
}
