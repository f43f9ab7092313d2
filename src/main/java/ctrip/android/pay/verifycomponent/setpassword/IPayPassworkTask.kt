/*
 * Execute-controller contract where the generic T sets the type of the params that checkParams
 * validates, returning a Boolean.
 */
package ctrip.android.pay.verifycomponent.setpassword

import ctrip.android.pay.foundation.controller.IExecuteController

interface IPayPassworkTask<T> : IExecuteController {
    /**
     * 检查参数
     *
     * @return Boolean
     */
    fun checkParams(params: T): Boolean
}
