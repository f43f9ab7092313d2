/*
 * Starts a QQ wallet payment through PayThirdAPI using the request's jumpUrl, then reads the JSON
 * string passed back. The "state" field chooses the path, and "pay_result" is further split by its
 * "result" field. Each branch logs, may show a toast or dialog, and reports a code to mListener: 0
 * on the success and resubmit paths, 2 on the failure and cancel paths.
 */
package ctrip.android.pay.view.interpolator

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.third.PayThirdAPI
import org.json.JSONObject

/**
 * qq钱包支付插值器（内部会将响应的状态码统一为支付SDK定义的状态码）
 */
class QQWalletInterpolator(private val reSubmitText: String, listener: ThirdPayResponseListener, private val mRequestViewModel: ThirdPayRequestViewModel,
                           private val mContext: FragmentActivity?, isShowToast: Boolean) : ThirdPayInterpolator(listener, isShowToast) {

    override fun goThirdPay() {

        // The callback value is parsed as JSON. A missing "third_response_code" gives 0 through
        // optInt, and that value is only used in log text.
        PayThirdAPI.startPay("QQWalletPayTask", mContext, mRequestViewModel.jumpUrl) {
            val jsonObject = JSONObject(it)
            val retCode = jsonObject.optInt("third_response_code")
            // A state other than the three listed makes no mListener call.
            when(jsonObject.optString("state")){
                //处理支付结果
                "pay_result"-> {
                    handleQQResponse(jsonObject, retCode)
                }
                "skip_third_failed"-> {
                    mListener?.onResult(2)
                }
                "third_not_callback"->{ //第三方没有回调
                    mListener?.onResult(2)
                }
            }
        }

    }

    /**
     * 解析qq钱包响应包
     */
    private fun handleQQResponse(jsonObject: JSONObject, retCode: Int) {
        // optInt returns 0 when "result" is missing, so such a response takes the success branch.
        // Results not listed here, such as 3, make no mListener call.
        when(jsonObject.optInt("result")){
            0 -> {
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_qqwallet_success", "", "errorCode : $retCode")
                mListener?.onResult(0)
            }
            1 -> {
                // Result 1 shows the network-error text but is logged under the cancel tag, the
                // same as result 2.
                CommonUtil.showToast(CtripPayInit.getApplication()?.applicationContext?.getString(R.string.payV2_network_error))
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_qqwallet_cancel", "", "errorCode : $retCode")
                mListener?.onResult(2)
            }
            2 -> {
                CommonUtil.showToast(CtripPayInit.getApplication()?.applicationContext?.getString(R.string.payV2_user_cancel))
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_qqwallet_cancel", "", "errorCode : $retCode")
                mListener?.onResult(2)
            }
            5 -> {
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_qqwallet_resubmit", "", "errorCode : $retCode")

                // Result 5 reports 0 only after the user confirms the dialog, which shows
                // reSubmitText under the tag DIALOG_PAY_SUBMIT_SUCCESS.
                AlertUtils.showErrorInfo(mContext, reSubmitText, PayResourcesUtil.getString(R.string.pay_third_pay_repeat_submit_ok), "DIALOG_PAY_SUBMIT_SUCCESS") { mListener?.onResult(0) }
            }
            // Result 4 shows a toast and reports 2, as other failure states do.
            4 -> {
                PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_qqwallet_failed", "", "errorCode : $retCode")
                CommonUtil.showToast(CtripPayInit.getApplication()?.applicationContext?.getString(R.string.payV2_unknown_error))
                mListener?.onResult(2)
            }
        }
    }

    /**
     * Left empty: every outcome is handled inside the startPay callback.
     */
    override fun handleResponse(o: Any) {

    }

}
