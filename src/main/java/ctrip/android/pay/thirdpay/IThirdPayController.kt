package ctrip.android.pay.thirdpay

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.foundation.controller.IPayController

/**
 * A third-party pay step that its host activity runs once shown (execute); goPay starts the
 * wallet app, by default through goThirdPay.
 */
interface IThirdPayController : IPayController {
    fun execute(fragmentActivity: CtripBaseActivity?)

    fun goPay() {
        goThirdPay()
    }

    fun goThirdPay() {
    }
}
