/*
 * Launches a WeChat payment from an activity and hands the raw reply to a
 * WeChatPayResponseListener instead of mapping codes itself. execute sets the PayThirdUtil flags,
 * keeps the activity, parses jumpUrl and sends the request. handleResponse records that a reply
 * arrived, clears the GlobalDataController entry kept under the ThirdPayInterpolator2 class name,
 * and forwards errCode and the whole response together with the stored activity.
 */
package ctrip.android.payv2.view.interpolator

import com.tencent.mm.opensdk.modelbase.BaseResp

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.view.PullCtripXML
import ctrip.android.payv2.view.listener.WeChatPayResponseListener
import ctrip.foundation.util.LogUtil

import java.util.HashMap

class WeChatPayInterpolator2 constructor(listener: WeChatPayResponseListener, private val mRequestViewModel: ThirdPayRequestViewModel, isShowToast: Boolean): ThirdPayInterpolator2(listener, isShowToast){
    /**
     * Set only in execute; handleResponse reads it, so a reply that arrives before execute throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: CtripBaseActivity
    override fun execute(activity: CtripBaseActivity) {
        // IS_FROM_THIRD_PAY is set true and HAS_THIRD_PAY_RESP false before sending;
        // handleResponse sets HAS_THIRD_PAY_RESP true when a reply comes.
        PayThirdUtil.setIS_FROM_THIRD_PAY(true);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);
        mActivity = activity
        val map = HashMap<String, String>()
        val valueMap = PullCtripXML.getValueMapl(mRequestViewModel.jumpUrl, map)
        // Unlike WeChatPayInterpolator, an empty map is rejected here too and reported as
        // xmlParseError with the activity.
        if (valueMap != null && valueMap.size != 0) {
            val hasSend = sendThirdPay(mRequestViewModel, valueMap, ThirdPayInterpolator2::class.java.name)
            // A null hasSend, meaning no WeChat API object was found, takes the failure branch as
            // false does, reaching skipThirdPayFail.
            if (hasSend != null && hasSend) {
                GlobalDataController.putPayController(this, ThirdPayInterpolator2::class.java.name)
            } else {
                mListener.let {
                    (it as? WeChatPayResponseListener)?.skipThirdPayFail(activity)
                }
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_wxpay_failed")
                // Here the toast shows when mIsSholdToast is false.
                if (!mIsSholdToast) {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_third_pay_skip_fail))
                }
            }
            WeChatLogListener.logDataIfShould()
        } else {
            mListener.let {
                (it as? WeChatPayResponseListener)?.xmlParseError(activity)
            }
        }
    }

    override fun handleResponse(o: Any){
        PayThirdUtil.setHAS_THIRD_PAY_RESP(true);
        WeChatLogListener.successCallBack()
        GlobalDataController.removePayController(ThirdPayInterpolator2::class.java.name)
        val resp: BaseResp = o as BaseResp
        val trans = resp.transaction
        val errCode = resp.errCode
        LogUtil.d("handleWxPay, errCode = $errCode")
        PayLogUtil.payLogDevTrace("o_pay_wxpay_resp", "errCode=$errCode")

        mListener.let {
            (it as? WeChatPayResponseListener)?.onResult(mActivity, errCode, resp)
        }

    }
}
