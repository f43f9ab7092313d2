/*
 * Launches a WeChat payment from the parameters packed in the request's jumpUrl and maps WeChat's
 * reply code onto the result values that ThirdPayResponseListener takes. goThirdPay parses the map
 * and sends it through sendThirdPay. On success it registers itself with GlobalDataController
 * under the ThirdPayInterpolator class name. handleResponse removes that same key, tells
 * WeChatLogListener a reply arrived, and reports the result.
 */
package ctrip.android.payv2.view.interpolator

import com.tencent.mm.opensdk.modelbase.BaseResp

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.view.PullCtripXML
import ctrip.foundation.util.LogUtil

import java.util.HashMap

class WeChatPayInterpolator constructor(listener: ThirdPayResponseListener, private val mRequestViewModel: ThirdPayRequestViewModel, isShowToast: Boolean):ThirdPayInterpolator(listener, isShowToast) {
    override fun goThirdPay() {
        val map = HashMap<String, String>()
        val valueMap = PullCtripXML.getValueMapl(mRequestViewModel.jumpUrl, map)
        // A null map ends the call with no trace, toast or listener call; an empty map still goes
        // on to sendThirdPay.
        if (valueMap != null) {
            val hasSend = sendThirdPay(mRequestViewModel, valueMap, ThirdPayInterpolator::class.java.name)
            // hasSend is null when no WeChat API object was found, and that takes the failure
            // branch just as false does.
            if (hasSend != null && hasSend) {
                GlobalDataController.putPayController(this, ThirdPayInterpolator::class.java.name)
            } else {
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_wxpay_failed")
                // The toast shows only when mIsSholdToast is true.
                if (mIsSholdToast) {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_third_pay_skip_fail))
                }
            }
            WeChatLogListener.logDataIfShould()
        }
    }

    override fun handleResponse(o: Any) {
        WeChatLogListener.successCallBack()
        GlobalDataController.removePayController(ThirdPayInterpolator::class.java.name)
        // The reply must be a WeChat BaseResp; the unchecked cast throws otherwise.
        val resp: BaseResp = o as BaseResp
        val errCode = resp.errCode
        LogUtil.d("handleWxPay, errCode = $errCode")
        PayLogUtil.payLogDevTrace("o_pay_wxpay_resp", "errCode=$errCode")
        // Example: errCode -4 takes the failure branch, logs o_pay_wxpay_failed and calls
        // onResult(1); an unlisted code such as -6 also yields 1 but logs o_pay_wxpay_failed1.
        when (errCode) {
            0 -> { //成功
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_success")
                mListener?.onResult(0)
            }
            -1, -3, -4, -5 -> { //失败
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_failed")
                mListener?.onResult(1)
            }
            -2 -> {//取消
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_cancel")
                mListener?.onResult(3)
            }
            else -> {
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_failed1")
                mListener?.onResult(1)
            }
        }
    }
}
