/*
 * Extends the execute controller with a check of nullable, typed task parameters.
 */
package ctrip.android.pay.business.password

import ctrip.android.pay.foundation.controller.IExecuteController

interface IPayPassworkTask<T>:IExecuteController {
    fun checkParams(params:T?):Boolean
}
