/*
 * Submits a payment from the cached order state and routes the reply to success or failure
 * handling. submit() prepares the cacheBean (an optional take-spend model, the pay flags, the
 * order model and the discount) and sends it through PaySubmitHttp with a callback built by
 * payCallback(). Success flows into processSuccess, which resolves the transaction worker from the
 * host activity and hands off to success tasks. Failure branches on rcErrorType, isPayRapid and
 * the error code into alerts, price-change handling, risk verification or the outer
 * resultCallBack. The cacheBean is mutable state shared by every step, and mPayWorker must be
 * resolved by initPayWorker before the worker-dependent paths act.
 */
package ctrip.android.pay.front.submit

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.http.model.SubmitPaymentResponse
import ctrip.android.pay.http.service.PaySubmitHttp
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.rapid.PayRapidVerify
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.success.SuccessProcess
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.component.IProcessPayFail
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.utils.PaySubmitUtil
import ctrip.business.handle.PriceType

/**
 * resultCallBack reports an error code and message outward, and gets (0, "") when the user backs
 * out of risk control. isPayRapid picks the rapid flag on the cache, the failure dispatcher and
 * the success hand-off.
 */
class PayFrontSubmit(private val cacheBean: PaymentCacheBean?, val fragmentActivity: FragmentActivity, internal val resultCallBack: ((Int, String?) -> Unit)? = null, val isPayRapid: Boolean = false, val data: IPayInterceptor.Data? = null, val iSubmitView: IFrontSubmitView? = null) : PayCommonPresenter<FragmentActivity>(fragmentActivity), IPaySubmitPresenter, IFrontResultView {

    /**
     * Kept after sending so that price-change handling can resubmit with the same callback.
     */
    private var submitCallback: PayHttpCallback<SubmitPaymentResponse>? = null
    /**
     * Created lazily by checkSecondaryPay on the first non-rapid failure and reused after that.
     */
    private var mPayFrontResultHandler: PayFrontResultHandler? = null

    /**
     * Stays null unless the host is a CtripPayBaseActivity, and then the success and failure paths
     * return early.
     */
    private var mPayWorker: PayTransationWorker? = null

    /**
     * Handed to PayRapidVerify by go2RiskPage. Backing out clears seqId and reports code 0, while
     * finishing the block process reruns submit().
     */
    private val mExcuteBlockProcess: IExcuteBlockProcess = object : IExcuteBlockProcess {
        override fun backFromRiskCtrl() {// 返回需重置SeqId
            cacheBean?.seqId = ""
            resultCallBack?.invoke(0, "")
        }

        override fun excuteBlockProcess(riskSubInfo: RiskSubtypeInfo) {
            // Resubmitting rebuilds the order model and discount from the current cache rather
            // than reusing the previous request.
            submit()
        }
    }

    /**
     * Does nothing when detached or when the cache is null. Order matters here: the rapid or front
     * flag is set before PayUtil builds the order model, and the discount is applied to that
     * freshly built model before sending.
     */
    override fun submit() {
        if (!isAttached) return
        var cacheBean = cacheBean ?: return

        val selectPayInt = cacheBean.selectPayInfo.selectPayType
        // The take-spend model is built only when PaymentType.containPayType reports type 512
        // within the selected pay type.
        if (PaymentType.containPayType(selectPayInt, 512)) {
            createSubmitData(cacheBean)
        }
        // The half home fragment is hidden while submitting, and the alert and result-view paths
        // below show it again.
        hideHalfHomeFragment(attached?.getSupportFragmentManager())
        if (isPayRapid) {
            cacheBean.isPayRapid = true
        } else {
            cacheBean.isPayFront = true
        }
        cacheBean.orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(cacheBean)
        val discountCacheModel = cacheBean.discountCacheModel
        val subtractDiscountInfo = discountCacheModel?.currentDiscountModel
        if (subtractDiscountInfo != null) {
            // 礼品卡支付且无需再付款时，或无优惠 key 时，清除当前优惠
            val isGift = cacheBean.selectPayInfo?.selectPayType == 2097153
            val stillToPay = cacheBean.giftCardViewPageModel?.stillNeedToPay
            // For example, with selectPayType 2097153 and stillNeedToPay.priceValue 0, this is
            // true and the discount is cleared even when a key exists. A null stillNeedToPay never
            // counts as zero.
            val isStillToPayEqualZero = isGift && stillToPay != null && stillToPay.priceValue == 0L
            if (!isStillToPayEqualZero && !subtractDiscountInfo.discountKey.isNullOrBlank()) {
                cacheBean.orderSubmitPaymentModel.discount = PayDiscountTransUtils.discountTrans(subtractDiscountInfo)
            } else {
                discountCacheModel?.currentDiscountModel = null
            }
        }

        submitCallback = payCallback()
        PaySubmitHttp.sendSubmit(cacheBean, cacheBean.orderSubmitPaymentModel, submitCallback, fragmentActivity, isPayRapid)
    }

    /**
     * Copies the finance account's brand, token and router id, and converts availableAmount with
     * PayAmountUtils.formatY2F into a PriceType. The currency comes from the order's main currency
     * when canActivate is set, otherwise from the stage info. The result is stored on the cache
     * for the order-model builder.
     */
    private fun createSubmitData(cacheBean: PaymentCacheBean?) {
        cacheBean ?: return
        val submitTakeSpendModel = TakeSpendStageViewPageModel()
        val accountModel = cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel
        submitTakeSpendModel.brandId = accountModel.brandId
        submitTakeSpendModel.paymentWayToken = accountModel.paymentWayToken
        submitTakeSpendModel.routerWayId = accountModel.routerWayId
        val canUsedBalance = PriceType(PayAmountUtils.formatY2F(accountModel.availableAmount))
        submitTakeSpendModel.canUsedBalance = canUsedBalance
        submitTakeSpendModel.coupons = cacheBean.stageInfoModel.coupons//优惠券
        if (cacheBean.takeSpendViewModel.canActivate) {
            submitTakeSpendModel.payCurrency = cacheBean.orderInfoModel.mainCurrency//币种
        } else {
            submitTakeSpendModel.payCurrency = cacheBean.stageInfoModel.payCurrency
        }
        submitTakeSpendModel.selectStageInfoModel = cacheBean.stageInfoModel.currentSelectInfo //本金分期
        cacheBean.takeSpendStageViewPageModel = submitTakeSpendModel
    }

    /**
     * In onSucceed, processSuccess(false) runs exactly once on each branch: immediately when
     * detached or when no toast is shown, or from the toast's dismiss event when the head code
     * qualifies and the fragment manager is still alive.
     */
    private fun payCallback(): PayHttpCallback<SubmitPaymentResponse> = object : PayHttpCallback<SubmitPaymentResponse> {
        override fun onSucceed(response: SubmitPaymentResponse?) {
            if (!isAttached) {
                processSuccess(false)
                return
            }
            if (PayBusinessUtil.isSubmitPayShowSuccessPayDialog(response?.head?.code)) {
                val attached = attached
                val manager = attached?.getSupportFragmentManager()
                if (attached != null && manager != null && !manager.isDestroyed) {
                    PayCustomDialogUtil.showPaymentSuccessToast(attached?.getSupportFragmentManager(), PayResourcesUtil.getString(R.string.pay_success_toast_text), CtripDialogHandleEvent {
                        processSuccess(false)
                    })
                    return
                }
            }
            processSuccess(false)
        }

        // Without a worker, the failure is dropped entirely. The message is the exception message,
        // empty when error is null. rcErrorType 1 goes to checkFailedPay. Otherwise the non-rapid
        // path goes to the result handler with the listener below, and the rapid path goes to
        // processPayFail(code, msg). A missing error code becomes 0.
        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            initPayWorker()
            val payWorker = mPayWorker ?: return
            val errorMessage = if (error != null) error.exception?.message else ""
            payWorker.setRequestId(cacheBean?.orderInfoModel?.payOrderCommModel?.requestId ?: "")
            if (cacheBean?.rcErrorType == 1) {
                checkFailedPay(cacheBean!!.errorCode, errorMessage)
            } else if (!isPayRapid) {
                checkSecondaryPay()
                mPayFrontResultHandler?.onFailure(Result<SubmitPaymentResponse>(cacheBean?.errorCode ?: 0, errorMessage), processPayFail())
            } else {
                processPayFail(cacheBean?.errorCode ?: 0, errorMessage)
            }
        }
    }

    /**
     * The listener given to PayFrontResultHandler returns false on every branch. Codes 4 and 8
     * confirm and then continue to success with handledBeforeUnder true. Code 9 reports outward
     * after confirmation. Codes 201 to 203 with a non-empty jsonExtend go to price-change
     * handling, and any other code reports outward and then offers a choice.
     */
    private fun processPayFail() = IProcessPayFail { errorCode, errorInfo ->
        when (errorCode) {
            4, 8 -> {
                showSingelAlert(errorInfo, {
                    //已经支付完成，不用在申请风控，继续进入下一步
                    processSuccess(true)
                })
            }
            9 -> {
                showSingelAlert(errorInfo) {
                    //通知外部支付失败
                    resultCallBack?.invoke(errorCode, errorInfo)
                }
            }
            else -> {
                // 价格变动，特殊处理
                if ((errorCode == 201 || errorCode == 202 || errorCode == 203) && !TextUtils.isEmpty(cacheBean?.jsonExtend)) {
                    // A missing worker skips the price-change handling and returns false without
                    // showing any alert.
                    var payWorker = mPayWorker
                    if (payWorker == null) {
                        return@IProcessPayFail false
                    }
                    val submitPaymentModel = cacheBean?.orderSubmitPaymentModel
                    payWorker.processPriceChangeRC(errorCode, errorInfo, submitPaymentModel,
                            cacheBean?.notifyOptType ?: 0, cacheBean?.jsonExtend ?: "", "", fragmentActivity, cacheBean, submitCallback) {
                        showHalfHomeFragment(attached?.getSupportFragmentManager())
                    }
                    return@IProcessPayFail false
                }
                //通知外部支付失败
                resultCallBack?.invoke(errorCode, errorInfo)
                // The positive button goes to pay-type selection, and cancel reports onPayFail.
                // Both show the half home fragment again first.
                AlertUtils.showExcute(attached, errorInfo, PayResourcesUtil.getString(R.string.pay_change_paytype),
                        PayResourcesUtil.getString(R.string.pay_cancel), {
                    showHalfHomeFragment(attached?.getSupportFragmentManager())
                    iSubmitView?.go2SelectPayTypePage()
                }, {
                    showHalfHomeFragment(attached?.getSupportFragmentManager())
                    iSubmitView?.onPayFail(errorCode, errorInfo)
                }, false, "", "pay_front")
            }
        }
        false
    }

    /**
     * With notifyOptType 2 and a non-empty message, the worker is told only after the user taps
     * the alert. The button label comes from the cache text list and falls back to pay_yes_i_know
     * when that text is null or empty. Otherwise the worker is told at once, with notifyOptType
     * defaulting to 0.
     */
    private fun checkFailedPay(errorCode: Int, errorInfo: String?) {
        if (cacheBean?.notifyOptType == 2 && !TextUtils.isEmpty(errorInfo))
            AlertUtils.showSingleButtonExcute(fragmentActivity, errorInfo,
                    (cacheBean?.getStringFromTextList("31000101-Notify-Dialogue-Button-Text")
                            ?: "").let { if (TextUtils.isEmpty(it)) PayResourcesUtil.getString(R.string.pay_yes_i_know) else it })
            {
                mPayWorker?.onCreditCardFailed(errorCode, errorInfo, cacheBean?.orderSubmitPaymentModel, cacheBean!!.notifyOptType, false)
            }
        else
            mPayWorker?.onCreditCardFailed(errorCode, errorInfo, cacheBean?.orderSubmitPaymentModel, cacheBean?.notifyOptType
                    ?: 0, false)
    }

    private fun checkSecondaryPay() {
        if (mPayFrontResultHandler == null) {
            // Passes this as the result view, so the handler's callbacks land on the overrides at
            // the end of the class.
            mPayFrontResultHandler = PayFrontResultHandler(data, attached, cacheBean, this)
        }
    }

    /**
     * handledBeforeUnder is true when reached from the code 4 or 8 alerts and false after a normal
     * success. With no worker, nothing happens.
     */
    internal fun processSuccess(handledBeforeUnder: Boolean) {
        initPayWorker()
        val payWorker = mPayWorker
        if (payWorker == null) {
            return
        } else {
            payWorker.setRequestId(cacheBean?.orderInfoModel?.payOrderCommModel?.requestId)
        }
        handleAfterPaySuccess(handledBeforeUnder)
    }

    /**
     * Returns early once a worker is cached. It only resolves a worker from a CtripPayBaseActivity
     * transaction, so any other host leaves it null and the lookup is retried on the next call.
     */
    private fun initPayWorker() {
        if (mPayWorker != null) return
        val activity = attached as? CtripBaseActivity ?: return
        if (activity is CtripPayBaseActivity) {
            mPayWorker = activity.getCtripPayTransaction()?.payWorker
        }
    }

    /**
     * Logs the verification result and stores the flag on the cache before branching. The rapid
     * path goes straight to onCreditCardSuccess, while the front path goes through doSuccessTask.
     */
    fun handleAfterPaySuccess(handledBeforeUnder: Boolean) {
        PaySubmitUtil.verifySuccessLogCode(cacheBean?.payUserVerifyInfoModel, cacheBean?.orderInfoModel?.payOrderCommModel)
        cacheBean?.handledBeforeUnder = handledBeforeUnder
        if (!isPayRapid) {
            doSuccessTask()
        } else {
            mPayWorker?.onCreditCardSuccess(cacheBean?.orderSubmitPaymentModel)
        }
    }

    fun doSuccessTask() {
        // When guide tasks are present, SuccessProcess takes over. Otherwise the worker is told of
        // success directly.
        if (cacheBean?.guideTasks != null) {
            SuccessProcess(null, cacheBean, mPayWorker).handleSuccess()
        } else {
            cacheBean?.apply { mPayWorker?.onCreditCardSuccess(orderSubmitPaymentModel) }
        }
    }

    /**
     * Error dispatcher used by onFailed on the rapid path. Unlike the listener above, it also
     * handles codes 18, 66 (risk page), 22 and 23, and it passes a null completion to the
     * price-change handling. For example, code 202 with an empty jsonExtend falls through to the
     * generic alert.
     */
    private fun processPayFail(errorCode: Int, errMsg: String?) {
        when (errorCode) {
            18 -> {
                if (isPayRapid) {
                    PayFrontUtil.showRapidFailedAlert2(attached, cacheBean, errMsg)
                } else {
                    showDoubleAlert(errMsg)
                }
            }

            4, 8 -> {
                showSingelAlert(errMsg) { processSuccess(true) }
            }

            9 -> {
                showSingelAlert(errMsg) {
                    //通知外部支付失败
                    resultCallBack?.invoke(errorCode, errMsg)
                }
            }
            66 -> {
                go2RiskPage()
            }
            22, 23 -> {
                resultCallBack?.invoke(errorCode, errMsg)
            }
            else -> {
                // 价格变动，特殊处理
                if ((errorCode == 201 || errorCode == 202 || errorCode == 203) && !TextUtils.isEmpty(cacheBean?.jsonExtend)) {
                    // A missing worker here ends handling silently, with no alert and no outward
                    // report.
                    val payWorker = mPayWorker ?: return
                    val submitPaymentModel = cacheBean?.orderSubmitPaymentModel
                    payWorker.processPriceChangeRC(errorCode, errMsg, submitPaymentModel,
                            cacheBean?.notifyOptType ?: 0, cacheBean?.jsonExtend
                            ?: "", "", fragmentActivity, cacheBean, submitCallback, null)
                    return
                }
                // The outward report happens only when not rapid, while the alert is shown in both
                // modes.
                if (!isPayRapid) {
                    resultCallBack?.invoke(errorCode, errMsg)
                }
                if (isPayRapid) {
                    PayFrontUtil.showRapidFailedAlert2(attached, cacheBean, errMsg)
                } else {
                    showDoubleAlert(errMsg)
                }
            }
        }
    }

    fun go2RiskPage() {
        // attached is asserted non-null here, so this must only run while the presenter is
        // attached.
        PayRapidVerify(attached!!, cacheBean, resultCallBack).go2RiskPage(mExcuteBlockProcess)
    }

    /**
     * Does nothing when detached. Confirming shows the half home fragment again and then runs
     * process.
     */
    private fun showSingelAlert(errMsg: String?, process: () -> Any? = {}) {
        if (!isAttached) return
        AlertUtils.showSingleButtonExcute(
                attached, errMsg, PayResourcesUtil.getString(R.string.confirm)
        ) {
            showHalfHomeFragment(attached?.getSupportFragmentManager())
            process()
        }
    }

    private fun showDoubleAlert(dialogContext: String? = "") {
        if (!isAttached) return
        PayFrontUtil.showDoubleAlert(dialogContext, cacheBean, attached)
    }

    /**
     * IPaySubmitPresenter entry that runs the same flow as submit().
     */
    override fun paySubmit() {
        submit()
    }

    /**
     * This override and the next two are callbacks from PayFrontResultHandler. Each shows the half
     * home fragment again before forwarding to iSubmitView.
     */
    override fun go2SelectPayTypePage(errorCode: Int?) {
        showHalfHomeFragment(attached?.getSupportFragmentManager())
        iSubmitView?.go2SelectPayTypePage(errorCode)
    }

    override fun changeVerify(validatePolicy: Int, isAutoVerify: Boolean) {
        showHalfHomeFragment(attached?.getSupportFragmentManager())
        iSubmitView?.changeVerify(validatePolicy, isAutoVerify)
    }

    override fun onPayFail(errorCode: Int, errorInfo: String?) {
        showHalfHomeFragment(attached?.getSupportFragmentManager())
        iSubmitView?.onPayFail(errorCode, errorInfo)
    }

    /**
     * Forwards only, and leaves the half home fragment as it is.
     */
    override fun onUpdateDiscount() {
        iSubmitView?.onUpdateDiscount()
    }

}
