/*
 * Maps a CMB response code to a logged trace and a payResult call on the IThirdPayResult it was
 * built with. handleResponse first marks that a third-party response arrived, then picks a trace
 * name and a status number from the code. execute does nothing, so the controller acts only when
 * handleResponse is called.
 */
package ctrip.android.pay.view.interpolator

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.listener.IThirdPayResult
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.thirdpay.IThirdPayController

class CmbPayController constructor(private val mRequestViewModel: ThirdPayRequestViewModel,
                                   private val payResultListener: IThirdPayResult?) : IThirdPayController {
    override fun execute(fragmentActivity: CtripBaseActivity?) {

    }

    companion object {
        /**
         * Response codes compared in handleResponse; each maps to its own status value, passed as
         * the second argument of payResult.
         */
        val SUCCESS = 0
        val FAIL = -1
        val CANCEL = 8
        val UNKNOWN = -3
    }

    fun handleResponse(mRespCode: Int?) {
        // Set before the branch, so any code, including null or an unlisted one, marks a response
        // as received.
        PayThirdUtil.setHAS_THIRD_PAY_RESP(true)
        // For example, code 8 matches CANCEL, logs o_pay_cmbpay_cancel and calls payResult(8, 2,
        // ""); code 5 falls to else and gets status 1, like FAIL.
        when (mRespCode) {
            SUCCESS -> {
                PayLogUtil.payLogDevTrace("o_pay_cmbpay_success",
                        mRespCode.toString())
                payResultListener?.payResult(mRespCode, 0, "")
            }
            FAIL -> {
                PayLogUtil.payLogDevTrace("o_pay_cmbpay_failed",
                        mRespCode.toString())
                payResultListener?.payResult(mRespCode, 1, "")
            }
            CANCEL -> {
                PayLogUtil.payLogDevTrace("o_pay_cmbpay_cancel",
                        mRespCode.toString())
                payResultListener?.payResult(mRespCode, 2, "")
            }
            UNKNOWN -> {
                PayLogUtil.payLogDevTrace("o_pay_cmbpay_unknown",
                        mRespCode.toString())
                payResultListener?.payResult(mRespCode, 4, "")
            }
            else -> {
                // A null code also lands here and is logged as the string "null".
                PayLogUtil.payLogDevTrace("o_pay_cmbpay_callback", mRespCode.toString())
                payResultListener?.payResult(mRespCode, 1, "")
            }
        }
    }

}
