/*
 * Groups stateless helpers for the payment password flows: opening the password input panel,
 * screening a chosen six-digit code, building log maps, and showing the biometric opening guide.
 * The guide path first logs a page view. It then packs an encrypted password blob into the
 * VerifyFingerOpenDelegate, which the choice presenter and dialog use. The log helpers merge
 * per-flow fields with the order trace map from PayLogUtil, and PayPwdLogError entries drive the
 * warn logs. The only shared state is the mutable isUITestOpen flag.
 */
package ctrip.android.pay.verifycomponent.util

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.provider.IVerifyNetworkProvider
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.guide.PayFingerForChoicePresenter
import ctrip.android.pay.verifycomponent.guide.PayForChoiceDialog
import ctrip.android.pay.verifycomponent.guide.PayForChoiceFragment
import ctrip.android.pay.verifycomponent.model.PaySetPasswordModel
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.verify.IPayPasswordCallback
import ctrip.android.pay.verifycomponent.verify.PayPasswordDelegate
import ctrip.android.pay.verifycomponent.verify.VerifyFingerOpenDelegate
import ctrip.android.pay.verifycomponent.widget.PasswordInputView
import ctrip.foundation.util.RSAUtil
import org.json.JSONObject
import java.net.URLEncoder

object PayPasswordUtil {

    /**
     * 打开密码弹窗
     */
    fun go2PasswordFragment(
        context: Context?, title: String = PayResourcesUtil.getString(R.string.pay_password_title),
        iPayPasswordCallback: IPayPasswordCallback?, isHome: Boolean = true, type: Int = 0, isFullPage: Boolean = false,
        keyboardTitle: String?): PayPasswordDelegate? {
        // Without a context or callback nothing is shown and null is returned, so callers must
        // handle a null delegate.
        if (context != null && iPayPasswordCallback != null) {
            // Type 0 means password verification and takes the verify theme colour; any other type
            // takes the set-password colour.
            val color = if (type == 0)
                CodeBasedThemeHelper.getVerifyPasswordPrimary() else CodeBasedThemeHelper.getSetPasswordPrimary()
            val delegate: PayPasswordDelegate? = PayPasswordDelegate(PasswordInputView(mContext = context, primaryColor = color, isFullPage = isFullPage))
            delegate?.go2PasswordFragment(context, title,
                iPayPasswordCallback, isHome, type, isFullPage, keyboardTitle)
            return delegate
        }
        return null
    }

    var isUITestOpen = false

    /**
     * 校验用户输入的密码
     */
    fun isPasswordVaild(password: String): Boolean {
        // If the parse fails, num stays 0, which is a multiple of 111111, so non-numeric input is
        // always rejected below.
        var num = 0
        try {
            num = password.toInt()
        } catch (e: Exception) {
        }

        // Rejects repeated digits and straight runs: 111111 is a multiple of 111111, 123456 minus
        // 12345 gives 111111, and 654321 plus 12345 gives 666666.
        if (num % 111111 != 0 && (num - 12345) % 111111 != 0 && (num + 12345) % 111111 != 0) {
            // Compares the first three digits with the last three: 123123 gives 123 - 123 = 0 and
            // 222123 gives 99, and both are rejected; 135790 gives 135 - 790 = -655, which is not
            // a multiple of 99, so it passes.
            val mod = num / 1000 - num % 1000

            if (mod != 0 && mod % 99 != 0) {
                return true
            }
        }

        return false
    }

    /**
     * 设置密码 extension 日志打点数据
     */
    fun passwordExtentionLogInfo(setPasswordModel: PaySetPasswordModel?): Map<String, Any?> {
        val mLogMap: MutableMap<String, Any?> = HashMap<String, Any?>()

        // Flow fields are added only when an init model exists; otherwise only the order trace
        // data is returned.
        setPasswordModel?.initModel?.run {
            mLogMap.put("source", source)
            mLogMap.put("passwordToken", passwordToken)
            mLogMap.put("ext", ext)
            mLogMap.put("type", if (isFullScreen == true) "full" else "half")
        }

        // Map.plus lets the second map win, so on a key present in both maps the trace value from
        // passwordBaseLogInfo replaces the one set above.
        return mLogMap.plus(passwordBaseLogInfo(setPasswordModel?.initModel?.orderInfo))
    }


    /**
     * 基础日志打点数据
     */
    fun passwordBaseLogInfo(orderInfo: PayOrderCommModel?): Map<String, Any> {
        val mLogMap = PayLogUtil.getTraceExt(orderInfo)
        return mLogMap
    }


    /**
     * 显示生物识别开通引导弹窗
     */
    fun go2FingerprintGuidePage(attachContext: FragmentActivity?, fingerPrintType: Int, token: String?,
                                pageModel: PayVerifyPageViewModel?, pwdVerifyToken: String = "",
                                callback: PayForChoiceFragment.OperationCallback) {
        // The order trace map gains the display type and request identity before it is sent as the
        // FACEFINGERPAY page log.
        var mLogMap = PayLogUtil.getTraceExt(pageModel?.orderInfo)
        mLogMap?.put("type", if (pageModel?.isFullScreen == true) "full" else "half")
        mLogMap?.put("openRequestID", pageModel?.requestID)
        mLogMap?.put("source", pageModel?.source)
        mLogMap?.put("sourceToken", pageModel?.sourceToken)
        var faceDetectData = ""
        try {
            // Builds d=<URL-encoded encrypted password>&n=<nonce>&t=<current millis> and encrypts
            // the bytes with the RSA public key for the current environment. The result is
            // Base64-encoded without line breaks. On any exception the error is logged and
            // faceDetectData stays empty, so the guide still opens.
            faceDetectData = pageModel?.authInfo?.password.run {
                val strPassword = PassWordEncryptUtil.encryptPassword(pageModel?.authInfo?.password)
                "d=${URLEncoder.encode(ViewUtil.checkString(strPassword), "UTF-8")}&n=${pageModel?.nonce ?: ""}&t=${System.currentTimeMillis()}".toByteArray()
                    .let { passwordBytes ->
                        val encryptByte = RSAUtil.encryptByPublicKey(
                            passwordBytes,
                            if (Env.isTestEnv()) "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAym8TiUSkUi4LqFLxseL9NXC2/UgCGmvGvoD7CrJJEZJ/rTzFrs+TNqiD8YovHb010JiF45hLwCfCelYPT7BOhLFuLSpXmf5KpPPBTe7pzYfkY589H4GcY9M11nICUCb+X281xf3/NkFNMCOgLLX0b0LVr/R+MAg4bbOZNz/Yz33dZfJ1SDSexguEG3Bnx/a7V5oIjmsWeS5eTN+LOI6K1/l9A43TEVvbrxqQjewrCRtVyxKAmndM5IR8mQMeRwpRTg+P+TqPB7QaxRiNmOe6Pdq8Ii+xkyUq0niZXKO9x8Er0Ka67/wiuIz5//nHDLwvF9ptkpYloMzHrQCxc1n94QIDAQAB"
                            else "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyIdGY08AhQFZNS6kKRlVbfbpZC6GxnIHRhz22wLg+AYZPSqZd4SXoiwnlXga6vlhrMHITKEBXWXIcqvx/SilrYtitG7iKkUEy7usYQfHJJyVHKhFegddylF0c4PEz2zaSoiXSc7utTHXuPcIpHkUCPXqcJRkdbGwEhFFXFrHq3iA+X+FQbNs1xTF0XcXlr2eUL0FWjZp+tQac/uJ30zMhbBTwHb9P0yeHTxgpGNJI2raUTrBPILlJBse+wHeiZvCFB2X0vc8osK/uPpkO57xTYi7cBxzPJ8qFrW7kVIICHJDSZuu63C3ay4bkqr10uoF5RVk2II8g1CI6npTSpFXvwIDAQAB")
                        Base64.encodeToString(encryptByte, Base64.NO_WRAP) }
            }
        } catch (e: java.lang.Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_encode_pwd_error")
        }

        PayLogUtil.logPage("FACEFINGERPAY", mLogMap, attachContext?.let { ViewUtil.findPageviewIdentify(it) })
        val guideInfo = pageModel?.leadInfo
        // The protocol link and title come from the lead info, but fall back to the page model
        // when the lead value is null or blank.
        val jumpDetailUrl: String? = if (guideInfo?.protocolUrl.isNullOrBlank()) pageModel?.protocolUrl else guideInfo?.protocolUrl
        val jumpTitle: String? = if (guideInfo?.protocolTitle.isNullOrBlank()) pageModel?.protocolTitle else guideInfo?.protocolTitle
        // Cancel and confirm labels are taken from the first lead button of each type, or left
        // empty when there is none.
        val guidepresenter = PayFingerForChoicePresenter(
                VerifyFingerOpenDelegate(
                    attachContext,
                    token ?: "",
                    pageModel?.sourceToken ?: "",
                    pageModel?.requestID ?: "",
                    null,
                    pageModel?.source,
                    "verify",
                    jumpTitle,
                    jumpDetailUrl,
                    pageModel?.isFullScreen ?: false,
                    fingerPrintType,
                    faceDetectData,
                    pageModel?.nonce ?: "",
                    pwdVerifyToken,
                    pageModel?.orderInfo,
                    guideInfo?.title,
                    guideInfo?.message,
                    guideInfo?.buttons?.firstOrNull { it.type == "cancel" }?.text ?: "",
                    guideInfo?.buttons?.firstOrNull { it.type == "confirm" }?.text ?: ""
                ))

        // attachContext must be non-null here; a null one throws at this point, after the page log
        // has already been sent.
        PayForChoiceDialog(attachContext!!, guidepresenter)
            .apply {
                this.operationCallback = callback
            }.showDialog()
    }

    /**
     * 获取网络provider
     */
    fun getVerifyNetworkProvider(): IVerifyNetworkProvider {
        // Delegates to the provider held by CtripPayInit, so callers share whatever instance was
        // registered there.
        return CtripPayInit.getVerifyNetworkProvider()
    }

    /**
     * 发送日志
     */
    fun sendWarnLog(logError: PayPwdLogError?, ext: String? = "") {
        // The warning is skipped only for a null entry or an empty trace name; every
        // PayPwdLogError constant has a non-empty name.
        if (TextUtils.isEmpty(logError?.traceName)) {
            return
        }
        val logMap = HashMap<String, Any?>()
        logMap["type"] = "1"
        logMap["level"] = logError?.errorlevel
        logMap["business"] = logError?.business
        logMap["desc"] = logError?.desc
        logMap["extend"] = ext
        PayLogUtil.logDevTrace(logError?.traceName, logMap)
    }

    /**
     * 下发消息取消loading打点
     */
    fun sendDismissLoading(pageModel: PayVerifyPageViewModel?) {
        // The dev trace is written before the event is posted, and listeners on
        // finance-password-hideLoading receive a JSON object holding the request ID.
        PayLogUtil.logDevTrace("o_pay_send_bu_dismiss_loading", pageModel?.getLogExtData("回调BU关闭loading"))
        val jsonObject = JSONObject()
        jsonObject.put("requestID", ViewUtil.checkString(pageModel?.requestID))
        CtripEventCenter.getInstance().sendMessage("finance-password-hideLoading", jsonObject)
    }
}
