/*
 * Turns an Alipay result, delivered as a Message whose obj is a string map, into one operation
 * code for the listener. handleResponse reads resultStatus, logs it and picks a branch that calls
 * onResult with an AliPayInterpolator constant. On success, alipaySuccess picks the string to send
 * based on the view model's fast-pay or pre-auth flag. onResult maps the constants to
 * OPERATION_CODE values and, except on success, sends an empty string unless the request is a
 * pre-auth. mIsUserCancel is set by the 6001 branch and read by onResult, which is how a user
 * cancel is told apart from a network cancel.
 */
package ctrip.android.pay.business.interpolator

import android.os.Message
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import org.json.JSONObject

/**
 * mIsSholdToast gates every toast, since toast() is the only path to CommonUtil.showToast; with a
 * null listener, results are logged but never delivered.
 */
class AliPayHandleResponse(private val mListener: ThirdPayResponseListener?, private val mRequestViewModel: ThirdPayRequestViewModel?, private val mIsSholdToast: Boolean) {

    /**
     * These are the codes the listener receives, and they are numbered differently from
     * AliPayInterpolator: UNKNOWN is 3 there but 4 here.
     */
    companion object {
        val OPERATION_CODE_PAY_SUCCESS = 0   //支付成功
        val OPERATION_CODE_PAY_FAIL = 1       //支付失败
        val OPERATION_CODE_PAY_CANCEL = 2     //支付取消
        val OPERATION_CODE_PAY_CANCEL_USER = 3 //支付取消(用户主动取消）
        val OPERATION_CODE_PAY_UNKNOWN = 4    //未知状态，那么需要自行请求后端，看支付状态
    }

    /**
     * Set only by the 6001 branch, and reset by onResult's CANCEL case after use, so a later
     * cancel is not reported as a user cancel.
     */
    private var mIsUserCancel: Boolean = false
    private val ALIPAY_EXCEPTION = "-1000"
    /**
     * Holds request context filled in by init; handleResponse adds resultCode before each trace.
     */
    val logTraceMap = HashMap<String, String>()

    init {
        // requestId falls back to an empty string, but orderId and businessType are templates, so
        // a null view model gives the text "null".
        logTraceMap["requestId"] = mRequestViewModel?.logTrace?.mRequestID ?: ""
        logTraceMap["orderId"] = "${mRequestViewModel?.logTrace?.mOrderID}"
        logTraceMap["businessType"] = "${mRequestViewModel?.logTrace?.mBuzTypeEnum}"
    }

    /**
     * Throws ClassCastException if obj is not a Message; ThirdPayHandler catches exceptions thrown
     * by ThirdPayInterpolator subclasses.
     */
    fun handleResponse (obj: Any) {
        val msg = obj as Message
        // Only what == 1 is treated as a result; any other value is traced and the listener is not
        // called.
        if (msg.what != 1) {
            PayLogTraceUtil.logTrace(mRequestViewModel?.logTrace, "o_pay_simple_alipay_index_error", "index:${msg.what}")
            return
        }
        if (msg.obj != null) {
            // An obj that is not a HashMap returns silently, and the listener is never notified.
            val map = msg.obj as? HashMap<String, String> ?: return
            var result: String? = ""
            // The whole map as JSON becomes the string sent to the listener; if serialization
            // throws, it stays "".
            try {
                result = JSON.toJSONString(map)
            } catch (e: Throwable) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_aliPreAuth_resolve_error")
            }
            val resultStatus = map["resultStatus"]
            logTraceMap["resultCode"] = "$resultStatus"
            PayLogUtil.logDevTrace("o_pay_alipay_result", logTraceMap)
            // The -1000 status is checked first and returns early, so it never reaches the status
            // trace at the end.
            if(ALIPAY_EXCEPTION == resultStatus) {
                PayLogUtil.logDevTrace("o_pay_simple_alipay_exception",
                        mRequestViewModel?.logTrace?.mOrderID ?: 0L,
                        mRequestViewModel?.logTrace?.mRequestID,
                        "",
                        mRequestViewModel?.logTrace?.mPayToken,
                        "$ALIPAY_EXCEPTION" + map["exception"])
                onResult(AliPayInterpolator.FAIL, result)
                return
            }
            if ("9000" == resultStatus) {// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                PayLogUtil.logDevTrace("o_pay_simple_alipay_success", logTraceMap)
                alipaySuccess(map)
            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                // “8000”代表支付结果确认中，表示可能已经支付成功
                // “4000"代表支付失败
                //"6001"代表用户中途取消
                //"6002"代表网络连接出错
                if ("8000" == resultStatus || "6004" == resultStatus) {
                    // 6004 is handled exactly like 8000.
                    toast("正在处理中")
                    PayLogUtil.logDevTrace("o_pay_simple_alipay_success", logTraceMap)
                    onResult(AliPayInterpolator.UNKNOWN, result)
                } else {
                    if ("6001" == resultStatus) {
                        mIsUserCancel = true
                        toast("用户中途取消")
                        PayLogUtil.logAction("c_pay_alipaycancel")
                        PayLogUtil.logDevTrace("o_pay_simple_alipay_cancel",
                                mRequestViewModel?.logTrace?.mOrderID ?: 0L,
                                mRequestViewModel?.logTrace?.mRequestID,
                                "",
                                mRequestViewModel?.logTrace?.mPayToken,
                                "6001")
                        onResult(AliPayInterpolator.CANCEL, result)
                    } else if ("6002".equals(resultStatus, true)) {
                        // Like 6001 this reports CANCEL, but mIsUserCancel stays false, so the
                        // listener gets OPERATION_CODE_PAY_CANCEL rather than
                        // OPERATION_CODE_PAY_CANCEL_USER.
                        toast("网络连接出错")
                        PayLogUtil.logAction("c_pay_alipaycancel")
                        PayLogTraceUtil.logTrace(mRequestViewModel?.logTrace, "o_pay_simple_alipay_cancel", "6002")
                        onResult(AliPayInterpolator.CANCEL, result)
                    } else {
                        // Every other status, including a missing resultStatus, ends as FAIL; only
                        // 4000 also shows a toast.
                        if ("4000".equals(resultStatus, true)) {
                            toast("订单支付失败")
                        }
                        // 其它状态值则为支付失败
                        PayLogTraceUtil.logTrace(mRequestViewModel?.logTrace, "o_pay_simple_alipay_failed", "4000")
                        onResult(AliPayInterpolator.FAIL, result)
                    }
                }
            }
            // Runs after the listener has been called, and sends one trace per status; the else
            // branch covers unlisted or missing statuses.
            when (resultStatus) {
                "9000" -> PayLogUtil.logTrace("127690", logTraceMap)
                "8000" -> PayLogUtil.logTrace("127691", logTraceMap)
                "4000" -> PayLogUtil.logTrace("127692", logTraceMap)
                "6001" -> PayLogUtil.logTrace("127694", logTraceMap)
                "6002" -> PayLogUtil.logTrace("127695", logTraceMap)
                "6004" -> PayLogUtil.logTrace("127696", logTraceMap)
                else -> PayLogUtil.logTrace("127697", logTraceMap)
            }
        }
    }

    /**
     * For fast pay, a result field like
     * {"alipay_user_agreement_userverify_apply_response":{"apply_token":"abc"}} yields "abc", and
     * a parse error leaves "". For pre-auth, the whole map is sent as JSON; otherwise the default
     * "" is sent.
     */
    private fun alipaySuccess(resultMap: HashMap<String, String>) {
        if (mRequestViewModel?.isFastPay == true) {
            val result = resultMap["result"]
            var token = ""
            try {
                if (!TextUtils.isEmpty(result)) {
                    val jsonObj = JSONObject(result)
                    val applyResponse = jsonObj.optJSONObject("alipay_user_agreement_userverify_apply_response")
                    if (applyResponse != null) {
                        token = applyResponse.optString("apply_token")
                    }
                }
            } catch (e: Throwable) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_alipay_resolve_error")
            }
            onResult(AliPayInterpolator.SUCCESS, token)
        } else if (mRequestViewModel?.isAliPrePayAuth == true) {
            var res = ""
            try {
                res = JSON.toJSONString(resultMap)
            } catch (e: Throwable) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_aliPreAuth_resolve_error")
            }
            onResult(AliPayInterpolator.SUCCESS, res)
        } else {
            onResult(AliPayInterpolator.SUCCESS)
        }
    }

    private fun toast(toastString: String) {
        if (mIsSholdToast) {
            CommonUtil.showToast(toastString)
        }
    }

    /**
     * Callers outside this class can call it too; a result outside the four constants is ignored.
     * SUCCESS passes token as given, so the fast-pay apply token reaches the listener. Other cases
     * use realToken: a FAIL with the result JSON sends "" unless isAliPrePayAuth is true.
     */
    fun onResult(result: Int, token: String? = "") {
        val realToken = if (mRequestViewModel?.isAliPrePayAuth == true) token else ""
        if (mListener == null) {
            return
        }
        when (result) {
            AliPayInterpolator.SUCCESS -> mListener.onResult(OPERATION_CODE_PAY_SUCCESS, token)
            AliPayInterpolator.FAIL -> mListener.onResult(OPERATION_CODE_PAY_FAIL, realToken)
            AliPayInterpolator.CANCEL -> {
                if (mIsUserCancel) {
                    mListener.onResult(OPERATION_CODE_PAY_CANCEL_USER, realToken)
                    mIsUserCancel = false
                } else {
                    mListener.onResult(OPERATION_CODE_PAY_CANCEL, realToken)
                }
            }
            AliPayInterpolator.UNKNOWN -> mListener.onResult(OPERATION_CODE_PAY_UNKNOWN, realToken)
        }
    }

}
