/*
 * Drives loading for the selector screen. It binds the search head, then either uses a model
 * already on the config or asks the config's dataLoader for one while the loading widget shows. A
 * loaded model goes through CitySelectorDataSource before the widget shows it on the main thread.
 * A failed load or a processing error shows the loading widget's fail state.
 */
package ctrip.business.cityselectorv2.business.activity

import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.activity.data.CitySelectorDataSource
import ctrip.business.cityselectorv2.config.custom.CitySelectorCityDataLoader
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel
import ctrip.business.cityselectorv2.utils.CitySelectorLogUtils
import ctrip.business.cityselectorv2.utils.CitySelectorUtils

class CitySelectorPresenter(val view: CitySelectorWidget) {
    private val dataSource = CitySelectorDataSource()
    private val citySeleContext = view.context.turnCitySelectorContext()

    fun init(context: CitySelectorContext) {
        val model = context.config.selectorModel
        view.headWidget.searchHeadWidget.onBind(context.config.searchModel)
        if (model != null) {
            showSuccess(model)
        } else {
            requestSelectorData()
        }
    }

    fun requestSelectorData() {
        view.loadingWidget.showLoading()
        citySeleContext.config.dataLoader.start(object : CitySelectorCityDataLoader.Callback {
            override fun onResult(
                status: CitySelectorCityDataLoader.Status,
                citySelectorModel: CitySelectorModel?
            ) {
                if (status == CitySelectorCityDataLoader.Status.SUCCESS && citySelectorModel != null) {
                    // Kept on the config so a later init with the same config shows it without
                    // loading again.
                    citySeleContext.config.selectorModel = citySelectorModel
                    showSuccess(citySelectorModel)
                } else {
                    view.loadingWidget.showFail()
                }
            }
        })
    }

    private fun showSuccess(selectorModel: CitySelectorModel) {
        try {
            // This runs on whichever thread called showSuccess, possibly the loader's callback
            // thread, which is why both outcomes are posted with runOnMainThread.
            dataSource.dataHandler(selectorModel)
        } catch (t: Throwable) {
            CitySelectorUtils.runOnMainThread { view.loadingWidget.showFail() }
            CitySelectorLogUtils.logError(t, "dataHandler")
            return
        }
        CitySelectorUtils.runOnMainThread {
            view.showSuccess(selectorModel)
        }
    }
}
