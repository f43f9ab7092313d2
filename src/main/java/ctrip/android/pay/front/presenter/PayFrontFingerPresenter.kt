/*
 * Runs fingerprint verification on the front payment screen. It offers a bottom button that starts
 * the fingerprint or password check through PayBusinessUtil, and a title-right link that switches
 * to the password type. On construction it asks FingerprintFacade whether enrolled fingerprints
 * changed; if so it turns fingerprint pay off and switches type. A successful check stores one
 * RiskAndPwdInfo in cacheBean and then calls verifyView.startVerify. Any other result falls back
 * to password through the shared PayFingerVerify.
 */
package ctrip.android.pay.front.presenter

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.http.model.RiskAndPwdInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.verify.IPayVerifyView
import ctrip.android.pay.verify.PayFingerVerify
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

class PayFrontFingerPresenter(
    val cacheBean: PaymentCacheBean?,
    val verifyView: IPayVerifyView<String>,
    val isDegrade: Boolean? = false
) : CommonPresenter<IPayVerifyView<String>>(), IFrontFingerOrPassword {

    /**
     * This one instance is returned by getVerifyClass and also used by checkResultCode for the
     * password fallback.
     */
    private val verify = PayFingerVerify(cacheBean, verifyView, 1)

    init {
        // The fingerprint-change result arrives through a callback, so the type switch can happen
        // after construction has finished.
        initFingerVerifyType()
    }

    override fun getBottomView(): View? {
        val commModel = cacheBean?.orderInfoModel?.payOrderCommModel
        PayLogUtil.logTrace("c_pay_prepose_fingerprint_show", PayLogUtil.getTraceExt(commModel))
        val title = PayFrontUtil.getTakeSpendButtonTitle(cacheBean)
        val bgId = CodeBasedThemeHelper.getButtonBackgroundId()
        // The target activity is cast to Context here and to Activity in the click handler, so it
        // must be an Activity.
        return PayBottomView(verifyView.getTargetActivity() as Context, bgId, R.raw.pay_icon_touch_id_huawei_svg, title, R.dimen.pay_dimen_43dp, R.style.pay_34_ffffff, 0).apply {
            setBottomClickListener {
                PayLogUtil.logTrace("c_pay_prepose_fingerprint_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                PayBusinessUtil.callPasswordWithApi(verifyView.getTargetActivity() as Activity,
                    2, cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId ?: "", cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber, "", "",
                    "ctrip_pay_predesk_pwdcheck", cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: "", null, null, object : ICtripPayVerifyResultCallback {
                        override fun onVerifyResult(outJsonObject: JSONObject?) {
                            // Non-success codes have already been routed to password inside
                            // checkResultCode, so nothing is stored for them.
                            if (!checkResultCode(outJsonObject)) return
                            RiskAndPwdInfo().run {
                                // "1" marks a degraded verification, "2" a regular one
                                verifyCodeType = if (isDegrade == true) "1" else "2"
                                verifyRequestId = outJsonObject?.optString("requestID", "")
                                riskVerifyToken = outJsonObject?.optString("token", "")
                                // A fresh list replaces any earlier entries, so only this
                                // verification's info is held.
                                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = arrayListOf()
                                cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(this)
                            }
                            // Verification starts only after the token and request ID are stored
                            // in cacheBean.
                            verifyView.startVerify()
                        }
                    }, cacheBean?.orderInfoModel?.payOrderCommModel, null, 0, isDegrade)
            }
        }
    }

    override fun getVerifyClass() = verify

    /**
     * Returns an empty title with no click action.
     */
    override fun getTitleInfo() = Pair("", null)

    override fun getTitleRightInfo(): Pair<CharSequence, (() -> Unit)?> {
        val commModel = cacheBean?.orderInfoModel?.payOrderCommModel
        PayLogUtil.logTrace("c_pay_prepose_usecode_show", PayLogUtil.getTraceExt(commModel))
        val text = PayResourcesUtil.getString(R.string.pay_front_use_password)
        val spannable = SpannableString(text).apply {
            // The span covers the whole string, from 0 to text.length.
            setSpan(TextAppearanceSpan(verifyView.getTargetActivity() as Context, R.style.pay_text_13_0086F6), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable to {
            PayLogUtil.logTrace("c_pay_prepose_usecode_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            // Sends the same type value that the fallback paths pass when fingerprint cannot be
            // used.
            verifyView.changeVerifyType(2)
        }
    }

    /**
     * A null object gives a null code and a missing key defaults to 2, so both reach the else
     * branch. For example, 6 sets hasOpenFingerPay to true and 7 sets it to false. Both then
     * switch type, call password and return false. Only 1 returns true.
     */
    private fun checkResultCode(outJsonObject: JSONObject?) = when (val resultCode = outJsonObject?.optInt("resultCode", 2)) {
        1 -> true
        6, 7 -> {
            cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.hasOpenFingerPay = (resultCode == 6)
            verifyView.changeVerifyType(2)
            verify.callPassword()
            false
        }
        else -> {
            verify.callPassword()
            false
        }
    }

    private fun initFingerVerifyType() {
        FingerprintFacade.fingerprintModified(object : FingerprintFacade.CallResult {
            override fun onResult(isModified: Boolean) {
                if (isModified) {
                    // Text from the cache bean's list is used when present; a null or empty value
                    // falls back to the local pay_finger_modified string.
                    val msg = cacheBean?.getStringFromTextList("31000101-Fingerprint-Change-Verification-Password-Text")
                    val finalMessage = if (TextUtils.isEmpty(msg)) PayResourcesUtil.getString(R.string.pay_finger_modified) else msg
                    // The flag change, toast and type switch are posted together through
                    // ThreadUtils.post, not run inside the callback.
                    ThreadUtils.post {
                        cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.hasOpenFingerPay = false
                        CommonUtil.showToast(finalMessage)
                        verifyView.changeVerifyType(2)
                    }
                }
            }
        })
    }
}
