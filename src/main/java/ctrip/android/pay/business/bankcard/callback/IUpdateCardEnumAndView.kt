/*
 * Receives an updated card operation enum together with a verification state code.
 */
package ctrip.android.pay.business.bankcard.callback

import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum

interface IUpdateCardEnumAndView {
    /**
     * 更新页面enum
     * @param verifyCode：1:loading，2：success,3:failed
     */
    fun onUpdate(operateEnum: PayCardOperateEnum?, verifyCode: Int)
}
