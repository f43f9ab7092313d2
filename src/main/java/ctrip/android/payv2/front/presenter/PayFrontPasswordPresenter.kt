/*
 * Runs the password step of the front payment verification screen. getBottomView inflates the
 * password layout and wires up the code input. A finished entry is checked through
 * PayBusinessUtil.callPasswordWithApi; on success the returned request id and token become the
 * only RiskAndPwdInfo in cacheBean, and the entered text goes to verifyView.startVerify. The title
 * bar offers a fingerprint switch only when the account allows it. The forget-password link opens
 * the set-password page; when a PayBaseActivity next resumes, the input is cleared, account info
 * is refreshed and the keyboard reopens. codeInputView is null until getBottomView has run.
 */
package ctrip.android.payv2.front.presenter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.business.http.model.GetAccountInfoResponseType
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.view.PayCodeInputView
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.listener.PayOnResumeListener
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.front.viewmodel.PayFrontHomeViewModel
import ctrip.android.payv2.http.model.RiskAndPwdInfo
import ctrip.android.payv2.http.service.PayRegularHttp
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.verify.IPayVerify
import ctrip.android.payv2.verify.IPayVerifyView
import ctrip.android.payv2.verify.PayPasswordVerify
import org.json.JSONObject

class PayFrontPasswordPresenter(private val cacheBean: PaymentCacheBean?, private val verifyView: IPayVerifyView<String>) : CommonPresenter<IPayVerifyView<String>>(), IFrontFingerOrPassword {

    private var codeInputView: PayCodeInputView? = null
    private val verify = PayPasswordVerify(verifyView.targetActivity, cacheBean, 0)

    override fun getVerifyClass(): IPayVerify {
        return verify
    }

    override fun getTitleInfo(): Pair<CharSequence, (() -> Unit)?>? {
        return Pair(PayResourcesUtil.getString(R.string.pay_front_password_title), null)
    }

    override fun getTitleRightInfo(): Pair<CharSequence, (() -> Unit)?>? {
        // Both account flags must be true for the fingerprint shortcut to appear. Otherwise null
        // is returned and no right-hand title action is offered.
        if (cacheBean != null && cacheBean.payUserVerifyInfoModel.payAccountInfoModel.isNativeSupportFinger && cacheBean.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay) {
            val useFingerTxt = PayResourcesUtil.getString(R.string.pay_front_use_finger)
            val useFingerSS = SpannableString(useFingerTxt)
            // The span runs from 0 to the text length, so the whole label takes the 13sp style.
            useFingerSS.setSpan(TextAppearanceSpan(verifyView.targetActivity, R.style.pay_text_13_0086F6), 0, useFingerTxt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return Pair(useFingerSS, {
                PayLogUtil.logTrace("c_pay_prepose_usefingerpoint", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                // This runs only when the title action is tapped. The switch itself is left to
                // verifyView.changeVerifyType.
                verifyView.changeVerifyType(1)
            })
        }
        return null
    }

    override fun getBottomView(): View? {
        val traceExt = PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel)
        PayLogUtil.logTrace("c_pay_prepose_password_show", traceExt)
        // Inflating with a null parent drops the root's XML layout params. The next line therefore
        // sets full width and wrapped height by hand.
        val rootView = LayoutInflater.from(verifyView.targetActivity).inflate(R.layout.pay_front_password_layout_v2, null, false)
        rootView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (rootView?.findViewById<View>(R.id.payv2_verify_password_input) as? PayCodeInputView)?.let { inputView ->
            inputView.setOrderInfo(cacheBean?.orderInfoModel?.payOrderCommModel)
            // The callback's argument is the entered password. It is passed to the API check and,
            // after a successful check, to startVerify.
            inputView.setResultCallback {

                val ctripPayVerifyResultCallback = object : ICtripPayVerifyResultCallback {
                    override fun onVerifyResult(outJsonObject: JSONObject?) {
                        // A missing resultCode defaults to 2 and null JSON is rejected outright,
                        // so only an explicit 1 counts as success.
                        val isRetCode = outJsonObject != null && outJsonObject.optInt("resultCode", 2) == 1
                        if (isRetCode) {
                            val riskAndPwdInfo = RiskAndPwdInfo()
                            riskAndPwdInfo.verifyCodeType = "2"
                            riskAndPwdInfo.verifyRequestId = outJsonObject?.optString("requestID", "")
                            riskAndPwdInfo.riskVerifyToken = outJsonObject?.optString("token", "")
                            // A fresh list replaces any earlier one. After repeated attempts,
                            // exactly one entry holds the latest request id and token.
                            cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = ArrayList()
                            cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(riskAndPwdInfo)
                            verifyView.startVerify(it)
                        } else {
                            // On failure the server message is shown and the input is cleared, so
                            // the user types the whole code again.
                            PayFrontUtil.showToast(outJsonObject?.optString("message"), verifyView.targetActivity)
                            inputView.clearInputText()
                        }
                    }
                }

                // Empty strings stand in when merchantId or payToken is null. The check result
                // comes back through ctripPayVerifyResultCallback.
                PayBusinessUtil.callPasswordWithApi(verifyView.targetActivity, 1, cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId ?: "", cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber, "", it, "ctrip_pay_predesk_pwdcheck", cacheBean?.orderInfoModel?.payOrderCommModel?.payToken
                        ?: "", null, null, ctripPayVerifyResultCallback,
                        cacheBean?.orderInfoModel?.payOrderCommModel)
            }
            inputView.showKeyboard()
        }
        // The same view is looked up again and kept in the field for clearInputText and
        // controlSoftKeyboard. If the id does not resolve to a PayCodeInputView, both stay no-ops.
        codeInputView = rootView?.findViewById<View>(R.id.payv2_verify_password_input) as? PayCodeInputView
        rootView?.findViewById<View>(R.id.payv2_verify_password_forget)?.setOnClickListener {
            PayLogUtil.logTrace("c_pay_prepose_forgetpassword_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            jump2SetPassword()
        }
        // If inflation gave no view, an empty View is returned so callers always get a non-null
        // view.
        return rootView ?: View(verifyView.targetActivity)
    }

    /**
     * The optional callback runs first inside the resume handler, before the input is reset and
     * the account is refreshed.
     */
    fun jump2SetPassword(callback: (() -> Unit)? = null) {
        PayJumpUtil.jumpToSetTradingPasswordPage(verifyView.targetActivity)
        // Hosts that are not a PayBaseActivity get no resume hook, so nothing is cleared or
        // refreshed when the user comes back.
        if (verifyView.targetActivity is PayBaseActivity) {
            (verifyView.targetActivity as PayBaseActivity).addOnResumeListener(object : PayOnResumeListener {
                override fun onResumeHandle(): Boolean {
                    callback?.invoke()
                    clearInputText()
                    updateAccountInfo()
                    controlSoftKeyboard(true)
                    return true
                }

            })
        }
    }

    fun clearInputText() {
        codeInputView?.clearInputText()
    }

    /**
     * Both branches act on codeInputView and do nothing before getBottomView has set it.
     */
    fun controlSoftKeyboard(show: Boolean) {
        if (show) {
            codeInputView?.showKeyboard()
        } else {
            codeInputView?.hideKeyboard()
        }
    }

    /**
     * 请求account接口刷新指纹密码开关 hasOpenFingerPay，如果失败，当成没开启处理
     */
    private fun updateAccountInfo() {
        val requestCallback = object : PayHttpCallback<GetAccountInfoResponseType>() {
            override fun onSucceed(responseType: GetAccountInfoResponseType?) {
                // A missing head or any code other than 100000 is routed to onFailed, so that case
                // also resets hasOpenFingerPay.
                if (responseType?.head == null || responseType.head?.code != 100000) {
                    onFailed(null)
                    return
                }
                if (verifyView.targetActivity != null) {
                    // The view model is scoped to the activity, so other components that use the
                    // same activity observe the change. Success and failure post the same
                    // Pair(true, false), so observers are notified either way.
                    ViewModelProvider(verifyView.targetActivity!!).get(PayFrontHomeViewModel::class.java).currentVerifyTypeChanged
                            .value = Pair(true, false)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.hasOpenFingerPay = false
                if (verifyView.targetActivity != null) {
                    ViewModelProvider(verifyView.targetActivity!!).get(PayFrontHomeViewModel::class.java).currentVerifyTypeChanged
                            .value = Pair(true, false)
                }
            }

        }
        // With no activity the fragment manager argument is null. The callback above receives
        // either outcome.
        PayRegularHttp.sendGetAccountInfoRequest(verifyView.targetActivity?.supportFragmentManager, cacheBean?.ctripPaymentDeviceInfosModel,
                cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel, true, cacheBean?.orderInfoModel?.payOrderCommModel, requestCallback)
    }
}
