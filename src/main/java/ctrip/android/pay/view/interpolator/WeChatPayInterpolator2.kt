/*
 * Launches a WeChat payment from XML request data and forwards the SDK's BaseResp to a
 * WeChatPayResponseListener. execute resets the shared PayThirdUtil flags, parses the jump URL,
 * calls sendThirdPay and, on success, registers this instance with GlobalDataController under the
 * ThirdPayInterpolator2 class name; handleResponse removes that registration and passes the error
 * code on. Both methods update WeChatLogListener, so a launch whose response never arrives
 * triggers a logcat dump on a later launch.
 */
package ctrip.android.pay.view.interpolator

import com.tencent.mm.opensdk.modelbase.BaseResp
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.view.PullCtripXML
import ctrip.android.pay.view.listener.WeChatPayResponseListener
import ctrip.foundation.util.LogUtil

/**
 * @Description : 微信支付的调用
 */
@Suppress("DEPRECATION")
internal class WeChatPayInterpolator2(listener: WeChatPayResponseListener,
                                      private val mRequestViewModel: ThirdPayRequestViewModel,
                                      isShowToast: Boolean) : ThirdPayInterpolator2(listener, isShowToast) {
    /**
     * Assigned only in execute; handleResponse reads it, so it must follow execute or the lateinit
     * access throws.
     */
    lateinit var mActivity: CtripBaseActivity

    override fun handleResponse(o: Any) {
        PayThirdUtil.setHAS_THIRD_PAY_RESP(true)
        WeChatLogListener.successCallBack()
        GlobalDataController.removePayController(ThirdPayInterpolator2::class.java.name)
        val resp = o as BaseResp

        val transaction = resp.transaction
        val errCode = resp.errCode
        LogUtil.d("handleWxPay, errCode = $errCode")
        PayLogUtil.payLogDevTrace("o_pay_wxpay_resp","errCode=" + errCode)

        (mListener as? WeChatPayResponseListener)?.onResult(mActivity, errCode, resp)
    }

    override fun execute(fragmentActivity: CtripBaseActivity?) {
        val activity = fragmentActivity ?: return
        PayThirdUtil.setIS_FROM_THIRD_PAY(true)
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false)
        mActivity = activity

        val xmlMap = hashMapOf<String, String>()
        val payRequestInfo = PullCtripXML.getValueMapl(mRequestViewModel.jumpUrl, xmlMap)
        // A null or empty map from the parser counts as an XML parse error: nothing is sent and
        // WeChatLogListener is not updated.
        if (payRequestInfo.isNullOrEmpty()) {
            (mListener as? WeChatPayResponseListener)?.xmlParseError(activity)
        } else {
            val result = sendThirdPay(mRequestViewModel, payRequestInfo,
                    ThirdPayInterpolator2::class.java.name)


            PayAppSceneUtil.recordCRNLeaveScene("wxPay")
            // A null or false sendThirdPay result is a failed jump; the fallback toast below shows
            // only when mIsSholdToast is false.
            if (result == null || !result) {
                (mListener as? WeChatPayResponseListener)?.skipThirdPayFail(activity)
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_wxpay_failed")
                if (!mIsSholdToast) {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_third_pay_skip_fail))
                }
            } else {
                //注册微信支付回调
                GlobalDataController.putPayController(this, ThirdPayInterpolator2::class.java.name)
            }

            WeChatLogListener.logDataIfShould()
        }
    }
}
