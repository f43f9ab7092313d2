/*
 * Presents the fingerprint option of the pre-payment front desk. It supplies a bottom button, an
 * empty title and a right-hand link for switching to password, and hands verification to one
 * PayFingerVerify held per presenter. On construction it checks whether the enrolled fingerprints
 * changed. If they did, it clears the finger-pay flag in the shared cacheBean and switches the
 * view to verify type 2. The bottom button opens a password check through PayBusinessUtil; on
 * success it stores the returned request ID and token in cacheBean and then calls
 * verifyView.startVerify().
 */
package ctrip.android.payv2.front.presenter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.http.model.RiskAndPwdInfo
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.verify.IPayVerify
import ctrip.android.payv2.verify.IPayVerifyView
import ctrip.android.payv2.verify.PayFingerVerify
import org.json.JSONObject

class PayFrontFingerPresenter(val cacheBean: PaymentCacheBean?, val verifyView: IPayVerifyView<String>) : CommonPresenter<IPayVerifyView<String>>(), IFrontFingerOrPassword {
    /**
     * Built once when the presenter is created and returned by getVerifyClass, so every caller
     * gets this same instance.
     */
    private val verify = PayFingerVerify(cacheBean, verifyView, 1)

    init {
        initFingerVerifyType()
    }

    override fun getBottomView(): View? {
        PayLogUtil.logTrace("c_pay_prepose_fingerprint_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        // If any link in the chain is null, canActive falls back to false and the default button
        // text is used.
        val canActive = cacheBean?.takeSpendViewModel?.canActivate ?: false
        var buttonText = PayResourcesUtil.getString(R.string.payV2_front_default_can_active_button)
        if (!canActive) {
            buttonText = PayResourcesUtil.getString(R.string.payV2_front_default_button)
        }
        return PayBottomView(verifyView.targetActivity, CodeBasedThemeHelper.getButtonBackgroundId(), R.raw.pay_icon_touch_id_huawei_svg, buttonText, R.dimen.pay_dimen_43dp, R.style.pay_34_ffffff, 0).apply {
            setBottomClickListener {
                PayLogUtil.logTrace("c_pay_prepose_fingerprint_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                val ctx = verifyView.targetActivity
                val merchandId = cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId ?: ""
                val riskMobile = cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber
                val payToken = cacheBean?.orderInfoModel?.payOrderCommModel?.payToken ?: ""
                val inputPassword = object : ICtripPayVerifyResultCallback {
                    override fun onVerifyResult(outJsonObject: JSONObject?) {
                        // A missing resultCode reads as 2, and a null JSON object gives 0, so only
                        // an explicit 1 counts as success. For example, {"resultCode":1} stores
                        // the token, while {} or null shows the message toast instead.
                        if (outJsonObject?.optInt("resultCode", 2) ?: 0 == 1) {
                            val verifyInfo = RiskAndPwdInfo().apply {
                                verifyCodeType = "2"
                                verifyRequestId = outJsonObject?.optString("requestID", "")
                                riskVerifyToken = outJsonObject?.optString("token", "")
                            }
                            // A fresh list replaces any earlier records, so the list holds just
                            // this one entry when startVerify is called.
                            cacheBean?.riskVerifyViewModel?.riskAndPwdInfos = ArrayList()
                            cacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.add(verifyInfo)
                            verifyView.startVerify()
                        } else {
                            PayFrontUtil.showToast(outJsonObject?.optString("message"), verifyView.targetActivity)
                        }
                    }

                }
                // The merchant ID, phone and pay token gathered above go in with the fixed scene
                // string, and the outcome comes back through inputPassword.
                PayBusinessUtil.callPasswordWithApi(ctx, 2, merchandId, riskMobile, "", "", "ctrip_pay_predesk_pwdcheck", payToken, null, null, inputPassword, cacheBean?.orderInfoModel?.payOrderCommModel)
            }
        }
    }

    override fun getVerifyClass(): IPayVerify {
        return verify
    }

    override fun getTitleInfo(): Pair<CharSequence, (() -> Unit)?> {
        // No title text and no click action.
        return Pair("", null)
    }

    override fun getTitleRightInfo(): Pair<CharSequence, (() -> Unit)?> {
        PayLogUtil.logTrace("c_pay_prepose_usecode_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        val buttonText = PayResourcesUtil.getString(R.string.pay_front_use_password)
        val rightColorTextSpan = SpannableString(buttonText).apply {
            setSpan(TextAppearanceSpan(verifyView.targetActivity, R.style.pay_text_13_0086F6), 0, buttonText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The trailing lambda is the Pair's second value. Tapping the link logs the click and
        // switches to verify type 2, the same type chosen when fingerprints have changed.
        return Pair(rightColorTextSpan) {
            PayLogUtil.logTrace("c_pay_prepose_usecode_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            verifyView.changeVerifyType(2)
        }
    }

    /**
     * 指纹有变更时关闭指纹支付并切换到密码验证，否则补存当前指纹ID
     */
    private fun initFingerVerifyType() {
        // The result arrives through a callback, and both branches act only inside onResult.
        FingerprintFacade.fingerprintModified(object : FingerprintFacade.CallResult {
            override fun onResult(modified: Boolean) {
                if (modified) {
                    cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.hasOpenFingerPay = false
                    PayFrontUtil.showToast(PayResourcesUtil.getString(R.string.pay_finger_modified))
                    verifyView.changeVerifyType(2)
                } else {
                    FingerprintFacade.updateFingerprintIdsIfNotExist()
                }
            }
        })

    }
}
