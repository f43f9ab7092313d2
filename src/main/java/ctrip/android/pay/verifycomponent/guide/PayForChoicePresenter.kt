/*
 * Contract that lets a guide dialog's presenter fill the dialog and log events.
 */
package ctrip.android.pay.verifycomponent.guide

/**
 * 开通引导弹窗的 Presenter 接口
 * */
interface PayForChoicePresenter{
     fun setIView(view: IPayForChoiceView)

    fun getLogTraceModel(): HashMap<String, Any>?
    fun logOnShow()
    fun logOnClose()
}
