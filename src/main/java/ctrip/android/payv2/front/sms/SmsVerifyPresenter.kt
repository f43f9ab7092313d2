/*
 * Sends and checks SMS verification codes through PayBusinessUtil.callPasswordWithApi and reports
 * each outcome to an ISmsSend. sendSmsCode gets a fresh password request id, stores it and asks
 * for a code to be sent. requestCheckSmsCode submits the typed code with that stored id, so a send
 * must come before a check for the id to be set. Both methods read the merchant id, phone number
 * and pay token from the PaymentCacheBean. A response counts as success only when its resultCode
 * is 1; any other result, or a null response, shows a toast built from the message field or a
 * default text.
 */
package ctrip.android.payv2.front.sms

import android.content.Context

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.http.model.RiskAndPwdInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

import org.json.JSONObject

/**
 * iSmsSend receives every outcome. When it is null, sendSmsCode returns at once, while
 * requestCheckSmsCode still sends its request and its results go nowhere.
 */
class SmsVerifyPresenter(val iSmsSend: ISmsSend?) {

    /**
     * Set by each sendSmsCode and read by requestCheckSmsCode. It stays null until a send has been
     * attempted, and each new send replaces it.
     */
    private var requestId: String? = null
    fun sendSmsCode(context: Context?, cacheBean: PaymentCacheBean?) {
        iSmsSend ?: return
        requestId = PayCommonUtil.getPasswordRequestId()
        val merchantId = cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
        val showPhoneNumber = cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber
        // A missing pay token becomes an empty string rather than null.
        val cardToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: ""
        val callBack = object : ICtripPayVerifyResultCallback {
            override fun onVerifyResult(outJsonObject: JSONObject?) {
                // A missing resultCode defaults to 2, so only an explicit 1 counts as success. For
                // example, {"resultCode":0} or a null response goes to the failure branch.
                if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1) {
                    iSmsSend?.startCountDown()
                    iSmsSend?.sendSmsSuccess()
                } else {
                    // takeIf drops both null and empty messages, so {"message":""} still falls
                    // back to the default text.
                    val errorInfo = outJsonObject?.optString("message").takeIf {
                        !it.isNullOrEmpty()
                    } ?: "验证码发送失败，请稍后重试"
                    // When context is not a FragmentActivity, the toast is given null as its host.
                    PayFrontUtil.showToast(errorInfo, context as? FragmentActivity)
                    iSmsSend?.resetSmsCode()
                }
            }
        }

        // additceInfo is empty here because no code has been typed yet; the check call passes the
        // typed code in this slot.
        PayBusinessUtil.callPasswordWithApi(
            context = context,
            passwordActionType = 4,
            merchantId = merchantId,
            phoneNum = showPhoneNumber,
            additceInfo = "",
            pageCode = "",
            subChannelType = "ctrip_pay_predesk_pwdcheck",
            cardToken = cardToken,
            callback = callBack,
            payOrderCommModel = cacheBean?.orderInfoModel?.payOrderCommModel
        )
    }

    fun requestCheckSmsCode(context: Context?, cacheBean: PaymentCacheBean?, verifyCode: String) {
        val merchantId = cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
        val showPhoneNumber = cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber
        val cardToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: ""
        // Copied before the callback is built, so the check carries the id from the latest send,
        // or null if no send has happened.
        val requestID = requestId
        val callBack = object : ICtripPayVerifyResultCallback {
            override fun onVerifyResult(outJsonObject: JSONObject?) {
                if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1) {
                    // On success, the verify code type is fixed to "1", and the response's
                    // requestID and token are passed upward, each empty when absent.
                    val info = RiskAndPwdInfo()
                    info.verifyCodeType = "1"
                    info.verifyRequestId = outJsonObject.optString("requestID", "")
                    info.riskVerifyToken = outJsonObject.optString("token", "")
                    iSmsSend?.verifyCodeSuccess(info)
                } else {
                    // Passing true clears the typed digits without marking the SMS as unsent, so
                    // the user can retype without requesting a new code.
                    iSmsSend?.clearSmsCode(true)
                    val errorInfo = outJsonObject?.optString("message").takeIf {
                        !it.isNullOrEmpty()
                    } ?:  "验证码错误"
                    PayFrontUtil.showToast(errorInfo, context as? FragmentActivity)
                }
            }
        }

        PayBusinessUtil.callPasswordWithApi(
            context = context,
            passwordActionType = 3,
            merchantId = merchantId,
            phoneNum = showPhoneNumber,
            additceInfo = verifyCode,
            pageCode = "",
            subChannelType = "ctrip_pay_predesk_pwdcheck",
            cardToken = cardToken,
            requestId = requestID,
            callback = callBack,
            payOrderCommModel = cacheBean?.orderInfoModel?.payOrderCommModel
        )
    }
}
