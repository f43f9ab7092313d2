/*
 * Handles the submit button of the fast-pay card info half page by checking card input, letting
 * the SMS presenter intercept, and then sending the payment request and routing its outcomes.
 * submit guards the collaborators. submitPayment verifies the card and, only when smsHandle
 * returns false, stores the model with the selected card's referenceID and calls requestFastPay.
 * requestFastPay builds a FastPaySubmitRequest with a listener for risk control, SMS clearing and
 * unusable discounts. Its config forwards success, submitted and error results to
 * FastPayCallBacktoBU and can re-send the request. Risk control may attach finger pay info,
 * records the returned risk subtype in the cache bean and reruns submitPayment.
 */
package ctrip.android.pay.fastpay.bankcard.presenter

import android.content.Context

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.bankcard.callback.IVerifyCardInfoCallback
import ctrip.android.pay.business.bankcard.presenter.ICardSmsVerifyPresenter
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.business.viewmodel.RiskControlInfo
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.bankcard.callback.IClearSmsCodeCallback
import ctrip.android.pay.fastpay.dialog.FastPayDialogManager
import ctrip.android.pay.fastpay.function.risk.FastPayRiskProxy
import ctrip.android.pay.fastpay.listener.FastPayCallBacktoBU
import ctrip.android.pay.fastpay.listener.FastPaySubmitListener
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.sender.FastPaySubmitHandler
import ctrip.android.pay.fastpay.sender.FastPaySubmitRequest
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayHalfFragmentUtil
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

import java.util.HashMap

/**
 * 付款信息页提交按钮 Presenter 类
 */
class FastPayCardInputSubmitPresenter(
    val context: Context?,
    private val payCacheBean: FastPayCacheBean?,
    private val fastPayDialogManager: FastPayDialogManager?,
    private val callBack: FastPayCallBacktoBU?,
    private val cardSmsVerifyPresenter: ICardSmsVerifyPresenter?,
    private val verifyCardInfoCallback: IVerifyCardInfoCallback?,
    private val clearSmsCodeCallback: IClearSmsCodeCallback?
) : PayCommonPresenter<Context?>(context), IPaySubmitPresenter {
    /**
     * Holds the card model from the last verification that passed; requestFastPay reads it, so it
     * must be set before that call, and retries reuse the same value.
     */
    private var mBankCardPageModel: BankCardPageModel? = null

    /**
     * 提交检验
     */
    override fun submit() {
        // 需要做判空
        if (attached == null || payCacheBean == null
            || fastPayDialogManager == null || cardSmsVerifyPresenter == null || verifyCardInfoCallback == null
        ) {
            // A tap does nothing when a required dependency is missing. callBack and
            // clearSmsCodeCallback are not checked here because they are only used through safe
            // calls.
            return
        }
        // submitPayment relies on this guard for its !! on verifyCardInfoCallback,
        // cardSmsVerifyPresenter and payCacheBean. The risk-control callback also calls it
        // directly, without repeating the guard.
        submitPayment()
    }

    private fun submitPayment() {
        // 校验卡信息
        val bankCardModel = verifyCardInfoCallback!!.verifyCardInfos(false)
        // verifyCardInfos(false) gives null when the input fails validation; then nothing is
        // submitted and mBankCardPageModel keeps its old value.
        if (bankCardModel != null) {
            // smsHandle 返回 false 时继续提交支付
            if (!cardSmsVerifyPresenter!!.smsHandle(verifyCardInfoCallback.getSmsCodeViewHolder(),
                                                  payCacheBean!!.selectedPayInfo.wrapSelectedCardModel.referenceID)) {
                // Copies the selected card's referenceID onto the verified model, so the request
                // carries the same reference that smsHandle was given.
                bankCardModel.referenceID = payCacheBean!!.selectedPayInfo.wrapSelectedCardModel.referenceID
                mBankCardPageModel = bankCardModel
                requestFastPay()
            }

        }
    }

    private fun requestFastPay() {
        // A new request is built and sent on every call, including retries from
        // makeRequestPayment, always with the current mBankCardPageModel.
        FastPaySubmitRequest(attached, payCacheBean, mBankCardPageModel, fastPaySubmitListener(),
                             object : FastPaySubmitHandler.FastPaySubmitConfig {
                                 // Null when the attached context is not a CtripBaseActivity.
                                 override val context: CtripBaseActivity?
                                     get() = attached as? CtripBaseActivity

                                 override val cacheBean: FastPayCacheBean?
                                     get() = payCacheBean

                                 // Qualified with the outer this because this property has the
                                 // same name, and an unqualified reference would read itself.
                                 override val fastPayDialogManager: FastPayDialogManager?
                                     get() = this@FastPayCardInputSubmitPresenter.fastPayDialogManager

                                 /**
                                  * 支付成功回调给 businessBU
                                  */
                                 override fun successCallback() {
                                     // With a null callBack the outcome is silently dropped, here
                                     // and in the two callbacks below.
                                     callBack?.paymentSuccess()
                                 }

                                 /**
                                  * 支付已提交回调给 businessBU
                                  */
                                 override fun successSubmittedCallback() {
                                     callBack?.paymentSubmitted()
                                 }

                                 /**
                                  * 定义支付失败回调
                                  */
                                 override fun errorCallback(errorInfo: String, errorCode: Int) {
                                     callBack?.paymentFailedCallBackBU(errorInfo, errorCode)
                                 }

                                 /**
                                  * 再次发起支付请求
                                  */
                                 override fun makeRequestPayment() {
                                     // Re-sends with the stored card model without re-running card
                                     // verification or the SMS check.
                                     requestFastPay()
                                 }

                                 // Always returns false, and requestPayCallback below always
                                 // returns null, so this presenter supplies no behaviour for
                                 // either hook.
                                 override fun consumeBackToOriginPage(): Boolean {
                                     return false
                                 }

                                 override fun requestPayCallback(): CtripDialogHandleEvent? {
                                     return null
                                 }
                             })
            .request()
    }


    private fun fastPaySubmitListener(): FastPaySubmitListener {
        return object : FastPaySubmitListener {
            /**
             * 进入风控流程
             */
            override fun onRiskControl() {
                blockProcessWithRiskCtrl()
            }

            /**
             * 清空短信验证码
             */
            override fun clearSmsCode(isClearReferenceCode: Boolean) {
                clearSmsCodeCallback?.clearSmsCode(isClearReferenceCode)
            }

            /**
             * Refreshes the discount in the cache and clears the SMS code and reference code. Only
             * when the context is a CtripBaseActivity does it also show the message and return to
             * the home fragment; otherwise the page stays where it is.
             */
            override fun onDiscountCantUse(errorInfo: String?) {
                FastPayDiscountHelper.updateDiscount(payCacheBean)
                val fragmentActivity = attached
                // Goes through the listener's own clearSmsCode, which forwards to
                // clearSmsCodeCallback and skips the clear when that is null.
                clearSmsCode(true)
                if (fragmentActivity is CtripBaseActivity) {
                    // Falls back to a resource string when the server sent no error text.
                    FastPayUtils.showFixTimeLoading(
                        fragmentActivity.supportFragmentManager,
                        1L,
                        errorInfo ?: PayResourcesUtil.getString(R.string.pay_fast_pay_unavailable)
                    )
                    FastPayHalfFragmentUtil.backToHomeFragment(fragmentActivity.supportFragmentManager)
                }
            }
        }
    }

    /**
     * 进入风控流程
     */
    private fun blockProcessWithRiskCtrl() {
        // payCacheBean!! relies on the guard in submit having passed before this flow started.
        if (payCacheBean!!.willUseFingerPay) {
            // Bitwise or sets the 4 bit and keeps every other flag, so repeated risk rounds leave
            // payExtend unchanged after the first; for example 1 becomes 5, and 5 stays 5.
            payCacheBean.payExtend = payCacheBean.payExtend or 4
            FingerInfoControl.setFingerPayInfo(payCacheBean.touchPayInfo,
                                               FingerSecurityUtil.getEncodedToken(payCacheBean.accountInfoModel.payToken),
                                               null)
        }
        // Hands control to the risk flow; the callback object below decides what happens when it
        // completes or the user backs out.
        FastPayRiskProxy.excuteRiskCtrlProcessForFastPay(
            attached as CtripBaseActivity,
            object : IExcuteBlockProcess {
                // Any completion reruns the whole submitPayment, including card verification and
                // the SMS check, rather than jumping straight to requestFastPay.
                override fun excuteBlockProcess(riskCtrlInfo: RiskSubtypeInfo?) {
                    // A null subtype skips storing, but submission is still retried.
                    if (riskCtrlInfo != null) {
                        // 设置有风控返回的信息
                        if (payCacheBean.riskCtrlInfo == null) {
                            // Creates the container and its map lazily, so the put below never
                            // meets a null.
                            payCacheBean.riskCtrlInfo = RiskControlInfo()
                        }
                        if (payCacheBean.riskCtrlInfo.riskTypeInfoMap == null) {
                            payCacheBean.riskCtrlInfo.riskTypeInfoMap = HashMap()
                        }
                        // Keyed by risk_PayType, so a later result of the same type replaces the
                        // earlier one.
                        payCacheBean.riskCtrlInfo.riskTypeInfoMap[riskCtrlInfo.risk_PayType] = riskCtrlInfo
                    }
                    // 风控返回后的回调
                    submitPayment()
                }

                // Backing out only clears seqId; no resubmission happens.
                override fun backFromRiskCtrl() {
                    // 用户在风控页面返回，清空 seqID
                    payCacheBean.seqId = ""
                }
            },
            payCacheBean,
            5
        )
    }
}
