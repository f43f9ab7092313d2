/*
 * Runs password verification: verify builds a PasswordInputView inside a PayPasswordFragment and
 * shows it through PayHalfFragmentUtil. On submit the entered password is stored in mPassword and
 * verifyRequestData is called, while dataSetter later reads mPassword and mNonce to build the
 * encrypted sdata field of a PwdAuthRequest. Failure codes 2 and 3 are handled here with alerts
 * and inline errors, and any other code is passed to the superclass. On success,
 * interceptSuccessResult may show a fingerprint guide page before the success callback runs.
 */
package ctrip.android.pay.verifycomponent.verify

import android.content.Context
import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.guide.PayForChoiceFragment
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.sotp.model.PwdAuthRequest
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.VerifyUtils
import ctrip.android.pay.verifycomponent.widget.PasswordInputView
import ctrip.foundation.util.RSAUtil

import java.net.URLEncoder

import org.json.JSONObject

class PasswordVerify : VerifyMethod {

    /**
     * Replaced by a new view on every showPasswordPage call, so clearPWD and showError act on the
     * latest view; while null they do nothing.
     */
    var mPWDView : PasswordInputView? = null
    /**
     * Plain password from the last submit; empty until then.
     */
    var mPassword: String = ""
    constructor(attachContext: FragmentActivity, requestID:String, callBack: VerifyMethod.VerifyCallBack?, pageModel: PayVerifyPageViewModel?) : super(attachContext, requestID, callBack, pageModel) {
        // Logged once per instance, at construction, only on devices that support fingerprint.
        if (FingerPassUtil.isDeviceSupportFinger(attachContext)) {
            PayLogUtil.logTrace("c_pay_confirm_fingerprint_support", logInfo)
        }
        mPassword = ""
    }

    /**
     * Reuses the other method's context, request id and callback, and copies its mNonce so the
     * encrypted payload carries the same nonce.
     */
    constructor(verifyMethod: VerifyMethod, pageModel: PayVerifyPageViewModel?) : this(verifyMethod.attachContext, verifyMethod.requestID, verifyMethod.callBack, pageModel) {
        mNonce = verifyMethod.mNonce
    }

    /**
     * isModify is kept by the submit callback and passed on to verifyRequestData.
     */
    override fun verify(isModify: Boolean) {
        showPasswordPage(verifyText, isModify)
    }

    /**
     * Only clears the typed digits; the shown page stays in place.
     */
    override fun reVerify() {
        clearPWD()
    }

    /**
     * isVerifyFinished marks whether this class handled the code: 2 and 3 are handled here, while
     * any other code, e.g. 5, sets it false and falls through to super.onVerifyFailed.
     */
    override fun onVerifyFailed(resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean, degradeVerifyData: String?, popPromptMsg: String?) {
        var isVerifyFinished = true
        when (resultCode) {
            // Code 2 locks the page and removes every half-screen fragment before the alert; a
            // non-blank popPromptMsg is shown instead of resultMessage.
            2 -> {
                pageModel?.setLock(true)
                PayHalfFragmentUtil.removeHalfScreenAllFragment(attachContext?.supportFragmentManager)
                AlertUtils.showExcute(attachContext,
                        if (popPromptMsg.isNullOrBlank()) resultMessage else popPromptMsg,
                        if (supportDegradeVerify) PayResourcesUtil.getString(R.string.pay_verify_other) else PayResourcesUtil.getString(R.string.pay_verify_find_password),
                        PayResourcesUtil.getString(R.string.pay_cancel), {
                    // The positive button starts degrade verification when supported, otherwise
                    // the forget-password page; its label was chosen the same way above.
                    if (supportDegradeVerify) {
                        PayLogUtil.logTrace("c_pay_pwddegrade_lockalert_degrade", logInfo)
                        PayForgetPasswordPresenter(attachContext, pageModel, callBack).handleDegradeVerify(supportDegradeVerify, degradeVerifyData)
                    } else {
                        goForgetPasswordPage()
                    }
                }, {
                    PayLogUtil.logTrace("c_pay_pwddegrade_lockalert_cancel", logInfo)
                    verifyCancel()
                }, false, "")
            }
            // Code 3 keeps the password page; with degrade support an alert offers another method
            // or re-entry, and without it only the inline error is shown.
            3 -> {
                if (supportDegradeVerify) {
                    AlertUtils.showExcute(attachContext,
                        if (popPromptMsg.isNullOrBlank()) resultMessage else popPromptMsg,
                        PayResourcesUtil.getString(R.string.pay_verify_other),
                        PayResourcesUtil.getString(R.string.pay_verify_password_reinput), {
                        PayLogUtil.logTrace("c_pay_pwddegrade_failalert_degrade", logInfo)
                        PayForgetPasswordPresenter(attachContext, pageModel, callBack).handleDegradeVerify(supportDegradeVerify, degradeVerifyData)
                        // The input is still cleared and the error shown after starting the
                        // degrade flow, so the password view does not keep the rejected digits.
                        showError(resultMessage)
                    }, {
                        PayLogUtil.logTrace("c_pay_pwddegrade_failalert_pwdreinput", logInfo)
                        showError(resultMessage)
                    }, false, "")
                } else {
                    showError(resultMessage)
                }
            }
            else -> isVerifyFinished = false
        }
        if (!isVerifyFinished) {
            super.onVerifyFailed(resultCode, resultMessage, supportDegradeVerify, degradeVerifyData, popPromptMsg)
        }
    }

    /**
     * A new setter is built on each access, and values are read only when delegateDataSet runs, so
     * it uses the current mPassword and mNonce.
     */
    override val dataSetter: AuthRequestDataContainer.DataSetter<PwdAuthRequest>
        get() = object : AuthRequestDataContainer.DataSetter<PwdAuthRequest> {
            override fun delegateDataSet(request: PwdAuthRequest) {
                try {
                    // Password, nonce and timestamp, RSA-encrypted with the environment's public key
                    val s = "d=" + URLEncoder.encode(mPassword, "UTF-8") +
                            "&n=" + mNonce +
                            "&t=" + System.currentTimeMillis()
                    // URL-encoding keeps '&' or '=' in a password from splitting the d/n/t fields,
                    // e.g. "12&3" becomes "12%263". Flag 2 is Base64.NO_WRAP, so the result has no
                    // line breaks. The key depends on Env.isTestEnv.
                    request.sdata = Base64.encodeToString(RSAUtil.encryptByPublicKey(s.toByteArray(Charsets.UTF_8), if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB" else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"), 2)
                } catch (e: Exception) {
                    // The exception is only logged, so sdata keeps whatever value it had and the
                    // request proceeds.
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_verifypassword_encode_error")
                }
            }
        }


    private fun showPasswordPage(payHintText: String? = "", isModify: Boolean = false) {
        val supportFragmentManager = attachContext.supportFragmentManager
        // The theme colour and full-screen flag are read from CodeBasedThemeHelper and pageModel
        // each time a page is built.
        mPWDView = PasswordInputView(attachContext, null, 0, CodeBasedThemeHelper.getVerifyPasswordPrimary(), pageModel?.isFullScreen ?: false)
        mPWDView?.setDescriptionShow(false)
        mPWDView?.setBottomText(CharsHelper.SpanBuilder(PayResourcesUtil.getString(R.string.pay_halfscreen_password)).foregroundColorSpanFrom(0, 0, CodeBasedThemeHelper.getVerifyPasswordPrimary()).setSymbolPixelSize(0, 0, PayResourcesUtil.getDimensionPixelSize(R.dimen.DP_12)).build())

        // Title priority: a non-blank navTitle, else a non-blank title, else the default new-title
        // string.
        val title: String?
        if (pageModel?.navTitle?.isNotBlank() == true) {
            title = pageModel!!.navTitle
        } else {
            title = if (pageModel?.title?.isNotBlank() != true) PayResourcesUtil.getString(R.string.pay_verify_password_new_title) else pageModel?.title
        }

        // The first argument is true when no half-screen home page is showing.
        val fragment = PayPasswordFragment.newInstance(!PayHalfFragmentUtil.isHalfHomeShowing(supportFragmentManager),
                title!!,
                mPWDView!!,
                object : IPayPasswordCallback {
                    override fun submit(password: String, openFinger: Boolean) {
                        // The password is stored before verifyRequestData so that dataSetter sees
                        // it.
                        mPassword = password
                        verifyRequestData(isModify)
                    }

                    override fun forgetPasswordPage() {
                        goForgetPasswordPage()
                    }

                    override fun showFragment() {
                    }

                    // Back press and close both end in verifyCancel.
                    override fun backPressed() {
                        verifyCancel()
                    }

                    override fun closeView() {
                        verifyCancel()
                    }

                    override fun logInfo(): MutableMap<String, Any?> {
                        // A copy, so changes the fragment makes to the map do not alter this
                        // instance's logInfo.
                        return HashMap<String, Any?>(this@PasswordVerify.logInfo)
                    }
                }, 0, pageModel?.isFullScreen ?: false, pageModel?.keyboardTitle)
        // The trailing lambda given to go2Fragment routes to verifyCancel.
        PayHalfFragmentUtil.go2Fragment(pageModel?.isFullScreen ?: false, supportFragmentManager, fragment, null) {
            verifyCancel()
        }
    }

    fun clearPWD() {
        mPWDView?.clearPassword()
    }

    fun showError(message: String) {
        // Clearing comes first, so the error message appears over an empty input.
        clearPWD()
        mPWDView?.showErrorMessage(message, false)
    }

    /**
     * The guide is shown only when all four hold: the device supports fingerprint,
     * shouldGuideFingerPay is true, shouldOpenFingerPay is not false (null counts as allowed), and
     * extendData asks for it. Otherwise callback runs at once.
     */
    override fun interceptSuccessResult(token: String?, callback: (() -> Unit)?) {
        val shouldGuideFingerPay = VerifyUtils.shouldGuideFingerPay()
        // Null or blank extendData gives false, malformed JSON is caught as false, and
        // {"openFingerPrint":true} gives true.
        val openFingerPrint = try {
                                     pageModel?.extendData?.let {
                                         if (it.isNotBlank()) {
                                             JSONObject(it).optBoolean("openFingerPrint", false)
                                         } else {
                                             false
                                         }
                                     } ?: false
                               } catch (e: Exception) {
                                     false
                               }
        if (FingerPassUtil.isDeviceSupportFinger(attachContext) &&
                shouldGuideFingerPay && (pageModel?.shouldOpenFingerPay != false) && openFingerPrint) {
            // The boolean is true only when payCfafo equals "B"; null gives false.
            PayPasswordUtil.go2FingerprintGuidePage(attachContext, getFingerPrintType(), token, pageModel, "B" == pageModel?.abTestInfo?.payCfafo,
                    object : PayForChoiceFragment.OperationCallback {
                        override fun onSuccess(context: Context) {
                            callback?.invoke()
                        }

                        // Skipping increments a counter through skipTimePlus and logs it as a
                        // string; the callback still runs, so a skip does not stop the success
                        // flow.
                        override fun onCancel(context: Context) {
                            val skipTimePlus = VerifyUtils.skipTimePlus()
                            val map = HashMap<String, Any?>().apply {
                                put("skipTimes", skipTimePlus.toString())
                            }
                            PayLogTraceUtil.logAction("c_pay_bioinformatics_guide_skip", map)
                            callback?.invoke()
                        }
                    })
        } else {
            callback?.invoke()
        }
    }

}
