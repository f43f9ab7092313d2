/*
 * Runs password verification in the pay flow, with an optional switch for turning on fingerprint
 * pay. verify builds a PasswordInputView and hosts it in a PayPasswordFragment. On submit, the
 * callback stores the password and switch state, then calls the inherited verifyRequestData.
 * getDataSetter fills a PwdAuthRequest with an RSA-encrypted, Base64 payload built from mPassword,
 * mNonce and the current time. After success, interceptSuccessResult may open a fingerprint guide
 * page before running the completion; mPassword, openFinger and mPWDView are the state these steps
 * share.
 */
package ctrip.android.pay.business.verify

import android.content.Context
import android.util.Base64
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.R
import ctrip.android.pay.business.fragment.PayForChoiceFragment
import ctrip.android.pay.business.fragment.go2Fragment
import ctrip.android.pay.business.fragment.isHalfHomeShowing
import ctrip.android.pay.business.presenter.PayFingerForChoicePresenter
import ctrip.android.pay.business.risk.verify.pwd.PasswordInputView
import ctrip.android.pay.business.risk.verify.pwd.PayPasswordFragment
import ctrip.android.pay.business.verify.fingeridentify.isDeviceSupportFinger
import ctrip.android.pay.business.verify.model.PayVerifyPageViewModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.service.PwdAuthRequest
import ctrip.android.pay.foundation.server.service.PwdAuthResponse
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.view.fragment.IPayPasswordCallback
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.RSAUtil
import java.net.URLEncoder

/**
 * 密码验证
 *  支持指纹支付
 *
 */
class PasswordVerify : VerifyMethod {
    /**
     * A new view is created on every showPasswordPage call, and clearPWD acts on the latest one;
     * before the first call clearPWD does nothing.
     */
    var mPWDView: PasswordInputView? = null
    /**
     * Set from outside; when true the switch is shown, its show event is logged,
     * showGuideFingerPay runs on success and the guide page may follow.
     */
    var needShowFinger = false
    /**
     * Empty until submit, and getDataSetter encodes whatever value it holds at that moment.
     */
    var mPassword: String = ""  // 密码
    /**
     * Reset from defaultOpenFingerPay on each showing, overwritten with the switch state on
     * submit, and sent as fingerPrintOn.
     */
    var openFinger = true

    /**
     * Also picks the version logged: "A" when true, "B" when false.
     */
    var defaultOpenFingerPay = false //指纹支付默认选择状态（实验）

    constructor(attachContext: FragmentActivity,
                requestID: String,
                callBack: VerifyMethod.VerifyCallBack?,
                pageModel: PayVerifyPageViewModel?) : super(
        attachContext,
        requestID,
        callBack,
        pageModel) {

    }

    /**
     * Reuses the nonce, callback and request ID of an existing verifier, so the encrypted payload
     * carries the same nonce.
     */
    constructor(verifyMethod: VerifyMethod, pageModel: PayVerifyPageViewModel?) : this(
        verifyMethod.attachContext,
        verifyMethod.requestID,
        verifyMethod.callBack,
        pageModel) {
        mNonce = verifyMethod.mNonce

    }


    override fun verify(isModify: Boolean) {
        showPasswordPage(verifyText, isModify)
    }

    /**
     * Keeps the current page and only empties the typed digits, so a retry needs no new fragment.
     */
    override fun reVerify() {
        clearPWD()
    }


    override fun getDataSetter(): DataSetter<PwdAuthRequest>? {
        return object : DataSetter<PwdAuthRequest> {
            override fun delegateDataSet(request: PwdAuthRequest) {
                try {
                    // Form-style payload: password "123456" gives "d=123456&n=<nonce>&t=<epoch
                    // millis>", and the password is URL-encoded as UTF-8.
                    val content = "d=" + URLEncoder.encode(mPassword, "UTF-8") +
                            "&n=" + mNonce +
                            "&t=" + System.currentTimeMillis()
                    // The test key is used when Env.isTestEnv() is true, otherwise the production
                    // key; the ciphertext is Base64 encoded without line breaks.
                    val sData = RSAUtil.encryptByPublicKey(content.toByteArray(), if (Env.isTestEnv()) FAT_PUBLIC_KEY else PRO_PUBLIC_KEY)
                    request.sdata = Base64.encodeToString(sData, Base64.NO_WRAP)
                    request.fingerPrintOn = openFinger
                } catch (e: Exception) {
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_verifypassword_encode_error")
                }
            }
        }
    }


    /**
     * 显示密码输入页
     */
    private fun showPasswordPage(hint: String? = "", isModify: Boolean = false) {
        // Uses the activity CtripPayInit reports as current, not attachContext, so the page opens
        // on whichever activity is in front.
        val fragmentManager = (CtripPayInit.currentActivity as FragmentActivity).supportFragmentManager

        // Runs on every showing, so a choice made on an earlier showing is not kept.
        if (defaultOpenFingerPay) { //实验打开则默认勾选
            openFinger = true
        } else {
            openFinger = false
        }
        logInfo?.put("version", if (defaultOpenFingerPay) "A" else "B")
        mPWDView = PasswordInputView(CtripPayInit.currentActivity,
            isFullScreen = pageModel?.isFullScreen ?: false
        )
        // A null or empty hint falls back to the default reminder string.
        val realDescription = if (hint.isNullOrEmpty()) getString(R.string.pay_password_input_remind) else hint
        mPWDView?.setDescription(realDescription)
        mPWDView?.setDescriptionShow(true)
        if (needShowFinger) {
            PayLogUtil.logTrace("c_pay_confirm_face_show", logInfo)
        }
        mPWDView?.addFingerSwitchListener { compoundButton: CompoundButton?, b: Boolean ->
            PayLogUtil.logTrace(if (b) "c_pay_confirm_face_open" else "c_pay_confirm_face_close", logInfo)
        }
        mPWDView?.showFingerSwitchView(
            needShowFinger,
            openFinger,
            pageModel?.protocolTitle,
            pageModel?.protocolUrl
        )
        // The cancel button shows only when no half-screen home is showing in this fragment
        // manager.
        val showCancel = !isHalfHomeShowing(fragmentManager)
        val title = pageModel?.title ?: ""
        val payPasswordFragment = PayPasswordFragment.newInstance(
            showCancel,
            title,
            mPWDView!!,
            object : IPayPasswordCallback {
                // Stores the input before verifyRequestData so the data setter reads this password
                // and switch state; a null password becomes an empty string.
                override fun submit(password: String?, isOpenFinger: Boolean) {
                    openFinger = isOpenFinger
                    mPassword = password ?: ""

                    verifyRequestData(isModify)
                }

                override fun forgetPasswordPage() {
                    // 忘记密码
                    goForgetPasswordPage()
                }

                // Back press, close and dialog dismissal all lead to verifyCancel.
                override fun backPressed() {
                    verifyCancel()
                }

                override fun closeView() {
                    verifyCancel()
                }

                override fun logInfo(): MutableMap<String, Any>? {
                    return this@PasswordVerify.logInfo
                }

            }, 0, pageModel?.isFullScreen ?: false
        )
        // The page opens full-screen or half-screen according to pageModel, and defaults to
        // half-screen when pageModel is null.
        go2Fragment(pageModel?.isFullScreen ?: false, fragmentManager, payPasswordFragment, null, CtripDialogHandleEvent { verifyCancel() })
        PayLogUtil.logTrace(if (defaultOpenFingerPay) "c_pay_confirm_face_defaultopen" else "c_pay_confirm_face_defaultclose", logInfo)
    }

    /**
     * 清空已输入密码
     */
    fun clearPWD() {
        mPWDView?.clearPassword()
    }

    override fun interceptSuccessResult(result: PwdAuthResponse?, complete: (() -> Unit)?) {
        // Read before showGuideFingerPay runs, so the decision uses the guide state from before
        // this call.
        val needGuide = VerifyUtils.shouldGuideFingerPay()
        if (needShowFinger) {
            VerifyUtils.showGuideFingerPay()
        }
        if (isDeviceSupportFinger(attachContext) && needGuide) {
            // The guide opens only if the switch was offered, the experiment default is off and
            // the user left it off; every other path completes at once.
            if (needShowFinger && !defaultOpenFingerPay && !openFinger) { // 跳转指纹引导页
                go2FingerprintGuidePage(result?.token, requestID, object : PayForChoiceFragment.OperationCallback {
                    override fun onSuccess(context: Context?) {
                        complete?.invoke()
                    }

                    override fun onCancel(context: Context?) {
                        // Skipping increases the skip counter, logs the new count, then completes
                        // the same way success does.
                        val skip = VerifyUtils.skipTimePlus()
                        PayLogTraceUtil.logAction("c_pay_bioinformatics_guide_skip", hashMapOf<String, Any>("skipTimes" to skip.toString()))
                        complete?.invoke()
                    }
                })
            } else {
                complete?.invoke()
            }
        } else {
            complete?.invoke()
        }
    }

    /**
     * 跳转指纹开通
     */
    private fun go2FingerprintGuidePage(token: String?, requestId: String?, callback: PayForChoiceFragment.OperationCallback) {
        // A null token or request ID becomes an empty string; sourceToken is empty and source is
        // "verify".
        val delegate = VerifyFingerOpenDelegate(
            attachContext, token ?: "", "", requestId ?: "", null, "verify", pageModel?.protocolTitle, pageModel?.protocolUrl, defaultOpenFingerPay, pageModel?.isFullScreen ?: false)
        val selectFragment = PayForChoiceFragment.newInstance(0, callback, PayFingerForChoicePresenter(delegate), pageModel?.isFullScreen ?: false)
        attachContext.supportFragmentManager?.let { fm ->
            go2Fragment(pageModel?.isFullScreen ?: false, fm, selectFragment, null, null)
        }
    }
}
