/*
 * Turns city selection, cancel and clear-button events into tracing, keyboard hiding and calls on
 * the configured callback. Both selection entry points trace the choice and then pass into
 * onSelectedCity(model). That method sets close source 1, hides the keyboard, notifies the
 * callback and finishes the activity. onCancel hides the keyboard and notifies the callback, but
 * it does not finish the activity.
 */
package ctrip.business.cityselectorv2.business.service.callback

import android.app.Activity
import ctrip.business.cityselectorv2.base.business.city.CsCityContext
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.config.CitySelectorConfig
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel
import ctrip.business.cityselectorv2.utils.CitySelectorUtils.hideKeyboard

/**
 * 回调服务
 */
class CsCallbackManager(val context: CitySelectorContext) {

    fun onSelectedCity(cityContext: CsCityContext) {
        // With no current model, nothing is traced or reported.
        val model = cityContext.currentModel ?: return
        val isLocationCity = (model.type == CitySelectorCityModel.Type.InnerCityLocation)
        // A missing section adapter counts as not being a bottom city.
        val isBottomCity = cityContext.sectionContext.sectionAdapter?.isTabBottomCity ?: false
        // Location cities are traced with 1 and other list cities with 0; search selections use 2
        // instead.
        context.traceManager.traceCitySelected(
            model,
            cityContext.sectionContext?.currentModel,
            if (isLocationCity) 1 else 0,
            isBottomCity
        )
        onSelectedCity(model)
    }

    fun onSelectedSearchCity(cityModel: CitySelectorCityModel) {
        context.traceManager.traceCitySelected(
            cityModel,
            null,
            2,
            false
        )
        onSelectedCity(cityModel)
    }

    fun onSelectedCity(cityModel: CitySelectorCityModel) {
        context.traceManager?.closeSource = 1
        (context.fragmentActivity as Activity).hideKeyboard()
        // The activity is finished only after the callback has been notified.
        context.config.callback?.onSelected(cityModel)
        context.fragmentActivity.finish()
    }

    fun onCancel() {
        (context.fragmentActivity as Activity).hideKeyboard()
        context.config.callback?.onCancel()
    }

    /**
     * Only an extended callback receives clear clicks; with a plain callback or no callback, this
     * does nothing.
     */
    fun onClickClearBtn(sectionModel: CitySelectorSectionModel) {
        (context.config.callback as? CitySelectorConfig.CitySelectorExtendCallback)
            ?.onClearClick(sectionModel.clearModel)
    }
}
