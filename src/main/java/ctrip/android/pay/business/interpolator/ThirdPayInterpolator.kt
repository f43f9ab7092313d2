/*
 * Base for payment-result handlers: holds the optional listener and the toast flag, while
 * ThirdPayHandler calls handleResponse for each message.
 */
package ctrip.android.pay.business.interpolator

import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.foundation.controller.IPayController

abstract class ThirdPayInterpolator(@JvmField protected val mListener: ThirdPayResponseListener?, protected var mIsSholdToast: Boolean) : IPayController {

    abstract fun handleResponse (obj: Any)

}
