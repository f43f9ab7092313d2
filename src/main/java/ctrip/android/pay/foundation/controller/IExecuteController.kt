package ctrip.android.pay.foundation.controller

import ctrip.android.basebusiness.activity.CtripBaseActivity

/**
 * A controller CtripPayActivity2 runs once it is created.
 */
interface IExecuteController : IPayController {
    fun execute(activity: CtripBaseActivity)
}
