/*
 * Handles the server's answer to a fast-pay submit and runs whatever follow-up step that answer
 * asks for. A caller builds it around a FastPaySubmitConfig, which supplies the activity, the
 * shared FastPayCacheBean, the dialog manager and the result callbacks, and passes
 * getSOTPCallBack() to the code that sends the request. Success codes end in successCallback or
 * successSubmittedCallback. Other results are routed by the cache bean's fastPayResult to
 * password, fingerprint, face, risk-control, third-party withholding or card-completion flows.
 * Most of these flows write a token, password or flag into the cache bean and then call
 * config.makeRequestPayment() again, so one purchase may be submitted several times.
 */
package ctrip.android.pay.fastpay.sender

import android.app.Activity
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.business.sign.PayWithholding
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.view.interpolator.AliPayInterpolator
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.MiniPayErrorUtil
import ctrip.android.pay.business.viewmodel.RiskControlInfo
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.dialog.FastPayDialogManager
import ctrip.android.pay.fastpay.function.cardcomplete.FastPayCardInfoCompleteProxy
import ctrip.android.pay.fastpay.function.risk.FastPayRiskProxy
import ctrip.android.pay.fastpay.listener.FastPaySubmitListener
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.sender.service.BindPaySubmitResponse
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.utils.FastPayWriteLogError
import ctrip.android.pay.fastpay.utils.PayFastConstant
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.ThirdPayInformationModel
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.paybase.utils.interfaces.IPayWXPayPointCallback
import ctrip.android.pay.paybase.utils.password.IPayPasswordCallback
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil

import java.util.HashMap

/**
 * @param config 创建Fastpay的依赖配置项
  */
open class FastPaySubmitHandler constructor(protected val config: FastPaySubmitConfig) {
    /**
     * Built once, in init, from the order data in the cache bean at construction time; used only
     * for the face-auth traces and the submitted alert, so later changes to the order model are
     * not reflected here.
     */
    private val mTraceViewModel: LogTraceViewModel
    /**
     * Stays null until setFastPaymentListener is called, and every mCallBack?. call is skipped
     * until then.
     */
    private var mCallBack: FastPaySubmitCallback? = null
    private var mListener: FastPaySubmitListener? = null

    init {
        // Missing order data yields orderId 0 and requestId "", so the trace model can always be
        // built even when cacheBean is null.
        val orderId: Long = if (null == config.cacheBean?.orderInfoModel?.payOrderCommModel?.orderId) {
            0
        } else {
            config.cacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0
        }
        val requestId: String = if (null == config.cacheBean?.orderInfoModel?.payOrderCommModel?.requestId) {
            ""
        } else {
            config.cacheBean?.orderInfoModel?.payOrderCommModel?.requestId ?: ""
        }
        mTraceViewModel = LogTraceViewModel(orderId, requestId, config.cacheBean?.busType ?: 0, config.cacheBean?.orderInfoModel?.payOrderCommModel?.merchantId, config.cacheBean?.orderInfoModel?.payOrderCommModel?.payToken)
    }

    /**
     * Subclass hook that runs before any default handling in onSucceed; returning true consumes
     * the response, so none of the success or error branches run.
     */
    open fun handleSpecificResultCode(resultCode: Int, errorInfo: String): Boolean {
        return false
    }

    /**
     * Chooses between dialogs and toasts in the default error paths; overriding it to false turns
     * most result codes up to 100 into toasts with no return to the home fragment.
     */
    open fun isAlertErrorMessage(): Boolean {
        return true
    }

    fun setSubmitListener(listener: FastPaySubmitListener) {
        this.mListener = listener
    }

    /**
     * Shared by the password dialog and verifyPasswordOrFinger. When a password arrives, bit 4 of
     * payExtend is cleared and fingerprint data is dropped, so the retry is sent as a password
     * payment, e.g. payExtend 6 becomes 2. The request is sent again even when the value is null.
     */
    private val pswCallback = FastPayDialogManager.CommitPasswordCallback {
        config.cacheBean?.password = it
        if (it != null) {
            // The xor only runs after the bit is confirmed set, so it always clears bit 4 and
            // never sets it.
            if ((config.cacheBean?.payExtend
                        ?: 0) and 4 == 4) {
                config.cacheBean?.payExtend = config.cacheBean?.payExtend?.xor(4)
            }
            FastPayOperateUtil.cleanFingerPayInfo(config.cacheBean)
        }
        makeRequestPayment()
    }

    /**
     * Drops stored fingerprint data and willUseFingerPay first, so the retry cannot fall back to
     * fingerprint mode.
     */
    private fun showFastPayPasswordDialog() {
        FastPayOperateUtil.cleanFingerPayInfo(config.cacheBean)
        config.cacheBean?.willUseFingerPay = false
        config.fastPayDialogManager?.showPasswordDialog(pswCallback)
    }

    private fun verifyPaymentPasswordOrFinger() {
        // Only an explicit false takes the set-password route; a null account model or flag goes
        // on to password or fingerprint verification.
        if (config.cacheBean?.accountInfoModel?.hasSetTicketPassword == false) {
            mCallBack?.processSetPwd()
        } else {
            config.fastPayDialogManager?.verifyPasswordOrFinger(pswCallback)
        }
    }

    private fun makeRequestPayment() {
        config.makeRequestPayment()
    }

    /**
     * Runs the shared risk-control flow. When it yields a subtype, the result is stored in
     * riskCtrlInfo.riskTypeInfoMap under its risk_PayType, and the container and map are created
     * on first use. The payment is then resubmitted. A null subtype still resubmits.
     */
    private fun blockProcessWithRiskCtrl() {
        FastPayRiskProxy.excuteRiskCtrlProcessForFastPay(config.context, object : IExcuteBlockProcess {
            override fun excuteBlockProcess(riskSubInfo: RiskSubtypeInfo?) {
                if (riskSubInfo != null) {
                    if (config.cacheBean?.riskCtrlInfo == null) {
                        config.cacheBean?.riskCtrlInfo = RiskControlInfo()
                    }
                    if (config.cacheBean?.riskCtrlInfo?.riskTypeInfoMap == null) {
                        config.cacheBean?.riskCtrlInfo?.riskTypeInfoMap = HashMap()
                    }
                    config.cacheBean?.riskCtrlInfo?.riskTypeInfoMap?.put(riskSubInfo.risk_PayType, riskSubInfo)
                }
                makeRequestPayment()
            }

            override fun backFromRiskCtrl() {
                // Leaving risk control clears seqId, so a later submit does not reuse the old
                // sequence.
                config.cacheBean?.seqId = ""
            }
        }, config.cacheBean, 5)
    }

    /**
     * Returns null when the config has no activity; the half-fragment helpers receive that null as
     * is.
     */
    fun getSupportFragmentManager(): FragmentManager? {
        return config.context?.supportFragmentManager
    }

    fun setFastPaymentListener(callback: FastPaySubmitCallback) {
        this.mCallBack = callback
    }

    /**
     * A single instance is shared by every submit this handler makes, so its responses all go
     * through the same inner class and outer state.
     */
    private val mFastPaySubmitSOTPCallback = FastPaySubmitSOTPCallback()

    fun getSOTPCallBack(): PaySOTPCallback<BindPaySubmitResponse> {
        return mFastPaySubmitSOTPCallback
    }

    /**
     * Handles the submit response in order: the subclass hook first, then result codes 0 and 13 as
     * success, 24 and 4/8 as success after an alert, and everything else by the cache bean's
     * fastPayResult.
     */
    private inner class FastPaySubmitSOTPCallback : PaySOTPCallback<BindPaySubmitResponse> {
        override fun onSucceed(response: BindPaySubmitResponse) {
            if (handleSpecificResultCode(response.result, response.resultMessage)) {
                return
            }
            if (0 == response.result || 13 == response.result) {
                // The first argument is true only when bit 4 of streamControlBitmap is clear, e.g.
                // bitmap 5 gives false and bitmap 2 gives true; isSubmitted is false, so
                // successCallback is used.
                processSuccessTask(!((response.streamControlBitmap and 4) == 4), false)
            } else {
                when (response.result) {
                    24 -> {
                        // The submitted alert must be closed before the flow ends, and then it
                        // ends through successSubmittedCallback rather than successCallback.
                        FastPayOperateUtil.showSubmittedAlert(config.context as FragmentActivity, mTraceViewModel, response.resultMessage) {
                            processSuccessTask(!((response.streamControlBitmap and 4) == 4), true)
                        }
                    }
                    // Codes 4 and 8 show the message but still end as a submitted success once the
                    // user confirms.
                    4, 8 -> {
                        AlertUtils.showErrorInfo(config.context as FragmentActivity, response.resultMessage, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                            processSuccessTask(!((response.streamControlBitmap and 4) == 4), true)
                        }
                    }
                    else -> {
                        // The SMS field is reset before any error branch runs, so every failure
                        // path below starts from the updated code state.
                        processVerifyCode(response)

                        val msg = response.resultMessage
                        // This branch switches on fastPayResult from the cache bean, not on
                        // response.result; a null value falls to else, which still uses
                        // response.result for its threshold.
                        when (config.cacheBean?.fastPayResult) {
                            2 -> {//密码支付失败次数过多
                                // The reset button clears the stored password before going to
                                // forget-password; the other button finishes the activity.
                                AlertUtils.showExcute(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_str_reset_password), PayResourcesUtil.getString(R.string.cancel), "PAY_PASSWORD_LOCKED", CtripDialogHandleEvent {
                                    config.cacheBean?.password = null
                                    config.fastPayDialogManager?.forgetPassword(config.context as Activity)
                                }) {
                                    finish()
                                }
                            }
                            5 -> {
                                AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                                    // Confirming asks the caller to reload fast pay; nothing
                                    // happens if no FastPaySubmitCallback is set.
                                    mCallBack?.reloadFastPay()
                                }
                            }
                            6 -> {
                                // The confirm button goes to the set-password page and the other
                                // button finishes the activity.
                                MiniPayErrorUtil.showNotSettingPwdDialog(config.context as FragmentActivity, CtripDialogHandleEvent {
                                    PayJumpUtil.fastPaySetPassword(config.context as Activity, object : IPayPasswordCallback {
                                        override fun callback(data: String?) {
                                        }
                                    })
                                }) {
                                    finish()
                                }
                            }
                            9 -> {
                                // Fingerprint data is dropped before verification runs again, so
                                // the user is asked for a password or for fresh fingerprint data.
                                AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                                    FastPayOperateUtil.cleanFingerPayInfo(config.cacheBean)
                                    config.cacheBean?.willUseFingerPay = false
                                    verifyPaymentPasswordOrFinger()
                                }
                            }
                            12 -> {
                                MiniPayErrorUtil.showDeductFailedDialog(config.context as FragmentActivity, msg, CtripDialogHandleEvent {
                                    // The deduction-way change screen opens over the half home
                                    // fragment; dismissing the dialog shows only the home
                                    // fragment.
                                    PayHalfFragmentUtil.showHalfHomeFragment(config.context?.supportFragmentManager)
                                    FastPayUtils.go2FastPayChangeCardHalfFragment(config.context?.supportFragmentManager, config.cacheBean, PayFastConstant.FAST_PAY_TYPE_DEDUCTIONWAY)
                                }) {
                                    showFastPayDialog()
                                }
                            }
                            16 -> {
                                blockProcessWithRiskCtrl()
                            }
                            17 -> {
                                AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                                    blockProcessWithRiskCtrl()
                                }
                            }
                            18 -> {
                                openWechatWithholding()
                            }
                            // Both 67 and 19 lead to the same Alipay withholding flow.
                            67, 19 -> {
                                openAlipayWithholding()
                            }
                            52 -> {
                                rebindOpenThirdWithholding(msg)
                            }
                            20 -> {
                                verifyPaymentPasswordOrFinger()
                            }
                            21 -> {
                                // Confirming reports the message through errorCallback with the
                                // default error code 0.
                                AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, "知道了", "MiniPayErrorDialog") {
                                    config.errorCallback(msg)
                                }
                            }
                            3, 22 -> {
                                // The wrong password is cleared before the dialog, so its retry
                                // path asks for a new one through showFastPayPasswordDialog.
                                config.cacheBean?.password = null
                                MiniPayErrorUtil.showPasswordErrorDialog(config.context as FragmentActivity, msg, CtripDialogHandleEvent {
                                    config.fastPayDialogManager?.forgetPassword(config.context as Activity)
                                }) {
                                    showFastPayPasswordDialog()
                                }
                            }
                            23 -> {
                                // The discount data is refreshed first, then a timed loading
                                // message is shown, falling back to a resource string when msg is
                                // null, and then the user returns to the original page.
                                FastPayDiscountHelper.updateDiscount(config.cacheBean)
                                FastPayUtils.showFixTimeLoading(getSupportFragmentManager(), 1, msg
                                        ?: PayResourcesUtil.getString(R.string.pay_fast_pay_unavailable))
                                backToOriginalDialog()
                            }
                            41 -> {
                                verifyFace()
                            }
                            42 -> {
                                if (isWechat()) {
                                    getWechatAuthCode()
                                } else if (isAlipay()) {
                                    getAliPayToken()
                                }
                            }
                            44 -> {
                                AlertUtils.showExcute(config.context as FragmentActivity,
                                        msg,
                                        PayResourcesUtil.getString(R.string.pay_normal_submit),
                                        PayResourcesUtil.getString(R.string.pay_gave_up),
                                        "TAG_RATE_ALERT",
                                        CtripDialogHandleEvent {
                                            // The first button sets bit 0x200 on the selected
                                            // card's bitmap and resubmits, e.g. 0x005 becomes
                                            // 0x205.
                                            config.cacheBean?.selectedPayInfo?.selectedCard?.cardBitmap = config.cacheBean?.selectedPayInfo?.selectedCard?.cardBitmap?.or(0x200)
                                            makeRequestPayment()
                                        },
                                        CtripDialogHandleEvent {
                                            // Bit 0x200 is cleared in the selected card's bitmap.
                                            config.cacheBean?.selectedPayInfo?.selectedCard?.cardBitmap = config.cacheBean?.selectedPayInfo?.selectedCard?.cardBitmap?.or(0x200)?.xor(0x200)
                                            // With the bit cleared, e.g. 0x205 becomes 0x005, the
                                            // flow returns to the original page without
                                            // resubmitting.
                                            backToOriginalDialog()
                                        }
                                )
                            }
                            48 -> {
                                AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                                    // The face token is emptied so the next submit does not reuse
                                    // it.
                                    config.cacheBean?.faceAuthToken = ""
                                    backToOriginalDialog()
                                }
                            }
                            26 -> {
                                showCardGoingExpireAlert()
                            }
                            49 -> {
                                // msg is used as the error text when the selected method cannot go
                                // through card completion.
                                shouldCardInfoComplete(msg)
                            }
                            51 -> {
                                AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_determine), "FAST_PAY_ERROR_ALERT_TAG") {
                                    backToOriginalDialog()
                                }
                            }
                            53 -> {
                                AlertUtils.showSingleButtonExcute(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
                                    backToOriginalDialog()
                                }
                            }
                            61 -> {
                                // The stored password is cleared, a toast is shown and nothing is
                                // resubmitted, so the user stays where they are.
                                config.cacheBean?.password = null
                                CommonUtil.showToast(msg)
                            }
                            else -> {
                                // Result 100 is the cutoff: at or below it the user goes back to
                                // the original page, above it errorCallback receives the code.
                                // E.g. result 50 with alerts enabled leads to a dialog and then
                                // the home page, and result 101 leads to a dialog and then
                                // errorCallback(msg, 101).
                                if (isAlertErrorMessage()) {
                                    AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                                        if (response.result <= 100) {
                                            backToOriginalDialog()
                                            if (!isAlertErrorMessage()) {
                                                CommonUtil.showToast(msg)
                                            }
                                        } else {
                                            config.errorCallback(msg, response.result)
                                        }
                                    }
                                } else if (response.result <= 100) {
                                    CommonUtil.showToast(msg)
                                } else {
                                    AlertUtils.showErrorInfo(config.context as FragmentActivity, msg, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                                        config.errorCallback(msg, response.result)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Refreshes stored fingerprint ids when the dialog manager needs it, then picks the
         * success callback by isSubmitted.
         */
        private fun processSuccessTask(isProcessFingerOpen: Boolean, isSubmitted: Boolean) {
            config.fastPayDialogManager?.updateFingerprintIdsIfNeed()
            config.cacheBean?.password
            fastPaySuccessCallback(isSubmitted)
        }

        private fun processVerifyCode(response: BindPaySubmitResponse) {
            // Result 23 leaves the SMS field alone. For any other result, bit 1 of vCodeStatus
            // decides the clearSmsCode flag, e.g. status 3 gives true and status 2 gives false.
            if (response.result != 23) {
                if ((response.vCodeStatus and 1) == 1) {
                    mListener?.clearSmsCode(true)
                } else {
                    mListener?.clearSmsCode(false)
                }
            }
        }

        /**
         * Transport failures skip the result-code branches. A null error uses a fixed retry
         * message, shown as a dialog leading back to the original page, or as a toast when alerts
         * are disabled.
         */
        override fun onFailed(error: SOTPClient.SOTPError?) {
            val errorInfo: String = if (error != null) error.errorInfo else "网络不给力，请重试！"
            if (isAlertErrorMessage()) {
                AlertUtils.showErrorInfo(config.context as FragmentActivity, errorInfo, PayResourcesUtil.getString(R.string.pay_btn_confirm), "MiniPayErrorDialog") {
                    backToOriginalDialog()
                }
            } else {
                CommonUtil.showToast(errorInfo)
            }
        }
    }

    /**
     * Card completion starts at once only when bit 2 of selectPayType is set, e.g. type 6 starts
     * it and type 4 shows the error dialog. A null selectedPayInfo also shows the dialog.
     */
    private fun shouldCardInfoComplete(dialogContext: String) {
        val selectedPayInfo = config.cacheBean?.selectedPayInfo
        if (null != selectedPayInfo && selectedPayInfo.selectPayType and 2 == 2) {
            cardInfoComplete().callBack()
        } else {
            AlertUtils.showErrorInfo(config.context as FragmentActivity, dialogContext, PayResourcesUtil.getString(R.string.pay_btn_confirm), "CARD_INFO_COMPLETE_ERROR") {
                backToOriginalDialog()
            }
        }
    }

    /**
     * Builds the handler shared by result 49 and the card-expiry alert. It marks the chain token
     * for clearing, then runs FastPayCardInfoCompleteProxy with a CardInfoCompleteCallBackProxy,
     * so completion results go straight to the config's callbacks.
     */
    private fun cardInfoComplete(): CtripDialogHandleEvent {
        return object : CtripDialogHandleEvent {
            override fun callBack() {
                config.cacheBean?.isNeedClearVChainToken = true
                FastPayCardInfoCompleteProxy(config.context, config.fastPayDialogManager, config.cacheBean, CardInfoCompleteCallBackProxy(config)).startCardInfoComplete()
            }
        }
    }

    private fun isWechat(): Boolean {
        // A null cache bean, pay info or type compares null with 256 and gives false; isAlipay
        // behaves the same with 128.
        return config.cacheBean?.selectedPayInfo?.selectPayType?.and(256) == 256
    }

    private fun isAlipay(): Boolean {
        return config.cacheBean?.selectedPayInfo?.selectPayType?.and(128) == 128
    }

    /**
     * With WeChat installed, the signed flag is reset and the caller is told about the jump. Then
     * status bit 2 selects payment-point withholding, with bit 16 passed as its flag, and
     * otherwise plain withholding is used. Without WeChat, the error is logged and the user goes
     * back after a fixed message.
     */
    private fun openWechatWithholding() {
        if (ThirdPayUtils.isWXpayInstalled()) {
            config.cacheBean?.weChatSigned = false
            mCallBack?.processThirdJump("WechatQuick")
            val thirdPayModel: ThirdPayInformationModel? = FastPayOperateUtil.getThirdPayModel(config.cacheBean, "WechatQuick")
            if (thirdPayModel != null && thirdPayModel.status and 2 == 2) {
                // The register call runs before payment-point withholding starts; the result then
                // goes to handleWeChatCallback.
                CtripPayInit.getPayRegister()?.register("wx_pay_point")
                PayWithholding.openWechatPaymentPointWithholding(config.cacheBean?.thirdPaySignature, PayWithholding.SOURCE_FROM_FAST_PAY, thirdPayModel.status and 16 == 16, { status ->
                    mCallBack?.handleWeChatCallback(status)
                })
            } else {
                PayWithholding.openWechatWithholding(config.cacheBean?.thirdPaySignature, PayWithholding.SOURCE_FROM_FAST_PAY)
            }
        } else {
            PayFoundationSOTPClient.sendWriteLogRequset(config.cacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                    "pay_quickpay",
                    FastPayWriteLogError.WECHAT_AUTHORIZE_ERROR.errorType,
                    FastPayWriteLogError.WECHAT_AUTHORIZE_ERROR.errorMessage, "")
            AlertUtils.showErrorInfo(config.context as FragmentActivity, "网络不给力，请重试！", "知道了", "TAG_THIRD_ERROR_DIALOG") {
                backToOriginalDialog()
            }
        }
    }

    /**
     * Mirrors the WeChat path: resets aliPaySigned, notifies the jump and opens withholding with
     * the stored signature, or logs and returns when Alipay is missing.
     */
    private fun openAlipayWithholding() {
        if (PackageUtils.isAlipayLocalInstalled()) {
            config.cacheBean?.aliPaySigned = false
            mCallBack?.processThirdJump("AlipayQuick")
            PayWithholding.openAlipayWithholding(config.context as Activity, config.cacheBean?.thirdPaySignature, PayWithholding.SOURCE_FROM_FAST_PAY)
        } else {
            PayFoundationSOTPClient.sendWriteLogRequset(config.cacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                    "pay_quickpay",
                    FastPayWriteLogError.ALI_AUTHORIZE_ERROR.errorType,
                    FastPayWriteLogError.ALI_AUTHORIZE_ERROR.errorMessage, "")
            AlertUtils.showErrorInfo(config.context as FragmentActivity, "网络不给力，请重试！", "知道了", "TAG_THIRD_ERROR_DIALOG") {
                backToOriginalDialog()
            }
        }
    }

    /**
     * The open button retries withholding only for the brand in currentBrandId; any other brand id
     * leaves that button without further action.
     */
    private fun rebindOpenThirdWithholding(errorInfo: String?) {
        AlertUtils.showExcute(config.context as FragmentActivity,
                errorInfo ?: "",
                PayResourcesUtil.getString(R.string.pay_fast_to_open),
                PayResourcesUtil.getString(R.string.pay_cancel),
                CtripDialogHandleEvent {
                    if ("WechatQuick" == config.cacheBean?.currentBrandId) {
                        openWechatWithholding()
                    } else if ("AlipayQuick" == config.cacheBean?.currentBrandId) {
                        openAlipayWithholding()
                    }
                },
                CtripDialogHandleEvent {
                    backToOriginalDialog()
                },
                false,
                ""
        )
    }

    /**
     * An empty or null auth code goes to getWechatIDFailed; otherwise it becomes cmdCode for the
     * resubmit.
     */
    private fun getWechatAuthCode() {
        CtripPayInit.getWxPayPoint(config.context, object : IPayWXPayPointCallback {
            override fun onResult(authCode: String?) {
                if (StringUtil.emptyOrNull(authCode)) {
                    getWechatIDFailed()
                } else {
                    config.cacheBean?.cmdCode = authCode
                    makeRequestPayment()
                }
            }
        })
    }

    /**
     * An empty signature is logged and fails at once. Otherwise AliPayInterpolator runs with a
     * request model whose jumpUrl is that signature, and a non-empty token becomes cmdCode before
     * resubmitting.
     */
    private fun getAliPayToken() {
        val signedString = config.cacheBean?.thirdPaySignature ?: ""
        if (TextUtils.isEmpty(signedString)) {
            //收到null signed数据
            PayLogUtil.logDevTrace("o_pay_fastpay_alipaySignNull", PayLogUtil.getTraceExt(config.cacheBean?.orderInfoModel?.payOrderCommModel))
            getTokenFailed()
        } else {
            val payViewUtilsInterpolator = AliPayInterpolator(object : ThirdPayResponseListener {
                override fun onResult(result: Int?, token: String?) {
                    if (TextUtils.isEmpty(token)) {
                        getTokenFailed()
                    } else {
                        config.cacheBean?.cmdCode = token
                        makeRequestPayment()
                    }
                }
            }, getThirdPayRequestViewModel(), config.context as FragmentActivity, false)
            payViewUtilsInterpolator.goAliPayForSimpleCounter()
        }
    }

    /**
     * Clears vChainToken before returning, so the next submit starts without the failed chain
     * token.
     */
    private fun getTokenFailed() {
        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_fast_sign_failed))
        config.cacheBean?.vChainToken = ""
        backToOriginalDialog()

    }

    /**
     * A bindPayResult of 7 ends the flow through errorCallback with code 0; any other value takes
     * the toast-and-return path.
     */
    private fun getWechatIDFailed() {
        if ((config.cacheBean?.bindPayResult
                    ?: 0) == 7) {
            config.errorCallback("sign wechat payment point error")
        } else {
            getTokenFailed()
        }
    }

    /**
     * Wraps the stored signature as jumpUrl, with isFastPay set, for the Alipay interpolator.
     */
    private fun getThirdPayRequestViewModel(): ThirdPayRequestViewModel {
        val jumpUrlSing = config.cacheBean?.thirdPaySignature ?: ""
        return ThirdPayRequestViewModel(LogTraceUtil.getLogTraceViewModel(config.cacheBean as PayBaseCacheBean)).apply {
            jumpUrl = jumpUrlSing
            isFastPay = true
        }
    }

    private fun verifyFace() {
        config.fastPayDialogManager?.verifyFace(faceAuthCallbcak())
    }

    /**
     * A successful face check stores the token and resubmits. Closing the view goes straight back,
     * and any other failure shows a dialog first.
     */
    private fun faceAuthCallbcak(): IPayFaceAuthView {
        return object : IPayFaceAuthView {
            override fun getActivity(): Activity {
                return config.context!!
            }

            override fun faceAuthSuccess(authToken: String) {
                PayLogUtil.logDevTrace("o_pay_face_auth_success", mTraceViewModel.mOrderID, mTraceViewModel.mRequestID, mTraceViewModel.mMerchantId, mTraceViewModel.mPayToken, "")
                config.cacheBean?.faceAuthToken = authToken
                makeRequestPayment()
            }

            override fun faceAuthFailedOrCancel(isViewClose: Boolean, code: String?) {
                if (isViewClose) {
                    backToOriginalDialog()
                } else {
                    PayLogUtil.logDevTrace("o_pay_face_auth_fail_or_cancel", mTraceViewModel.mOrderID, mTraceViewModel.mRequestID, mTraceViewModel.mMerchantId, mTraceViewModel.mPayToken, isViewClose.toString())
                    var clientText = ""
                    // The dialog text comes from the local DB key first; a thrown error is logged
                    // and, like an empty value, falls back to the resource string.
                    try {
                        clientText = PaymentDBUtil.getStringFromDBByKey("31003601-FaceVerification-Fail")
                    } catch (e: Throwable) {
                        PayLogUtil.logExceptionWithDevTrace(e, "o_pay_get_face_text_error")
                    }
                    if (StringUtil.emptyOrNull(clientText)) {
                        clientText = PayResourcesUtil.getString(R.string.pay_faceverification_fail)
                    }
                    AlertUtils.showSingleButtonExcute(config.context as FragmentActivity, clientText, PayResourcesUtil.getString(R.string.pay_yes_i_konw)) {
                        backToOriginalDialog()
                    }
                }
            }
        }
    }

    /**
     * The config may handle the return itself by returning true; only when it returns false is the
     * half-screen home fragment shown.
     */
    private fun backToOriginalDialog() {
        if (!config.consumeBackToOriginPage()) {
            PayHalfFragmentUtil.showHalfHomeFragment(getSupportFragmentManager())
        }
    }

    /**
     * Unlike backToOriginalDialog, this ignores consumeBackToOriginPage and always asks for the
     * home fragment.
     */
    private fun showFastPayDialog() {
        PayHalfFragmentUtil.showHalfHomeFragment(config.context?.supportFragmentManager)
    }

    fun finish() {
        config.context?.finishCurrentActivity()
    }

    /**
     * Routes to exactly one of the two config success callbacks.
     */
    private fun fastPaySuccessCallback(isSubmitted: Boolean) {
        if (isSubmitted) {
            config.successSubmittedCallback()
        } else {
            config.successCallback()
        }
    }

    /**
     * The first button starts card-info completion; the second runs whatever
     * config.requestPayCallback() returns, which may be null.
     */
    private fun showCardGoingExpireAlert() {
        AlertUtils.showExcute(config.context as FragmentActivity,
                PayResourcesUtil.getString(R.string.pay_fast_going_expire_content),
                PayResourcesUtil.getString(R.string.pay_fast_going_expire_right_text),
                PayResourcesUtil.getString(R.string.pay_fast_going_expire_left_text),
                cardInfoComplete(),
                config.requestPayCallback(),
                true,
                PayResourcesUtil.getString(R.string.pay_fast_going_expire_title)
        )
    }

    /**
     * Dependencies the handler reads on every call. makeRequestPayment is the resubmit entry point
     * used by the password, risk, token and face flows, and errorCallback defaults errorCode to 0.
     */
    interface FastPaySubmitConfig {
        //核心业务流程
        fun makeRequestPayment()

        //扩展
        val context: CtripBaseActivity?
        val cacheBean: FastPayCacheBean?
        val fastPayDialogManager: FastPayDialogManager?
        fun consumeBackToOriginPage(): Boolean

        //回调
        fun errorCallback(errorInfo: String, errorCode: Int = 0)
        fun successCallback()
        fun successSubmittedCallback()
        fun requestPayCallback(): CtripDialogHandleEvent?
    }

    /**
     * Outward hooks set through setFastPaymentListener for steps the handler cannot finish itself:
     * the WeChat result, setting a password, reloading and third-party jumps.
     */
    interface FastPaySubmitCallback {
        fun handleWeChatCallback(resultCode: Int)
        fun processSetPwd()
        fun reloadFastPay()
        fun processThirdJump(brandID: String)
    }

}
