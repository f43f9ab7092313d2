package ctrip.android.pay.view.interpolator

import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.thirdpay.IThirdPayController

/**
 * @Description : IThirdPayController 的 ThirdPayInterpolator
 */
abstract class ThirdPayInterpolator2(
        protected val mListener: ThirdPayResponseListener?,
        protected var mIsSholdToast: Boolean = false) : IThirdPayController {
    /**
     * ThirdPayInterpolator Response
     * @param o
     */
    abstract fun handleResponse(o: Any)

}
