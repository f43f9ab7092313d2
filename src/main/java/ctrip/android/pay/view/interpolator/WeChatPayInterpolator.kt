/*
 * Launches WeChat Pay from a config map parsed out of the request's jump URL and maps the WeChat
 * SDK response code to a listener result. goThirdPay registers this instance with
 * GlobalDataController only when sendThirdPay reports true. handleResponse removes that same
 * ThirdPayInterpolator key before it reads errCode.
 */
package ctrip.android.pay.view.interpolator

import com.tencent.mm.opensdk.modelbase.BaseResp
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.view.PullCtripXML
import ctrip.foundation.util.LogUtil
import java.util.HashMap

class WeChatPayInterpolator(listener: ThirdPayResponseListener,
                            private val mRequestViewModel: ThirdPayRequestViewModel,
                            isShowToast: Boolean
) : ThirdPayInterpolator(listener, isShowToast) {

    override fun goThirdPay() {
        val reqMapL = HashMap<String, String>()
        // A null map returns at once, skipping the scene launch record, the failure trace, the
        // toast and WeChatLogListener.logDataIfShould.
        val wxConfigMap = PullCtripXML.getValueMapl(mRequestViewModel.jumpUrl, reqMapL) ?: return

        val status = sendThirdPay(mRequestViewModel, wxConfigMap, ThirdPayInterpolator::class.java.name)
        PayAppSceneUtil.launchThirdPay("payment_wxPay", "微信支付")

        // sendThirdPay returns a nullable Boolean, and both null and false take the failure
        // branch. That branch logs a trace and shows a toast only when mIsSholdToast is set.
        if (status != null && status == true) {
            GlobalDataController.putPayController(this, ThirdPayInterpolator::class.java.name)
        } else {
            PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_wxpay_failed")
            if (mIsSholdToast) {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_third_pay_skip_fail))
            }
        }
        WeChatLogListener.logDataIfShould()
    }

    override fun handleResponse(o: Any) {
        WeChatLogListener.successCallBack()
        GlobalDataController.removePayController(ThirdPayInterpolator::class.java.name)

        // o must be a BaseResp, because this cast is not guarded.
        val errCode = (o as BaseResp).errCode
        LogUtil.d("handleWxPay, errCode = " + errCode)
        PayLogUtil.payLogDevTrace("o_pay_wxpay_resp","errCode=" + errCode)

        when (errCode) {
            0 -> {
                // 成功
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_success")
                mListener?.onResult(0)
            }

            -2 -> {
                // 用户取消
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_cancel")
                // User cancel maps to 3 here, whereas UnionPayInterpolator reports a cancel as 2.
                mListener?.onResult(3)
            }

            -1, -3, -4, -5 -> {
                // 错误
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_failed")
                mListener?.onResult(1)
            }

            else -> {
                // 错误
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_wxpay_failed1")
                // Codes outside the listed ones also report 1 but log a separate trace name, so
                // they can be told apart from the known error codes.
                mListener?.onResult(1)
            }
        }
    }
}
