/*
 * Holds state that the city selector's sections share with one another: observables for the chosen
 * horizontal tab, the tab to anchor to and whether the tab bar sticks to the top, plus handles to
 * the nested scroll view and the two tab list widgets. Sections talk by setting and observing
 * these values.
 */
package ctrip.business.cityselectorv2.business.service.common

import ctrip.base.ui.base.observe.PureObservable
import ctrip.base.ui.base.viewmodel.BaseViewModel
import ctrip.business.cityselectorv2.business.root.scroll.CsSectionNestedScrollView
import ctrip.business.cityselectorv2.business.section.common.widget.list.CitySelectorSectionListWidget
import ctrip.business.cityselectorv2.business.service.common.bean.CsSelectedHorizontalTabModel

/**
 * 跨业务通信
 */
class CsViewModel : BaseViewModel() {

    //选中的水平tab
    val selectedHorizontalTabModel = PureObservable<CsSelectedHorizontalTabModel>()

    //选中需要锚点的tab
    var selectedAnchorTab: PureObservable<Int> = PureObservable(-1)

    //tab 是否固定在顶部  值相同时不通知
    val isTabStickyTop: PureObservable<Boolean> = object : PureObservable<Boolean>(false) {
        override fun setValue(value: Boolean) {
            if(this.value == value){
                return
            }
            super.setValue(value)
        }
    }

    //nest view操作
    var nestedScrollView: CsSectionNestedScrollView? = null

    //tab 滚动容器
    var tabTopSectionListWidget: CitySelectorSectionListWidget? = null
    /**
     * Both widget handles and the scroll view are nullable and start null until other code assigns
     * them.
     */
    var tabBottomSectionListWidget: CitySelectorSectionListWidget? = null
}
