/*
 * Contract for a choice-screen presenter: bind its view, expose trace fields, and log show and
 * close.
 */
package ctrip.android.pay.business.presenter

import ctrip.android.pay.business.iview.IPayForChoiceView

interface PayForChoicePresenter {
    val logTraceModel: HashMap<String, Any>
    fun setIView(view: IPayForChoiceView)
    fun logOnShow()
    fun logOnClose()
}
