/*
 * Base for third-party payment calls. goPay marks the shared PayThirdUtil state as a third-party
 * payment that has no response yet, then hands off to the subclass's goThirdPay, while toast shows
 * messages only when the instance allows it.
 */
package ctrip.android.pay.view.interpolator

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.foundation.controller.IPayController
import ctrip.android.pay.third.PayThirdUtil

abstract class ThirdPayInterpolator(
        @JvmField protected val mListener: ThirdPayResponseListener?,
        @JvmField protected var mIsSholdToast: Boolean) : IPayController {

    abstract fun handleResponse(o: Any)

    protected abstract fun goThirdPay()

    open fun goPay() {
        // The two flags are set before goThirdPay runs, so a response arriving during or after the
        // launch finds the reset state.
        PayThirdUtil.setIS_FROM_THIRD_PAY(true)
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false)

        goThirdPay()
    }

    /**
     * 仅在允许toast时显示
     * @param toastString toast文案
     */
    protected fun toast(toastString: String) {
        if (mIsSholdToast) {
            CommonUtil.showToast(toastString)
        }
    }

    companion object {
        /**
         * ThirdPayInterpolator Response
         */
        val SUCCESS = 0
        val FAIL = -1
        val CANCEL = 8
        val UNKNOWN = -3
    }

}
