/*
 * Sends a payment submission built from a shared PaymentCacheBean, then routes the HTTP result to
 * success handling, alerts, a risk-verification page or the caller's callback. submit() fills the
 * bean's instalment model, flags the bean as a rapid or front payment, builds the order submit
 * model and sends it with payCallback(). Both the success and failure paths first get the
 * transaction worker from the attached activity and stop if there is none. The risk page re-enters
 * submit() through mExcuteBlockProcess, and resultCallBack receives (errorCode, message), with (0,
 * "") when the user backs out of risk control.
 */
package ctrip.android.payv2.front.submit

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.takespand.TakeSpendStageViewPageModel
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.http.model.SubmitPaymentResponse
import ctrip.android.payv2.http.service.PaySubmitHttp
import ctrip.android.payv2.rapid.PayRapidVerify
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.sdk.base.CtripPayBaseActivity
import ctrip.android.payv2.view.sdk.base.PayTransationWorker
import ctrip.android.payv2.view.utils.hideHalfHomeFragment
import ctrip.android.payv2.view.utils.showHalfHomeFragment
import ctrip.android.payv2.view.utils.PaySubmitUtil
import ctrip.business.handle.PriceType

class PayFrontSubmit : PayCommonPresenter<FragmentActivity>, IPaySubmitPresenter {
    /**
     * Stays null until initPayWorker finds it, and stays null for good when the activity is not a
     * CtripPayBaseActivity, so success and failure handling then do nothing.
     */
    private var mPayWorker: PayTransationWorker? = null
    private val cacheBean: PaymentCacheBean?
    private val resultCallBack: ((Int, String?) -> Unit)?
    val isPayRapid: Boolean

    constructor(cacheBean: PaymentCacheBean?, fragmentActivity: FragmentActivity?, resultCallBack: ((Int, String?) -> Unit)? = null, isPayRapid: Boolean = false) : super(fragmentActivity) {
        this.cacheBean = cacheBean
        this.resultCallBack = resultCallBack
        this.isPayRapid = isPayRapid
    }

    /**
     * Continuing after risk control resubmits the same cache bean; backing out clears seqId and
     * reports code 0 with an empty message.
     */
    private val mExcuteBlockProcess = object : IExcuteBlockProcess {
        override fun excuteBlockProcess(riskSubInfo: RiskSubtypeInfo) {
            submit()
        }

        override fun backFromRiskCtrl() {
            cacheBean?.seqId = ""
            resultCallBack?.invoke(0, "")
        }
    }

    override fun submit() {
        // With no attached activity the submit is dropped silently and no callback fires.
        if (!isAttached()) {
            return
        }
        var payCacheData = cacheBean ?: return
        createSubmitData(payCacheData)

        // The half home fragment stays hidden during the request; showSingelAlert shows it again
        // when its button is pressed.
        hideHalfHomeFragment(attached?.supportFragmentManager)
        if (isPayRapid) {
            payCacheData.isPayRapid = true
        } else {
            payCacheData.isPayFront = true
        }
        // This model is built only after the rapid or front flag is set on the bean it is read
        // from.
        payCacheData.orderSubmitPaymentModel = PayUtil.getOrderSubmitPaymentModel(payCacheData)
        PaySubmitHttp.sendSubmit(payCacheData, payCacheData.orderSubmitPaymentModel, payCallback(), getAttached())
    }

    /**
     * 创建支付请求 实体
     */
    private fun createSubmitData(cacheBean: PaymentCacheBean?) {
        if (cacheBean == null) return
        var baiTiaoMode = TakeSpendStageViewPageModel()
        val takeSpendModel = cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel
        baiTiaoMode.brandId = takeSpendModel.brandId
        baiTiaoMode.paymentWayToken = takeSpendModel.paymentWayToken
        baiTiaoMode.routerWayId = takeSpendModel.routerWayId
        baiTiaoMode.canUsedBalance = PriceType(PayAmountUtils.formatY2F(takeSpendModel.availableAmount))
        baiTiaoMode.coupons = cacheBean.stageInfoModel.coupons
        // When the instalment product can be activated, the order's main currency is used;
        // otherwise the currency of the stage info is used.
        if (cacheBean.takeSpendViewModel.canActivate) {
            baiTiaoMode.payCurrency = cacheBean.orderInfoModel.mainCurrency
        } else {
            baiTiaoMode.payCurrency = cacheBean.stageInfoModel.payCurrency
        }
        baiTiaoMode.selectStageInfoModel = cacheBean.stageInfoModel.currentSelectInfo
        cacheBean.takeSpendStageViewPageModel = baiTiaoMode
    }

    private fun payCallback() = object : PayHttpCallback<SubmitPaymentResponse>() {
        override fun onSucceed(response: SubmitPaymentResponse?) {
            // A detached screen still completes the payment as a success, only without the toast.
            if (!isAttached()) {
                processSuccess(false)
                return
            }
            val responseCode = response?.head?.code
            // For the response codes this check accepts, success processing waits until the
            // toast's completion block runs.
            if (PayBusinessUtil.isSubmitPayShowSuccessPayDialog(responseCode)) {
                PayCustomDialogUtil.showPaymentSuccessToast(attached?.supportFragmentManager, PayResourcesUtil.getString(R.string.pay_success_toast_text)) {
                    processSuccess(false)
                }
            } else {
                processSuccess(false)
            }
        }

        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            initPayWorker()
            if (mPayWorker == null) return
            // This gives "" when error is null, and null when the error carries no exception
            // message.
            val errorMsg = if (error != null) error.exception?.message else ""
            mPayWorker?.requestId = cacheBean?.orderInfoModel?.payOrderCommModel?.requestId ?: ""
            // The failure code comes from the cache bean, not from the HTTP error, and defaults to
            // 0.
            processPayFail(cacheBean?.errorCode ?: 0, errorMsg)
        }
    }

    private fun processSuccess(handledBeforeUnder: Boolean) {
        initPayWorker()
        if (mPayWorker == null) return
        mPayWorker?.requestId = cacheBean?.orderInfoModel?.payOrderCommModel?.requestId
        handleAfterPaySuccess(handledBeforeUnder)
    }

    private fun initPayWorker() {
        if (mPayWorker != null) return
        if (attached is CtripBaseActivity && attached is CtripPayBaseActivity) {
            mPayWorker = (attached as CtripPayBaseActivity).ctripPayTransaction?.payWorker
        }
    }

    /**
     * Logs the verification result, records on the bean whether the success was handled before,
     * and hands the submit model to the worker; if the worker is null, the worker is not told.
     */
    fun handleAfterPaySuccess(handledBeforeUnder: Boolean) {
        val userVerifyInfoModel = cacheBean?.payUserVerifyInfoModel
        val payRequestId = cacheBean?.orderInfoModel?.payOrderCommModel
        PaySubmitUtil.verifySuccessLogCode(userVerifyInfoModel, payRequestId)
        cacheBean?.handledBeforeUnder = handledBeforeUnder
        mPayWorker?.onCreditCardSuccess(cacheBean?.orderSubmitPaymentModel)
    }


    private fun processPayFail(errorCode: Int, errorInfo: String?) {
        // Codes 4 and 8 show an alert whose button counts as success with handledBeforeUnder true;
        // 18 offers a payment change; 66 opens risk verification; 9 alerts and then calls back; 22
        // and 23 call back at once. All of these return early.
        when (errorCode) {
            4, 8 -> {
                showSingelAlert(errorInfo) {
                    processSuccess(true)
                }
                return
            }
            18 -> {
                if (isPayRapid) {
                    PayFrontUtil.showChangePayAlert2(attached, cacheBean, errorInfo)
                } else {
                    showDoubleAlert(errorInfo)
                }
                return
            }
            66 -> {
                go2RiskPage()
                return
            }
            9 -> {
                showSingelAlert(errorInfo) { resultCallBack?.invoke(errorCode, errorInfo) }
                return
            }
            22, 23 -> {
                resultCallBack?.invoke(errorCode, errorInfo)
                return
            }
        }
        var isFinishNormal = true
        // Only codes of 100 or more go to the worker. For code 120, if the worker returns true,
        // isFinishNormal becomes false and no alert is shown; a null worker gives false, so the
        // alert is still shown.
        if (errorCode >= 100) {
            isFinishNormal = !(mPayWorker?.onCreditCardFailed(errorCode, errorInfo, null, cacheBean?.notifyOptType ?: 0, false)
                    ?: false)
        }
        if (!isPayRapid) { //闪电不注册回调
            resultCallBack?.invoke(errorCode, errorInfo)
        }
        if (isPayRapid) {
            if (isFinishNormal) {
                PayFrontUtil.showChangePayAlert2(attached, cacheBean, errorInfo)
            }
        } else {
            if (isFinishNormal) {
                showDoubleAlert(errorInfo)
            }
        }
    }

    fun go2RiskPage() {
        // A new PayRapidVerify is made for each call, and mExcuteBlockProcess handles its result.
        PayRapidVerify(attached, cacheBean, resultCallBack).go2RiskPage(mExcuteBlockProcess)
    }

    /**
     * The half home fragment is restored before process runs, and nothing is shown when the
     * activity is detached.
     */
    private fun showSingelAlert(errorInfo: String?, process: () -> Any? = {}) {
        if (!isAttached()) return
        AlertUtils.showSingleButtonExcute(attached, errorInfo, PayResourcesUtil.getString(R.string.confirm)) {
            showHalfHomeFragment(attached?.supportFragmentManager)
            process()
        }
    }

    private fun showDoubleAlert(dialogContext: String? = "") {
        if (!isAttached()) return
        PayFrontUtil.showDoubleAlert(dialogContext, cacheBean, attached)
    }
}
