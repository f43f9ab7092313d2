/*
 * Runs the password step of payment verification. verify records a start time and opens a password
 * page hosted in a PayPasswordFragment. That page's callback saves the typed password and calls
 * verifyRequestData, and the DataSetter from getDataSetter then encrypts that password, with
 * mNonce and a timestamp, into the request. Result code 3 (wrong password) and 2 (locked) are
 * handled here, and other codes go to the base class. On success, interceptSuccessResult may
 * reopen system fingerprint or show a biometric or fingerprint guide before it runs the
 * continuation.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.content.Context
import android.util.Base64

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.guide.PayForChoiceFragment
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.PassWordEncryptUtil
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.verifycomponent.util.VerifyUtils
import ctrip.android.pay.verifycomponent.verify.DataSetter
import ctrip.android.pay.verifycomponent.verify.IPayPasswordCallback
import ctrip.android.pay.verifycomponent.verify.PayPasswordFragment
import ctrip.android.pay.verifycomponent.verify.PayVerifyApiManager
import ctrip.android.pay.verifycomponent.widget.PasswordInputView
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.RSAUtil

import java.net.URLEncoder

import kotlin.jvm.functions.Function0
import kotlin.text.Charsets

import org.json.JSONObject

/**
 * 密码验证
 */
class PasswordVerify : VerifyMethod  {
    /**
     * Set only when showPasswordPage builds the page. While it is null, clearPWD and showError do
     * nothing.
     */
    var mPWDView: PasswordInputView? = null
    /**
     * Holds the plain password from the latest submit. The data setter reads it when the request
     * is built, so a submit must come first; otherwise the empty default is encrypted.
     */
    var mPassword: String = ""
    /**
     * Set in verify. showFragment logs the milliseconds elapsed since then as the time taken to
     * display the page.
     */
    private var currentTime = 0L
    /**
     * Passed on to verifyRequestData. interceptSuccessResult reads it later to decide whether to
     * reopen system fingerprint.
     */
    private var isModify = false//是否是编辑

    /**
     * 初始化方法
     */
    constructor(context: FragmentActivity?, callback: VerifyCallBack?, pageModel: PayVerifyPageViewModel?) : super(context, callback, pageModel)

    /**
     * Copies context, callback and mNonce from another verify method, so the nonce sent in the
     * encrypted payload stays the same after switching to password.
     */
    constructor(verifyMethod: VerifyMethod, pageModel: PayVerifyPageViewModel?) : super(verifyMethod.attachContext, verifyMethod.callBack, pageModel) {
        this.mNonce = verifyMethod.mNonce
    }

    /**
     * 验证入口
     */
    override fun verify(isModify: Boolean) {
        this.isModify = isModify
        currentTime = System.currentTimeMillis()
        payFullLinkLog("o_pay_start_verify_type", "密码验证")
        pageModel?.resultAuthCode = 1
        showPasswordPage(verifyText, isModify)
    }

    /**
     * Only empties the input; the page already shown stays open.
     */
    override fun reVerify() {
        clearPWD()
    }

    override fun onVerifyFailed(resultCode: Int, resultMessage: String, supportDegradeVerify: Boolean, degradeVerifyData: String?, popPromptMsg: String?, degradeToPwd: Boolean?) {
        // For example, code 3 with supportDegradeVerify false just clears the input and shows the
        // message inline, with no dialog.
        when (resultCode) {
            //密码输错
            3 -> {
                if (supportDegradeVerify) {
                    val dialogMessage = ViewUtil.checkString(popPromptMsg, resultMessage)
                    // The first button degrades to another verification method and the second lets
                    // the user retype. Both end in showError, so the field is cleared either way.
                    AlertUtils.showExcute(attachContext,
                            dialogMessage,
                            PayResourcesUtil.getString(R.string.pay_verify_other),
                            PayResourcesUtil.getString(R.string.pay_verify_password_reinput),
                            object : CtripDialogHandleEvent {
                                override fun callBack() {
                                    PayLogUtil.logTrace("c_pay_pwddegrade_failalert_degrade", logInfo)
                                    // Degrade handling is delegated with the server's flag and
                                    // data unchanged, and the inline error is still set in case
                                    // the user returns to this page.
                                    PayForgetPasswordPresenter(attachContext, pageModel, callBack).handleDegradeVerify(supportDegradeVerify, degradeVerifyData)
                                    showError(resultMessage)
                                }
                            },
                            object : CtripDialogHandleEvent {
                                override fun callBack() {
                                    PayLogUtil.logTrace("c_pay_pwddegrade_failalert_pwdreinput", logInfo)
                                    showError(resultMessage)
                                }
                            },
                            false, "")
                } else {
                    showError(resultMessage)
                }
            }
            //密码锁定
            2 -> {
                // A locked password gets no inline error; only the presenter's dialog is shown.
                PwdDegradePresenter(callBack, pageModel).lockDegradeDialog(attachContext, ViewUtil.checkString(popPromptMsg, resultMessage), supportDegradeVerify, degradeVerifyData)
            }
            else -> {
                super.onVerifyFailed(resultCode, resultMessage, supportDegradeVerify, degradeVerifyData, popPromptMsg, degradeToPwd)
            }
        }
    }

    /**
     * 数据注入，向 request 中注入加密后的密码参数
     */
    override fun getDataSetter(): DataSetter {
        // Runs while the request is built. It forms "d=<URL-encoded encrypted
        // password>&n=<nonce>&t=<current ms>", for example "d=X&n=abc&t=1000" for nonce "abc". It
        // turns that into UTF-8 bytes, RSA-encrypts them with a public key, and stores the result
        // as single-line Base64 in sdata, with pwdVersion "2.0".
        return object : DataSetter {
            override fun delegateDataSet(request: PwdAuthRequestType) {
                // Any exception is logged and swallowed, so the request goes out with only the
                // fields set before the failure.
                try {
                    val encodePwd = PassWordEncryptUtil.encryptPasswordWithWarn(mPassword)//加密后的密码
                    // URL encoding keeps '&' or '=' inside the encrypted password from breaking
                    // the d/n/t separators.
                    val STraceToBusiness = "d=" + URLEncoder.encode(ViewUtil.checkString(encodePwd), "UTF-8") + "&n=" + mNonce + "&t=" + System.currentTimeMillis()
                    val `object` = STraceToBusiness.toByteArray(Charsets.UTF_8)
                    // Env.isTestEnv picks which embedded key is used, so test and production
                    // builds encrypt with different keys.
                    val passwordPublicKey = if (Env.isTestEnv()) {
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                    } else {
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"
                    }
                    val data = RSAUtil.encryptByPublicKey(`object`, passwordPublicKey)
                    // NO_WRAP keeps the Base64 text free of line breaks.
                    request.sdata = Base64.encodeToString(data, Base64.NO_WRAP)//RSA加密
                    request.pwdVersion = "2.0"
                    pageModel?.resultAuthCode = 1
                    // Only when isZXAPP() is true is an extra externalPwd field filled. This one
                    // uses getZXMD5 of the password instead of encryptPasswordWithWarn, in the
                    // same d/n/t form, and is encrypted piece by piece with encryptWithChunking.
                    if (CtripPayInit.isZXAPP()) {
                        val passwordPublicKey = if (Env.isTestEnv()) {
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                        } else {
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB"
                        }
                        val mdPWDInCtrip = PassWordEncryptUtil.getZXMD5(mPassword)
                        val STraceToBusiness = "d=" + URLEncoder.encode(ViewUtil.checkString(mdPWDInCtrip), "UTF-8") + "&n=" + mNonce + "&t=" + System.currentTimeMillis()
                        val data = PassWordEncryptUtil.encryptWithChunking(STraceToBusiness, passwordPublicKey)
                        request.externalPwd = Base64.encodeToString(data, Base64.NO_WRAP)//分段公钥加密
                    }
                } catch (e: Exception) {
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_verifypassword_encode_error")
                }
            }
        }
    }


    fun clearPWD() {
        mPWDView?.clearPassword()
    }

    /**
     * Clears the input before showing the message, so the user has to retype the whole password.
     */
    fun showError(message: String) {
        clearPWD()
        mPWDView?.showErrorMessage(message, false)
    }

    /**
     * 显示密码弹层 半浮层
     */
    private fun showPasswordPage(hint: String?, isModify: Boolean = false) {
        // The manager is read before the null check. If attachContext is null, the method returns
        // with no view created and mPWDView stays null.
        val fragmentManager: FragmentManager? = attachContext?.supportFragmentManager
        val context = attachContext ?: return
        val isFullScreen = pageModel?.isFullScreen ?: false

        // The same theme primary colour is used for the bottom text span below, so the input and
        // its text match.
        val passwordView = PasswordInputView(context, primaryColor = CodeBasedThemeHelper.getVerifyPasswordPrimary(), isFullPage = isFullScreen)
        mPWDView = passwordView

        passwordView.setDescriptionShow(false)

        // 设置底部文案
        passwordView.setBottomText(CharsHelper.SpanBuilder(PayResourcesUtil.getString(R.string.pay_halfscreen_password))
                .foregroundColorSpanFrom(color = CodeBasedThemeHelper.getVerifyPasswordPrimary())
                .setSymbolPixelSize(dimenPixelSize = PayResourcesUtil.getDimensionPixelSize(R.dimen.DP_12))
                .build())

        passwordView.setFingerChangeHint(hint, isModify)
        // pageModel.title wins when it is set. Otherwise a default string resource is used, and
        // which one depends on the app-type check in CtripPayInit.
        val title = if (CtripPayInit.isCtripAPP()) {
            ViewUtil.checkString(pageModel?.title,
                    PayResourcesUtil.getString(R.string.pay_verify_password_new_title1))
        } else {
            ViewUtil.checkString(pageModel?.title,
                    PayResourcesUtil.getString(R.string.pay_verify_password_new_title))
        }

        // The first argument is true only when PayHalfFragmentUtil reports no half-screen home
        // fragment showing.
        val payPasswordFragment = PayPasswordFragment.newInstance(!PayHalfFragmentUtil.isHalfHomeShowing(fragmentManager),
                title, passwordView, ipayPasswordCallback = object : IPayPasswordCallback {
            override fun submit(password: String, showOpenFinger: Boolean) {
                // The password is stored in mPassword and in pageModel.authInfo (created if
                // missing) before verifyRequestData runs. The data setter encrypts mPassword at
                // that point, so this order must hold.
                mPassword = password ?: ""
                if (pageModel?.authInfo == null) {
                    pageModel?.authInfo = PayVerifyApiManager.AuthInfo()
                }
                pageModel?.authInfo?.password = mPassword
                verifyRequestData(isModify)
            }

            override fun forgetPasswordPage() {
                goForgetPasswordPage()
            }

            override fun showFragment() {
                PayLogUtil.logDevTrace("o_pay_verify_password_tti", hashMapOf<String, Any?>().also { map ->
                    map["time"] = System.currentTimeMillis() - currentTime
                })
            }

            // Back press and the header close button both cancel verification; close also logs the
            // tap.
            override fun backPressed() {
                verifyCancel()
            }

            override fun closeView() {
                PayLogUtil.logDevTrace("o_pay_verify_password_click_close", hashMapOf<String, Any?>().also { map ->
                    map["desc"] = "密码半浮层点击头部关闭按钮"
                })
                verifyCancel()
            }

            override fun logInfo(): MutableMap<String, Any?> {
                // Returns a mutable copy of logInfo, or an empty map when logInfo is null.
                return logInfo?.toMutableMap() ?: mutableMapOf()
            }

        }, type = 0, isFullScreen = isFullScreen, keyboardTitle = pageModel?.keyboardTitle)
        // Full-screen or half-screen display follows pageModel.isFullScreen, which defaults to
        // false.
        PayHalfFragmentUtil.go2Fragment(isFullScreen, fragmentManager = fragmentManager, fragment = payPasswordFragment, targetViewData = null)
    }

    override fun interceptSuccessResult(token: String?, callback: (() -> Unit)?) {
        // Runs only when verify was called with isModify true, because the local fingerprint set
        // has changed.
        if (isModify) {
            //modify 本地指纹变化，开启本地指纹
            PayLogUtil.payLogDevTrace("o_pay_check_biometrics_change")
            CtripPayInit.passwordImpl?.reopenSystemFingerprint()
        }
        var openFinger = false
        // extendData is parsed as JSON. A blank, null or malformed value leaves openFinger false.
        // For example, {"openFingerPrint":true} sets it to true.
        pageModel?.extendData?.takeIf {
            it.isNotBlank()
        }?.run {
            openFinger = kotlin.runCatching {
                JSONObject(this).optBoolean("openFingerPrint", false)
            }.getOrElse { false }
        }
        // The biometric opening path is checked first. The fingerprint guide needs device support,
        // shouldOpenFingerPay not equal to false (null still passes), openFinger, and
        // VerifyUtils.shouldGuideFingerPay, all at once.
        if (pageModel?.isOpenBiometric == true && FingerPassUtil.isDeviceSupportFinger(attachContext)) {
            FingerprintGuidePresenter(attachContext, callBack, pageModel).openBiometric()
        } else if (FingerPassUtil.isDeviceSupportFinger(attachContext)
                && pageModel?.shouldOpenFingerPay != false
                && openFinger
                && VerifyUtils.shouldGuideFingerPay()) {
            PayPasswordUtil.go2FingerprintGuidePage(attachContext, 0, token, pageModel, "", object : PayForChoiceFragment.OperationCallback {
                //开通成功
                override fun onSuccess(context: Context) {
                    callback?.invoke()
                }

                //跳过开通
                override fun onCancel(context: Context) {
                    // Records a skip against sourceToken, or against "" when sourceToken is null,
                    // then continues the same way as a successful opening.
                    VerifyUtils.skipTimePlus(pageModel?.sourceToken?.let {
                        ViewUtil.checkString(it)
                    } ?: "")
                    PayLogUtil.payLogDevTrace("c_pay_bioinformatics_guide_skip")
                    callback?.invoke()
                }
            })
        } else {
            // With no guide to show, the continuation runs at once.
            callback?.invoke()
        }
    }
}
