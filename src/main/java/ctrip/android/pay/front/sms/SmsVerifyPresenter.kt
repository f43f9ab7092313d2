/*
 * Runs the SMS step of a payment: sending a code, checking the code the user types, and handling a
 * user who cannot receive the SMS. The smsType value picks the path. "BankSMS" hands sending to a
 * BankCardSmsSendPresenter and checking to the interceptor's proceed(). Every other value uses
 * PayBusinessUtil.callPasswordWithApi and reports each result through the ISmsSend callbacks. The
 * requestId stored by a risk send is passed back on the check, so sending should come before
 * checking.
 */
package ctrip.android.pay.front.sms

import android.app.Activity
import android.text.TextUtils

import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil

import org.json.JSONObject

/**
 * isDegrade is compared with true, so a null value acts like false. It picks verifyCodeType "2" or
 * "1" and is also passed to the check call.
 */
class SmsVerifyPresenter(val iSmsSend: ISmsSend?, val payFrontInvocation: IPayInterceptor.Data?, private val isDegrade: Boolean? = false) {
    /**
     * Null until the first risk send; a check made before any send passes null here.
     */
    private var requestId: String? = null
    /**
     * Only the exact value "BankSMS" selects the bank path; any other string, including this
     * default, takes the risk path.
     */
    private var smsType: String = "RiskSMS"
    private var canLoadView: ((Boolean) -> Unit)? = null
    /**
     * Created once on the first bank send and then reused. It captures canLoadView at creation, so
     * a listener set afterwards never reaches it.
     */
    private var bankCardSmsSendPresenter: BankCardSmsSendPresenter? = null

    fun sendSmsCode(context: FragmentActivity?, cacheBean: PaymentCacheBean?, isShowLoading: Boolean = true) {
        // With no receiver, the load listener is told false and nothing is sent.
        if (iSmsSend == null) {
            canLoadView?.invoke(false)
            return
        }

        if (smsType == "BankSMS") {
            if (bankCardSmsSendPresenter == null) {
                bankCardSmsSendPresenter = BankCardSmsSendPresenter(iSmsSend, payFrontInvocation, canLoadView)
            }
            bankCardSmsSendPresenter?.sendSmsCode(isShowLoading)
            return
        } else {
            // A new id is fetched on every send, so a resend replaces the id that the following
            // check will use.
            requestId = PayCommonUtil.getPasswordRequestId()
            // Mode 4 is called with empty code fields and no requestId; a missing payToken becomes
            // an empty string.
            PayBusinessUtil.callPasswordWithApi(context, 4,
                    cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId,
                    cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber, "", "",
                    "ctrip_pay_predesk_pwdcheck", cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
                    ?: "", null, null,
                    object : ICtripPayVerifyResultCallback {
                        override fun onVerifyResult(outJsonObject: JSONObject?) {
                            // Success needs resultCode to be exactly 1. A null response or a
                            // missing key reads as 2 and counts as failure.
                            if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1) {
                                iSmsSend?.startCountDown()
                                iSmsSend?.sendSmsSuccess()
                            } else {
                                val resultMessage = outJsonObject?.optString("resultMessage")
                                // The server's resultMessage is shown when present; otherwise a
                                // fixed fallback message is used.
                                val errorMessage = if (resultMessage.isNullOrEmpty()) "验证码发送失败，请稍后重试" else resultMessage
                                PayFrontUtil.showToast(errorMessage, context)
                                // Failure resets the SMS code state on the receiver after the
                                // toast.
                                iSmsSend?.resetSmsCode()
                            }
                        }
                    }, cacheBean?.orderInfoModel?.payOrderCommModel, cacheBean?.riskVerifyViewModel?.sendPhoneAreaCode)
        }
    }

    fun requestCheckSmsCode(context: FragmentActivity?, cacheBean: PaymentCacheBean?, verifyCode: String) {
        if (smsType == "BankSMS") {
            // The bank path makes no server call here. The code is stored on the bank card page
            // model and the intercepted flow resumes through proceed().
            cacheBean?.cardViewPageModel?.bankCardPageModel?.verifyCode = verifyCode
            payFrontInvocation?.proceed()
            return
        } else {
            // Mode 3 sends the typed code together with the requestId saved by the last risk send.
            PayBusinessUtil.callPasswordWithApi(context, 3,
                    cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId,
                    cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber, verifyCode, "",
                    "ctrip_pay_predesk_pwdcheck", cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
                    ?: "", requestId, null,
                    object : ICtripPayVerifyResultCallback {
                        override fun onVerifyResult(outJsonObject: JSONObject?) {
                            if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1) {
                                val riskInfo = RiskAndPwdInfo()
                                // For example, isDegrade = true gives "2", while false or null
                                // gives "1".
                                riskInfo.verifyCodeType = if (isDegrade == true) "2" else "1"
                                riskInfo.verifyRequestId = outJsonObject.optString("requestID", "")
                                riskInfo.riskVerifyToken = outJsonObject.optString("token", "")
                                iSmsSend?.verifyCodeSuccess(riskInfo)
                            } else {
                                // The entered code is cleared (with true) before the error toast
                                // appears, so the user can retype.
                                iSmsSend?.clearSmsCode(true)
                                val resultMessage = outJsonObject?.optString("resultMessage")
                                val errorMessage = if (resultMessage.isNullOrEmpty()) "验证码错误" else resultMessage
                                PayFrontUtil.showToast(errorMessage, context)
                            }
                        }
                    }, cacheBean?.orderInfoModel?.payOrderCommModel, cacheBean?.riskVerifyViewModel?.sendPhoneAreaCode, 0, isDegrade)

        }
    }

    /**
     * The stored listener is used when there is no receiver and is handed to the bank presenter
     * when it is first built.
     */
    fun setCanLoadListener(canLoadView: ((Boolean) -> Unit)?) {
        this.canLoadView = canLoadView
    }

    fun setSmsType(smsType: String) {
        this.smsType = smsType
    }


    /**
     * Builds a bank-degrade alert from a JSON text entry and returns silently when that entry is
     * empty. If parsing inside customTry fails, mContentJson stays null, so every optString below
     * yields null before checkString.
     */
    fun lossBankSms() {
        val content = payFrontInvocation?.paymentCacheBean?.getStringFromTextList("31000101-bank-degrade-alert-info")
        val checkString = ViewUtil.checkString(content)
        if (TextUtils.isEmpty(checkString)) return
        var mContentJson: JSONObject? = null
        ViewUtil.customTry(this) {
            mContentJson = JSONObject(checkString)
        }

        val title: String = ViewUtil.checkString(mContentJson?.optString("title"))
        val desc: String = ViewUtil.checkString(mContentJson?.optString("desc"))

        val phone = payFrontInvocation?.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.phoneNum
        val showPhone = PayUtil.showStarForPhoneNO(phone)
        // {0} becomes the masked phone number of the selected card.
        val descContent = desc.replace("{0}", showPhone)

        // {1} is the selected credit card's name with spaces removed
        val finalDesc = descContent.replace("{1}", ViewUtil.checkString(
                payFrontInvocation?.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.name).replace(" ", ""))

        val buttonText = ViewUtil.checkString(mContentJson?.optString("cancelBtn"))

        // The dialog is left-aligned through GravityCompat.START and gets a null callback, so its
        // button has no custom action.
        AlertUtils.showPaySingleButtonDialog(payFrontInvocation?.fragmentActivity,
                "$title",
                finalDesc, buttonText, GravityCompat.START, null)

    }

    /**
     * Calls mode 6 with empty identifiers and branches on resultCode. 1 reports success, 8
     * degrades to bank verification with the same fields, 6 calls changeVerify(1, "1") and 9 calls
     * changeVerify(3, "1"). Any other code, or a null response, does nothing.
     */
    fun lossRiskSms() {
        var payType = payFrontInvocation?.paymentCacheBean?.selectPayInfo?.selectPayType ?: -1
        // A missing pay type defaults to -1. The flag becomes 1 only when the selected type
        // contains type 2, and it goes in as the last call argument.
        var showKeyboard = if (PaymentType.containPayType(payType, 2)) 1 else 0

        PayBusinessUtil.callPasswordWithApi(payFrontInvocation?.fragmentActivity as Activity?, 6,
                "", "", "", "", "", payFrontInvocation?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
                ?: "", null, null, object : ICtripPayVerifyResultCallback {
            override fun onVerifyResult(outJsonObject: JSONObject?) {
                if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1) {
                    val riskInfo = RiskAndPwdInfo()
                    // Here the type is always "1", whatever isDegrade holds.
                    riskInfo.verifyCodeType = "1"
                    riskInfo.verifyRequestId = outJsonObject.optString("requestID", "")
                    riskInfo.riskVerifyToken = outJsonObject.optString("token", "")
                    iSmsSend?.verifyCodeSuccess(riskInfo)
                } else if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 8) {
                    val riskInfo = RiskAndPwdInfo()
                    riskInfo.verifyCodeType = "1"
                    riskInfo.verifyRequestId = outJsonObject.optString("requestID", "")
                    riskInfo.riskVerifyToken = outJsonObject.optString("token", "")
                    iSmsSend?.degradeToBankVerify(riskInfo)
                } else if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 6) {
                    iSmsSend?.changeVerify(1, "1")
                } else if (outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 9) {
                    iSmsSend?.changeVerify(3, "1")
                }
            }
        }, payFrontInvocation?.paymentCacheBean?.orderInfoModel?.payOrderCommModel, null, showKeyboard)
    }
}
