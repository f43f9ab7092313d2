/*
 * Turns the result code of the init verify request into the next step of a password verification.
 * Code 100000 hands touchInfo and device info to the listener. Code 2 marks the password locked
 * and offers forgot-password or degrade, code 6 offers to set a password, and every other code
 * goes to handleInitFailed, which shows a retry dialog. Each dialog's cancel button reports a
 * failed result through verifyCallback. Retry and a successful password setup both call
 * listener.execute to run the flow again, so the presenter can be re-entered many times.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.http.model.TouchPayInformation
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import org.json.JSONObject

class InitVerifyPresenter(attachContext: FragmentActivity, pageModel: PayVerifyPageViewModel, verifyCallback: VerifyMethod.VerifyCallBack? = null, listener: BaseInitVerifyPresenter.IInitVerifyListener?) : BaseInitVerifyPresenter(attachContext, pageModel, verifyCallback, listener) {

    /**
     * The branch depends on rc alone. apiCallType is not consulted here.
     */
    override fun handleInitSuccessRC(rc: Int?, msg: String?, touchInfo: TouchPayInformation?, ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?, supportDegradeVerify: Boolean?, degradeVerifyData: String?) {
        when (rc) {
            100000 -> {//验证校验通过
                listener?.onSucceed(touchInfo, ctripPaymentDeviceInfosModel)
            }
            2 -> {// 密码锁定错误
                //降级
                pageModel.isLock = true
                payFullLinkLog("o_pay_password_lock", "1503密码锁定", pageModel.getLogExtData(""))
                // The positive label and the forgetPwd arguments both follow supportDegradeVerify,
                // and a null value counts as false.
                AlertUtils.showExcute(attachContext, msg,
                        if (supportDegradeVerify == true) PayResourcesUtil.getString(R.string.pay_verify_other) else PayResourcesUtil.getString(R.string.pay_verify_find_password),
                        PayResourcesUtil.getString(R.string.pay_cancel),
                        object : CtripDialogHandleEvent {
                            override fun callBack() {
                                forgetPwd(supportDegradeVerify ?: false, degradeVerifyData)
                            }
                        }, object : CtripDialogHandleEvent {
                    override fun callBack() {
                        verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID))
                    }
                }, false, "");
            }
            6 -> {//未设置密码
                payFullLinkLog("o_pay_password_no_password", "用户未设置密码",pageModel.getLogExtData(""))
                // Go-to-set starts setPassword, and cancel reports a failed result.
                AlertUtils.showExcute(attachContext, PayResourcesUtil.getString(R.string.fast_pay_not_setting_password),
                        PayResourcesUtil.getString(R.string.pay_go_to_set),
                        PayResourcesUtil.getString(R.string.pay_cancel),
                        object : CtripDialogHandleEvent {
                            override fun callBack() {
                                setPassword()
                            }
                        }, object : CtripDialogHandleEvent {
                    override fun callBack() {
                        verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID))
                    }
                }, false, "");
            }
            else -> {
                // Any other rc, including null, is shown with the server's msg through the retry
                // dialog.
                handleInitFailed(msg)
            }
        }
    }

    /**
     * The source is pageModel.source under the first host check, and a fixed string otherwise. The
     * second host check overrides either value.
     */
    private fun setPassword() {
        var source: String?
        source = if (CtripPayInit.isQunarApp()) {
            pageModel.source
        } else
            "ctrip_prepaypwdcheck_pwdset"
        if (CtripPayInit.isZXAPP())
            source = "zhixing_pwdcheck_pwdset"
        PayBusinessUtil.setPassword(attachContext, source, null, null, ICtripPayVerifyResultCallback { resultJson ->
            val extendText: String = resultJson!!.optString("extend")
            // Only an "extend" error code of 6002 counts as failure. An empty or unparseable
            // extend is taken as a successful setup and re-runs verification.
            if (getSetPasswordCode(extendText)) {
                verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID))
            } else {
                // 设置成功，重新进行验密
                listener?.execute()
            }
        }, pageModel.isFullScreen, pageModel.orderInfo, pageModel.loadingStyle, pageModel.loadingText, pageModel.pageTraceId)
    }

    /**
     * Returns true only for a non-empty, valid JSON string whose errorCode is 6002. A missing
     * errorCode defaults to 0, so {} gives false, and a parse error gives false. For example,
     * {"errorCode":6002} gives true and "abc" gives false.
     */
    private fun getSetPasswordCode(jsonString: String?): Boolean {
        return if (TextUtils.isEmpty(jsonString)) {
            false
        } else try {
            val jsonObject = JSONObject(ViewUtil.checkString(jsonString))
            jsonObject.optInt("errorCode", 0) == 6002
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Base handling runs first, then a dialog whose text is msg, with a fixed network-retry text
     * passed as the fallback. Retry re-runs the flow through listener.execute.
     */
    override fun handleInitFailed(msg: String?) {
        super.handleInitFailed(msg)
        AlertUtils.showExcute(attachContext, ViewUtil.checkString(msg, "网络不给力，请稍后重试"), PayResourcesUtil.getString(R.string.pay_retry), PayResourcesUtil.getString(R.string.pay_cancel),
                object : CtripDialogHandleEvent {
                    override fun callBack() {
                        listener?.execute()
                    }
                }, object : CtripDialogHandleEvent {
            override fun callBack() {
                verifyCallback?.onVerifyResult(buildFailedResult(pageModel.requestID))
            }
        }, false, "")
    }
}
