package ctrip.android.pay.business.listener

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.foundation.controller.IPayController

interface ICRNThirdPayInterpolator : IPayController {
    /**
     * The response arrives untyped as Any, so each implementation has to check its own expected
     * type.
     */
    fun handleResponse(responser: Any)

    fun execute(activity: CtripBaseActivity?)
}
