/*
 * Holds the current search text in an observable that views sharing this view model can watch for
 * changes.
 */
package ctrip.business.cityselectorv2.business.service

import ctrip.base.ui.base.observe.PureObservable
import ctrip.base.ui.base.viewmodel.BaseViewModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchTextModel

/**
 * 搜索需要的ViewModel
 */
internal class CsSearchViewModel : BaseViewModel() {
    val searchText = PureObservable<CitySelectorSearchTextModel>()
}
