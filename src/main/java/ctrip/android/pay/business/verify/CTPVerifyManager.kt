/*
 * Runs a payment verification flow for a caller. startVerify parses the caller's JSON and opens an
 * intermediate pay activity, handing itself over as the controller. That activity calls execute
 * back, which fetches device infos and then asks the server for verify data. The response result
 * code either shows a dialog (retry, set password, reset password) or picks fingerprint or
 * password verification. pageViewModel is filled first from the request and then from the
 * response, and mContext, set in execute, is what every UI step uses; finalCallBack finishes the
 * activity and hands the result JSON to the caller.
 */
package ctrip.android.pay.business.verify

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.fragment.removeHalfScreenAllFragment
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.verify.fingeridentify.isDeviceSupportFinger
import ctrip.android.pay.business.verify.model.PayVerifyPageViewModel
import ctrip.android.pay.foundation.controller.IExecuteController
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.service.InitPwdAuthResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.ActivityUtils
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil

import org.json.JSONObject

/**
 * 入口管理类
 */
class CTPVerifyManager(requestData: JSONObject, callback: ICtripPayVerifyResultCallback) :
    IExecuteController {
    private val requestData: JSONObject
    private val callback: ICtripPayVerifyResultCallback
    /**
     * Stays null until execute runs, and every use is null-safe, so no dialog or page appears
     * before the activity exists.
     */
    internal var mContext: CtripBaseActivity? = null
    private var requestID = ""
    /**
     * Set true when fingerprint is chosen and reset to false by the fingerprint failure callback;
     * the password branch reads it before offering the fingerprint guide.
     */
    private var isOpenFingerPay = false
    private var notShowSuccess = false
    /**
     * Replaced on each processVerifyMethod run, so a retry builds a fresh verifier.
     */
    private var verifyMethod: VerifyMethod? = null
    private var fingerHintText = ""
    private val pageViewModel: PayVerifyPageViewModel = PayVerifyPageViewModel()

    init {
        this.requestData = requestData
        this.callback = callback
    }

    /**
     * 启动流程，调用端首先调用
     */
    fun startVerify(): Boolean {
        // 解析参数
        val parseCode = praseParams()
        // A parse failure shows the code in the toast, e.g. "Pay-1" for a missing requestID, and
        // the activity is never started.
        if (parseCode != 0) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay$parseCode)")
            return false
        }
        // 进入中间页准备
        ActivityUtils.startCtripPayActivity2(CtripPayInit.getCurrentActivity(), this)
        // True only means the activity was requested; the real outcome arrives later through
        // callback.
        return true
    }

    /**
     * 解析调用端传入的参数
     */
    private fun praseParams(): Int {
        // requestID
        requestID = requestData.optString("requestID", "")
        // requestID is the only required field, and every other field falls back to a default.
        if (StringUtil.emptyOrNull(requestID)) {
            return -1
        }
        // 输入密码页面副标题
        pageViewModel.subTitle = requestData.optString("pwdHintText", "")
        // 指纹页面副标题
        fingerHintText = requestData.optString("fingerHintText", "")
        // The flag is written only when the key is present, but buildPageModel later overwrites it
        // from the server's hideTouchPanel.
        if (requestData.has("shouldOpenFingerPay")) {
            // 是否需要关闭今后免输支付密码开关
            pageViewModel.shouldOpenFingerPay = requestData.optBoolean("shouldOpenFingerPay", true)
        }
        // 是否展示成功提示页面
        notShowSuccess = requestData.optBoolean("notShowSuccess", false)

        // 是否是全屏模式.
        pageViewModel.isFullScreen = requestData.optBoolean("isFullScreen", false)

        // 统一风控参数
        pageViewModel.source = requestData.optString("source", "")
        pageViewModel.sourceToken = requestData.optString("sourceToken", "")
        // Zero means success; any non-zero value aborts startVerify.
        return 0
    }

    /**
     * 判断验证方式（指纹、密码验证）
     */
    private fun initVerifyType(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?) {
        // Sends the request ID, the risk fields from the request and the device info gathered in
        // execute.
        PayBusinessSOTPClient.initVerifyData(
            mContext?.getSupportFragmentManager(),
            requestID,
            pageViewModel.sourceToken,
            pageViewModel.source,
            ctripPaymentDeviceInfosModel,
            object : PaySOTPCallback<InitPwdAuthResponse> {
                override fun onSucceed(response: InitPwdAuthResponse) {
                    // Result 0 continues to verification, 6 means no password is set, 2 offers a
                    // password reset, and 1 or any other value offers a retry. Each retry re-runs
                    // execute, and each cancel ends with the failure result.
                    when (response.result) {
                        0 -> processVerifyMethod(response, ctripPaymentDeviceInfosModel)
                        1 -> AlertUtils.showExcute(
                            mContext, response.resultMessage, getString(R.string.pay_retry),
                            getString(R.string.pay_cancel),
                            CtripDialogHandleEvent { execute(mContext) },
                            CtripDialogHandleEvent { finalCallBack(buildFailedResult()) },
                            false, "")

                        6 -> AlertUtils.showExcute(
                            mContext, getString(R.string.fast_pay_not_setting_password),
                            getString(R.string.pay_go_to_set),
                            getString(R.string.pay_cancel),
                            CtripDialogHandleEvent { setPassword() },
                            CtripDialogHandleEvent { finalCallBack(buildFailedResult()) },
                            false, "")

                        2 -> AlertUtils.showExcute(
                            mContext, response.resultMessage,
                            getString(R.string.pay_str_reset_password),
                            getString(R.string.pay_cancel),
                            CtripDialogHandleEvent {
                                val pwdModuleStatus = response.pwdModuleStatus
                                // Bit 8 selects the URL: status 9 gives 9 and 8 = 8, so
                                // pwdEffectUrl is used; status 1 gives 0, so forgetPwdUrl is used.
                                val url = if (pwdModuleStatus and 8 == 8) {
                                    response.pwdEffectUrl
                                } else {
                                    response.forgetPwdUrl
                                }
                                mContext?.let {
                                    // When the H5 page returns, the whole flow restarts from
                                    // execute.
                                    VerifyUtils.go2H5WithHolding(it, url,
                                        CtripDialogHandleEvent { execute(mContext) })
                                }
                            },
                            CtripDialogHandleEvent { finalCallBack(buildFailedResult()) },
                            false, "")

                        else -> AlertUtils.showExcute(
                            mContext, response.resultMessage,
                            getString(R.string.pay_retry),
                            getString(R.string.pay_cancel),
                            CtripDialogHandleEvent { execute(mContext) },
                            CtripDialogHandleEvent { finalCallBack(buildFailedResult()) },
                            false, "")
                    }
                }

                // A transport failure gets the same retry or cancel choice, using the error text,
                // which may be null.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    AlertUtils.showExcute(mContext, error?.errorInfo,
                        getString(R.string.pay_retry), getString(R.string.pay_cancel),
                        CtripDialogHandleEvent { execute(mContext) },
                        CtripDialogHandleEvent { finalCallBack(buildFailedResult()) },
                        false, "")
                }
            })
    }

    /**
     * 设置新密码
     */
    internal fun setPassword() {
        mContext?.let {
            PayBusinessUtil.setPassword(
                it, "ctrip_prepaypwdcheck_pwdset", null, null,
                object : ICtripPayVerifyResultCallback {
                    override fun onVerifyResult(result: JSONObject?) {
                        // Whatever the set-password flow reports, verification restarts from
                        // execute.
                        execute(mContext)
                    }
                }, pageViewModel.isFullScreen)
        }
    }

    /**
     * 处理验证逻辑
     */
    internal fun processVerifyMethod(
        response: InitPwdAuthResponse,
        ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?
    ) {
        // 回调
        val verifyCallBack = object : VerifyMethod.VerifyCallBack {
            override fun onVerifyResult(result: JSONObject) {
                // Only resultCode 1 counts as success, and a missing code defaults to 0. Both
                // branches still end in finalCallBack.
                val resultCode = result.optInt("resultCode", 0)
                if (resultCode == 1) {
                    afterSuccessProcess(result)
                } else {
                    finalCallBack(result);
                }
            }

            override fun onForgetPassword() {
                forgetPwd()
            }
        }
        // 构建页面变量信息
        buildPageModel(response)
        // 判断指纹是否可用
        val isDeviceSupportFinger = isDeviceSupportFinger(mContext)
        if (isDeviceSupportFinger) {
            PayLogUtil.payLogDevTrace("o_pay_password_fingerprint_support")
        }
        // Stays empty when there is no touch-pay info or its token is null.
        var payToken = ""
        response.touchPayInfoModel?.let {
            if (it.payToken != null) {
                payToken = it.payToken
            }
        }
        // 判断验证方式
        if ((isDeviceSupportFinger
                    && response.touchPayInfoModel != null
                    && response.touchPayInfoModel.touchPayStatus == 0
                    && response.pwdModuleStatus and 1 != 1)) {
            // Fingerprint needs device support, touch-pay info with status 0, and bit 1 of
            // pwdModuleStatus clear. For example, status 8 gives 8 and 1 = 0, so fingerprint is
            // used; status 9 falls back to password.
            isOpenFingerPay = true
            if (mContext != null) {
                verifyMethod = FingerVerify(
                    mContext!!, ctripPaymentDeviceInfosModel,
                    requestID, verifyCallBack, pageViewModel);
                (verifyMethod as FingerVerify).verifyText = fingerHintText
                (verifyMethod as FingerVerify).mPayToken = payToken
                (verifyMethod as FingerVerify).mFingerFailedCallback = CtripDialogHandleEvent {
                    // A fingerprint failure clears the flag, so a later password run may offer the
                    // fingerprint guide again.
                    isOpenFingerPay = false
                }
            }
        } else {
            // 密码验证
            if (mContext != null) {
                // Password is used whenever any fingerprint condition fails.
                verifyMethod = PasswordVerify(mContext!!, requestID, verifyCallBack, pageViewModel);
                // 首次密码支付成功后提示是否开通指纹支付
                if (VerifyUtils.shouldGuideFingerPay()
                    && isDeviceSupportFinger(mContext) && !isOpenFingerPay) {
                    // A null or true flag passes this check; the flag is false only when
                    // hideTouchPanel bit 1 is set.
                    if ((verifyMethod as PasswordVerify).pageModel?.shouldOpenFingerPay != false) {
                        (verifyMethod as PasswordVerify).needShowFinger = true
                        (verifyMethod as PasswordVerify).defaultOpenFingerPay = response.openTouchPay == 1
                        // The protocol title and link are copied only when the fingerprint guide
                        // will be shown.
                        pageViewModel.protocolTitle =  response.protocolTitle
                        pageViewModel.protocolUrl =  response.protocolUrl
                    }
                }
                // The password page text comes from the merged subtitle, or an empty string when
                // it is null.
                if (verifyMethod is PasswordVerify) {
                    (verifyMethod as PasswordVerify).verifyText = pageViewModel.subTitle ?: ""
                }
            }
        }
        // Nonce and notShowSuccess are applied to whichever verifier was built. verify() starts
        // its UI, and its result comes back through verifyCallBack.
        verifyMethod?.mNonce = response.nonce
        verifyMethod?.notShowSuccess = notShowSuccess
        verifyMethod?.verify()
    }

    /**
     * 构建页面变量
     */
    private fun buildPageModel(response: InitPwdAuthResponse) {
        pageViewModel.title = response.title
        // A subtitle sent by the caller takes precedence; the server's subtitle fills in only when
        // it is blank.
        if (pageViewModel.subTitle.isNullOrBlank()) {
            pageViewModel.subTitle = response.subTitle
        }
        // Bit 1 hides the panel: hideTouchPanel 3 gives 3 and 1 = 1, so false; 2 gives 0, so true.
        pageViewModel.shouldOpenFingerPay = (response.hideTouchPanel and 1) != 1
        pageViewModel.backgroundColor = response.backgroundColor
        pageViewModel.forgotPasswordUrl = response.forgotPasswordUrl
    }

    /**
     * 构建失败结果
     */
    internal fun buildFailedResult(): JSONObject {
        // Code 3 is the single failure result, used by every cancel button.
        val result = JSONObject();
        result.put("resultCode", 3);
        return result;
    }

    /**
     * 验证成功后处理
     */
    private fun afterSuccessProcess(result: JSONObject) {
        // A successful result is passed on unchanged.
        finalCallBack(result);
    }

    /**
     * 流程最终回调
     */
    internal fun finalCallBack(result: JSONObject) {
        // The log shows -1 when the result has no resultCode.
        PayLogUtil.payLogDevTrace("o_pay_verifypassword_result_status", "resultCode = " + result.optInt("resultCode", -1));
        // The activity is finished before the caller is notified, so the caller sees the result
        // after the pay page closes.
        mContext?.let {
            it.finish()
        }
        callback.onVerifyResult(result)
    }

    companion object {
        /**
         * Each call creates a separate instance with its own state.
         */
        fun getInstance(requestJson: JSONObject, callback: ICtripPayVerifyResultCallback): CTPVerifyManager {
            return CTPVerifyManager(requestJson, callback)
        }
    }

    override fun execute(context: CtripBaseActivity?) {
        // This is the entry point called by the intermediate activity and the target of every
        // retry or return, so it must rebuild state from scratch.
        mContext = context
        // Clears half-screen fragments left by an earlier attempt before new UI is shown.
        removeHalfScreenAllFragment(mContext?.getSupportFragmentManager())
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(
                ctripPaymentDeviceInfos: CtripPaymentDeviceInfosModel?,
                isReadSuccess: Boolean
            ) {
                // isReadSuccess is not checked, so device info, possibly null, is passed on either
                // way.
                initVerifyType(ctripPaymentDeviceInfos)
            }

        })
    }

    /**
     * 忘记密码
     */
    internal fun forgetPwd() {
        // Opens the forgot-password URL taken from the server response, and re-runs execute when
        // the page returns.
        PayLogUtil.payLogDevTrace("o_pay_verifypassword_forget");
        mContext?.let {
            VerifyUtils.go2H5WithHolding(it, pageViewModel.forgotPasswordUrl,
                CtripDialogHandleEvent { execute(mContext) })
        }
    }

}
