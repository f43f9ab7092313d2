/*
 * Handles the result of a payment submit request, passing success and failure on to the shared
 * payment cache, the transaction worker and the half-screen UI. On success it lets a top
 * currency-select or card half-screen fragment show its hook icon, shows a success toast, or goes
 * straight on; these paths reach processSuccess either directly or through a dialog callback.
 * processSuccess hands control to the worker, then to a third-party jump or to the success task
 * chain. On failure the worker gets an IProcessPayFail whose error-code switch can resubmit, open
 * risk control or face verification, reload the page, or finish as paid. The worker is read lazily
 * from ordinaryPayData, and continuePaycallback(true) is the route back into submitting after a
 * verification step.
 */
package ctrip.android.payv2.submit

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayBusinessUtil
import ctrip.android.pay.business.utils.PayCallUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.util.PayCardUtil
import ctrip.android.payv2.http.model.GuideInfo
import ctrip.android.payv2.http.model.SubmitPaymentResponse
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.success.SuccessProcess
import ctrip.android.payv2.success.task.DiscountOrSaveCardTask
import ctrip.android.payv2.verify.PayFaceVerify
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.component.IProcessPayFail
import ctrip.android.payv2.view.fragment.PayCurrencySelectFragment
import ctrip.android.payv2.view.interpolator.UnionPayInterpolator
import ctrip.android.payv2.view.sdk.base.PayTransationWorker
import ctrip.android.payv2.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.android.payv2.view.utils.go2RiskPage
import ctrip.android.payv2.view.utils.getTopHalfScreenFragment
import ctrip.android.payv2.view.utils.PaySubmitUtil
import ctrip.android.payv2.view.viewholder.SelfPayTypeViewHolder
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.util.HashMap

/**
 * 支付请求回调封装类
 * @param ordinaryPayData 跟支付相关的参数都包装在一个Data里
 */
class PaySubmitCallback(
    private val ordinaryPayData: IPayInterceptor.Data?,
    private val continuePaycallback: (need_verify:Boolean) -> Unit
) : PayHttpCallback<SubmitPaymentResponse>{
    /**
     * Progress dialog for the third-party jump; kept so dismissPayProgressDialog can close it, and
     * replaced each time showPayProgressDialog runs.
     */
    private var mThirdPayProgressDialog: CtripBaseDialogFragmentV2? = null
    /**
     * Public and may be assigned from outside; initPayWorker only fills it from ordinaryPayData
     * while it is still null.
     */
    var mPayWorker: PayTransationWorker? = null
    private var mPayFaceVerify: PayFaceVerify? = null
    /**
     * Only read by the fragment-manager form of go2RiskPage in blockProcessWithRiskCtrl, which
     * receives it unchanged.
     */
    var isPWDHome: Boolean = false

    /**
     * Resolved once at construction and reused as the text of every progress dialog shown here.
     */
    private val mProcessText: String = PayResourcesUtil.getString(R.string.payV2_progress_dialog_content)

    /**
     * Shared risk-control callback used by both risk page entry points: finishing a risk step
     * stores its result and resubmits, while backing out cancels the payment.
     */
    private val mExcuteBlockProcess: IExcuteBlockProcess = object : IExcuteBlockProcess {

        override fun excuteBlockProcess(riskSubInfo: RiskSubtypeInfo?) {
            // A null riskSubInfo skips the storing step but still resubmits below.
            riskSubInfo?.let {
                // The map is created lazily so the put has a target; if riskCtrlInfo is null
                // nothing is stored. Entries are keyed by risk_PayType, so a later result for the
                // same pay type replaces the earlier one.
                if(ordinaryPayData?.paymentCacheBean?.riskCtrlInfo?.riskTypeInfoMap == null){
                    ordinaryPayData?.paymentCacheBean?.riskCtrlInfo?.riskTypeInfoMap = HashMap()
                }
                val infoMap = ordinaryPayData?.paymentCacheBean?.riskCtrlInfo?.riskTypeInfoMap
                infoMap?.put(riskSubInfo.risk_PayType, riskSubInfo)
            }
            // Resubmits with need_verify = true in both cases.
            continuePaycallback(true)
        }

        override fun backFromRiskCtrl() {
            // seqId is emptied before PayCardUtil.cancelPay runs with the same cache and activity;
            // with no cache only the cancel call runs.
            ordinaryPayData?.paymentCacheBean?.let {
                it.seqId = ""
            }
            PayCardUtil.cancelPay(ordinaryPayData?.paymentCacheBean, ordinaryPayData?.fragmentActivity)
        }

    }

    init {
        // The worker is read once at construction; later initPayWorker calls retry in case it was
        // null then.
        initPayWorker()
    }

    /**
     * Idempotent: a worker already present, whether set here or from outside, is never
     * overwritten.
     */
    fun initPayWorker(){
        if (mPayWorker != null) {
            return
        }
        mPayWorker = ordinaryPayData?.payTransationWorker
    }

    override fun onSucceed(response: SubmitPaymentResponse?) {
        LogUtil.d("pay", "PaySubmitCallback--onSucceed")
        initPayWorker()
        // Without a pay activity there is no fragment or toast to show, so success processing
        // starts at once.
        if (ordinaryPayData?.fragmentActivity == null) {
            processSuccess()
            return
        }

        // The host activity is picked by AlertUtils from the current global activity and the pay
        // activity, depending on hasCurrencySelect, and its topmost half-screen fragment is
        // inspected.
        val fragment = getTopHalfScreenFragment(AlertUtils.getCurrentFragmentActivity(hasCurrencySelect(), CtripPayInit.getCurrentFragmentActivity(), ordinaryPayData.fragmentActivity).supportFragmentManager)
        val callback = CtripDialogHandleEvent { processSuccess() }
        // For both half-screen kinds processSuccess is deferred: it runs only when the fragment
        // fires the registered callback.
        if (fragment is PayCurrencySelectFragment) {
            showPaySuccessAnim(fragment, callback)
        } else if (fragment is PayCardHalfFragment) {
            showPaySuccessAnim(fragment, callback)
        } else {
            // 先判断是否是第三支付
            val payType = ordinaryPayData.paymentCacheBean?.selectPayInfo?.selectPayType?:0
            // Third-party payments skip the toast and go straight on, since handleAfterPaySuccess
            // will jump out to the third party.
            if (OrdinaryPayThirdUtils.isThirdPay(payType)) {
                processSuccess()
                return
            }

            // 支付成功提示
            var guideInfo = ordinaryPayData.paymentCacheBean?.payDiscountGuideInfo
            var code = response?.head?.code
            // The toast decision uses the response head code plus the guide's discountCrnUrl and
            // extend; the toast's callback then runs processSuccess.
            if (PayBusinessUtil.isSubmitPayShowSuccessPayDialog(code, guideInfo?.discountCrnUrl, guideInfo?.extend)) {
                // Wallet bind-card payments show the toast on the current global activity instead
                // of the pay activity.
                var isCurrencyWalletPay: Boolean? = ordinaryPayData.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard?:false
                PayCustomDialogUtil.showPaymentSuccessToast(
                        if (isCurrencyWalletPay == true) CtripPayInit.getCurrentFragmentActivity()?.supportFragmentManager else ordinaryPayData.fragmentActivity?.supportFragmentManager, PayResourcesUtil.getString(R.string.pay_success_toast_text)
                , callback)
            } else {
                processSuccess()
            }
        }
    }

    override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
        // The logged code comes from the cache, not from the HTTP error, and is 0 when missing.
        val code = ordinaryPayData?.paymentCacheBean?.errorCode?:0
        LogUtil.d("pay", "PaySubmitCallback--onFailed--error=" + code)
        payFailed()

        initPayWorker()
        // Without a worker nothing handles the failure, and the progress dialogs are left as they
        // are.
        if (mPayWorker == null) {
            return
        }

        dismissPayProgressDialog()

        // Marks card payments in payResultMark before the worker reads the result.
        isCardPayRequest()
        // Only the exception message is forwarded: a null error gives an empty string, an error
        // with no exception gives null.
        var errorMessage = if (error != null) error.exception?.message else ""
        // The worker gets the current order requestId before processing, just as in
        // processSuccess.
        mPayWorker?.requestId = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId
        // The worker receives the error-code switch from processPayFail together with cache
        // values; errorCode and notifyOptType default to 0 when absent.
        mPayWorker?.processSubmitFail(ordinaryPayData, ordinaryPayData?.fragmentActivity, processPayFail(), ordinaryPayData?.paymentCacheBean?.errorCode?:0, errorMessage,
                ordinaryPayData?.paymentCacheBean?.orderSubmitPaymentModel as OrderSubmitPaymentModel?, ordinaryPayData?.paymentCacheBean?.notifyOptType?:0, ordinaryPayData?.ordinaryPayCardInterceptor?.ordianryPayCardHalfPresenter)

    }

    /**
     * True only for a wallet bind-card payment whose token payment status is 8 or 4; any other
     * status or a missing model gives false.
     */
    private fun hasCurrencySelect() : Boolean {
        val currencyWallet = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true
        if (!currencyWallet) {
            return false
        }
        val status = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.status
        return status == 8 || status == 4
    }

    private fun payFailed() {

    }

    /**
     * Shared end point of every success route in onSucceed, whether called directly or from a
     * dialog or fragment callback.
     */
    private fun processSuccess() {
        initPayWorker()
        // With no worker only the loading UI is cleared and success handling stops.
        if (mPayWorker == null) {
            dismissPayProgressDialog()
            return
        }
        isCardPayRequest()
        mPayWorker!!.requestId = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId

        // If processSubmitSucceed returns true, further work is left to the worker, which holds
        // handleAfterPaySuccess as a lambda; on false it is called here directly.
        if (mPayWorker!!.processSubmitSucceed({ handleAfterPaySuccess() }, ordinaryPayData)) {
            return
        }
        handleAfterPaySuccess()
    }

    /**
     * Returns nothing: it sets mIsCardPayRequest to true when selectPayType contains type 2 and
     * never resets it to false.
     */
    private fun isCardPayRequest() {
        val type = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType?:0
        if (PaymentType.containPayType(type, 2)) {
            ordinaryPayData?.paymentCacheBean?.payResultMark?.apply {
                mIsCardPayRequest = true
            }
        }
    }

    /**
     * Third-party selections jump out to the third party; all others close the loading UI, log the
     * verification result and run the success task chain.
     */
    fun handleAfterPaySuccess() {
        if (jumpThirdPay()) {
            handleThirdPayJump()
        } else {
            dismissPayProgressDialog()
            val payUserVerifyInfoModel = ordinaryPayData?.paymentCacheBean?.payUserVerifyInfoModel
            val payOrderCommModel = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel
            PaySubmitUtil.verifySuccessLogCode(payUserVerifyInfoModel, payOrderCommModel)
            // Cleared for a normal success; the failure branch for codes 4 and 8 sets it to true
            // before calling doSuccessTask directly.
            ordinaryPayData?.paymentCacheBean?.handledBeforeUnder = false
            doSuccessTask()
        }
    }

    /**
     * Checks the whole selectPayInfo, unlike the Int-based check used in onSucceed.
     */
    fun jumpThirdPay(): Boolean {
        return OrdinaryPayThirdUtils.isThirdPay(ordinaryPayData?.paymentCacheBean?.selectPayInfo)
    }

    private fun handleThirdPayJump() {
        var payType = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType?:0
        val isHotelCouponPay = PaymentType.containPayType(payType, 8192)

        if (!isHotelCouponPay) {
            // For type 8192 no dialog is shown at all; for 65536 it is shown here and closed again
            // before goPay.
            showPayProgressDialog()
        }
        ordinaryPayData?.paymentCacheBean?.mThirdPayResult = -1
        ordinaryPayData?.paymentCacheBean?.payResultMark?.apply {
            mIsThirdPayRequestSuccess = true
        }
        mPayWorker?.initInvoked()
        // A ThirdPayRequestViewModel is created only when none exists, so an existing one keeps
        // its state.
        if (ordinaryPayData?.paymentCacheBean?.thirdPayRequestViewModel == null) {
            ordinaryPayData?.paymentCacheBean?.let {
                it.thirdPayRequestViewModel = ThirdPayRequestViewModel(LogTraceUtil.getLogTraceViewModel(ordinaryPayData?.paymentCacheBean))
            }
        }
        if (PaymentType.containPayType(payType, 8192) || PaymentType.containPayType(payType, 65536)) {
            dismissPayProgressDialog()
        }
        // The worker is cast to ThirdPayResponseListener to receive the third-party answer; if no
        // interpolator is returned no jump happens, but the 15-second timer below still clears the
        // dialog.
        OrdinaryPayThirdUtils.getThirdPayInterpolator(mPayWorker as ThirdPayResponseListener?, ordinaryPayData?.paymentCacheBean, ordinaryPayData?.fragmentActivity, true)?.goPay()
        // 15秒后兜底关闭进度框
        ThreadUtils.runOnUiThread({ dismissPayProgressDialog() }, 15000)
    }

    /**
     * Any open dialog is closed first so mThirdPayProgressDialog tracks just one; specifyActivity,
     * when given, replaces the pay activity as host.
     */
    fun showPayProgressDialog(specifyActivity: FragmentActivity? = null) {
        dismissPayProgressDialog()
        createPayIconProgressDialog(mProcessText, specifyActivity)
    }

    private fun createPayIconProgressDialog(dialogContent: String, specifyActivity: FragmentActivity? = null) {
        val fragmentActivity = specifyActivity?:ordinaryPayData?.fragmentActivity
        // The returned dialog is stored so dismissPayProgressDialog can close it later.
        mThirdPayProgressDialog = PayUtil.showCustomProcess(fragmentActivity, "ThirdPayProgressTag", false, dialogContent)

    }

    /**
     * Also runs when ordinaryPayData is null. Clears the custom loading, the
     * half-screen button loading and the third-party progress dialog.
     */
    private fun dismissPayProgressDialog() {
        PayCustomDialogUtil.dismissCustomLoading(ordinaryPayData?.fragmentActivity?.supportFragmentManager)
        hideBtnLoading()
        mThirdPayProgressDialog?.dismissSelf()
    }

    private fun hideBtnLoading() {
        // Chooses the host the same way onSucceed does, so the same half-screen fragments are
        // found.
        var fragmentActivity = CtripPayInit.getCurrentFragmentActivity()
        val fragmentManager = AlertUtils.getCurrentFragmentActivity(hasCurrencySelect(), fragmentActivity, ordinaryPayData?.fragmentActivity)?.supportFragmentManager
        if (fragmentManager != null) {
            var currencyHalf = fragmentManager.findFragmentByTag(HalfFragmentTag.payCurrencySelectFragment_TAG)
            var cardHalf = fragmentManager.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
            // Both tags are looked up; a missing fragment, or one that is not a
            // PayBaseHalfScreenFragment, is ignored.
            hideLoading(currencyHalf)
            hideLoading(cardHalf)
        }
    }

    private fun hideLoading(fragment: Fragment?) {
        if (fragment is PayBaseHalfScreenFragment) {
            (fragment as PayBaseHalfScreenFragment).hidePayLoading()
        }
    }

    private fun showPaySuccessAnim(fragment: Fragment, callback: CtripDialogHandleEvent) {
        // Only PayBaseHalfScreenFragment instances act; for any other fragment the callback is not
        // registered.
        if (fragment is PayBaseHalfScreenFragment) {
            (fragment as PayBaseHalfScreenFragment).setPaySuccessCallBack(callback)
            (fragment as PayBaseHalfScreenFragment).showHookIcon()
        }
    }

    private fun countLogCode(code: String?){
        if (TextUtils.isEmpty(code)) {
            return
        }
        val orderInfoModel = ordinaryPayData?.paymentCacheBean?.orderInfoModel
        val orderId = orderInfoModel?.payOrderCommModel?.orderId?:0L
        val requestId = orderInfoModel?.payOrderCommModel?.requestId
        val selectPayInfo = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
        PayLogUtil.logAction(code!!, orderId, requestId, selectPayInfo)
    }

    /**
     * initSuccessParams may put a DiscountOrSaveCardTask into guideTasks, so it must run before
     * the guideTasks check; when a chain exists SuccessProcess takes over and the worker calls
     * below are skipped.
     */
    fun doSuccessTask() {
        // The returned activity is not used; the call matters for its side effect of closing the
        // wallet bind-card page when no current activity exists.
        getActivity()
        initPayWorker()
        if (ordinaryPayData?.paymentCacheBean != null) {
            initSuccessParams()
            if (ordinaryPayData.paymentCacheBean?.guideTasks != null) {
                SuccessProcess(null, ordinaryPayData.paymentCacheBean, mPayWorker).handleSuccess()
                return
            }
        }

        // Both the worker and the cache are needed for the direct success calls; otherwise nothing
        // happens.
        if (mPayWorker == null || ordinaryPayData?.paymentCacheBean == null) {
            return
        }
        // Third-party or digital-currency selections finish through internalPaySuccess, all other
        // types through onCreditCardSuccess(null); selectPayInfo is asserted non-null here.
        if (OrdinaryPayThirdUtils.isThirdPay(ordinaryPayData.paymentCacheBean!!.selectPayInfo!!.selectPayType) || OrdinaryPayThirdUtils.isDigitalCurrency(ordinaryPayData.paymentCacheBean!!.selectPayInfo!!.selectPayType)) {
            mPayWorker?.internalPaySuccess()
        } else {
            mPayWorker?.onCreditCardSuccess(null)
        }
    }

    /**
     * Wallet bind-card payments prefer the current global activity; if there is none,
     * closedWalletBindCard is broadcast, isJumpCRNBindCardPage is cleared and a trace is logged,
     * then the pay activity is used. The result can still be null.
     */
    private fun getActivity(): FragmentActivity? {
        var activity: FragmentActivity? = null
        var isCurrencyWalletPay: Boolean? = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard?:false
        if (isCurrencyWalletPay == true) {
            activity = CtripPayInit.getCurrentFragmentActivity()
            if (activity == null) {
                CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
                ordinaryPayData?.paymentCacheBean?.isJumpCRNBindCardPage = false
                val payOrderCommModel = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel
                PayLogUtil.logDevTrace("o_pay_bindCard_walletClose", PayLogUtil.getTraceExt(payOrderCommModel))
            }
        }
        if (activity == null) {
            activity = ordinaryPayData?.fragmentActivity
        }
        return activity
    }

    /**
     * 初始化PayDiscountGuideInfo
     */
    private fun initSuccessParams() {
        // getAndRemove consumes the stored value, so a guide info is applied at most once; values
        // that are not GuideInfo are dropped, and only guideType 1 is applied, with null counting
        // as 0.
        val data = PayDataStore.getAndRemove(UnionPayInterpolator.GUIDEINFO_KEY)
        if (data is GuideInfo){
            if ((data.guideType?:0) == 1) {
                initPayDiscountGuideInfo(data)
            }
        }
    }

    /**
     * An existing guide info has its four fields overwritten and no task is queued; only when none
     * exists is the object stored and a DiscountOrSaveCardTask put at the head of guideTasks, with
     * the old chain as its nextTask.
     */
    private fun initPayDiscountGuideInfo(unionPayGuideInfo: GuideInfo) {
        val info = ordinaryPayData?.paymentCacheBean?.payDiscountGuideInfo
        if (info != null) {
            info.guideType = unionPayGuideInfo.guideType
            info.discountCrnUrl = unionPayGuideInfo.discountCrnUrl
            info.extend = unionPayGuideInfo.extend
            info.payDiscountGuide = unionPayGuideInfo.payDiscountGuide
            return
        }
        ordinaryPayData?.paymentCacheBean?.payDiscountGuideInfo = unionPayGuideInfo

        val task = DiscountOrSaveCardTask(getActivity(), ordinaryPayData?.paymentCacheBean)
        if (ordinaryPayData?.paymentCacheBean?.guideTasks != null) {
            task.nextTask = ordinaryPayData.paymentCacheBean?.guideTasks
        }
        ordinaryPayData?.paymentCacheBean?.guideTasks = task
    }

    /**
     * 按错误码处理支付失败
     */
    private fun processPayFail(): IProcessPayFail {
        return object : IProcessPayFail {

            /**
             * Returns true for codes handled here and false otherwise; codes 5, 17, 18, 19 and 68
             * still act before returning false.
             */
            override fun startPayFailProcssWithErrorCode(errorCode: Int, errorInfo: String?): Boolean {
                when (errorCode) {
                    // Codes 4 and 8 are treated as paid: handledBeforeUnder is set and the success
                    // task chain runs without the dialog closing and verification logging of
                    // handleAfterPaySuccess.
                    4, 8 -> {
                        ordinaryPayData?.paymentCacheBean?.handledBeforeUnder = true
                        doSuccessTask()
                        return true
                    }

                    5 -> {
                        reloadFragment()
                        return false
                    }

                    26 -> {
                        // Asserted non-null; onFailed only builds this object after returning
                        // early on a null worker.
                        mPayWorker!!.internalPaySuccess()
                        return true
                    }

                    48 // 关联银行
                    -> {
                        // When no credit card is selected the bank code falls back to an empty
                        // string.
                        val bankInfo = ordinaryPayData?.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo
                        associateWithBank(errorInfo, bankInfo?.bankCode ?: "")
                        return true
                    }

                    66 -> { //风控
                        val module = ordinaryPayData?.paymentCacheBean
                        val activity = ordinaryPayData?.fragmentActivity
                        // Code 66 uses the activity form of go2RiskPage, while 16 and 17 use
                        // blockProcessWithRiskCtrl with the fragment manager and isPWDHome.
                        go2RiskPage(activity, module, mExcuteBlockProcess)
                        return true
                    }

                    68 -> {
                        CommonUtil.showToast(errorInfo)
                        return false
                    }

                    41 -> { //重新人脸校验
                        // After a passing repeat face check, payment is resubmitted with
                        // need_verify = true.
                        getPayFaceVerify().verify(){continuePaycallback(true)}
                        return true
                    }

                    42 -> { //人脸校验失败
                        getPayFaceVerify().faceFailedOrCancel(false)
                        return true
                    }

                    16 -> { //风控
                        blockProcessWithRiskCtrl(mExcuteBlockProcess)
                        return true
                    }

                    17 -> { //风控
                        blockProcessWithRiskCtrl(mExcuteBlockProcess)
                        return false
                    }

                    18, 19 -> {
                        reloadFragment()
                        return false
                    }

                    // Codes 62, 63 and 64 are reported as handled with no action taken here.
                    62, 63, 64 -> return true

                    else -> return false
                }
            }
        }
    }

    private fun responseOnFingerPayFailed() {
        // 清除指纹支付信息
        FingerInfoControl.cleanFingerPayInfo(ordinaryPayData?.paymentCacheBean?.payUserVerifyInfoModel)
    }

    /**
     * Only a CtripOrdinaryPayActivity host can reload; any other or null activity does nothing.
     */
    fun reloadFragment() {
        val activity = ordinaryPayData?.fragmentActivity
        if (activity is CtripOrdinaryPayActivity) {
            activity.reloadOrdinaryPayActivity()
        }
    }

    fun blockProcessWithRiskCtrl(mExcuteBlockProcess: IExcuteBlockProcess) {
        // Without an activity the risk page is not opened and the block callback never fires.
        ordinaryPayData?.fragmentActivity?.supportFragmentManager?.let { go2RiskPage(it, ordinaryPayData.paymentCacheBean, mExcuteBlockProcess, isPWDHome) }
    }

    //密码支付风控校验
    fun blockProcessWithRiskCtrl() {
        // No-argument form that uses the shared mExcuteBlockProcess.
        blockProcessWithRiskCtrl(mExcuteBlockProcess)
    }

    private fun associateWithBank(msg: String?, bankCode: String) {
        val activity = ordinaryPayData?.fragmentActivity
        val phoneModel = OrdinaryPayUtil.getCallBankPhoneInfoModel(ordinaryPayData?.paymentCacheBean)
        // Confirming the dialog opens pay type selection, but only when the view holder is a
        // SelfPayTypeViewHolder.
        val callback = CtripDialogHandleEvent {
            (ordinaryPayData?.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
        }

        val orderId = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId
        val requestId = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId
        val busType = ordinaryPayData?.paymentCacheBean?.busType
        val merchantId = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
        val payToken = ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
        // The log trace is built from order fields, with null ones passed as they are.
        PayCallUtil.showBankPrompt(activity, msg, phoneModel, callback, LogTraceViewModel(orderId, requestId, busType, merchantId, payToken))
    }

    private fun getPayFaceVerify(): PayFaceVerify {
        // Built once and cached, so later calls reuse the activity, token and texts captured on
        // first use even if the cache changes afterwards.
        if (mPayFaceVerify == null) {
            val fragmentActivity = AlertUtils.getCurrentFragmentActivity(hasCurrencyWalletShow(), CtripPayInit.getCurrentFragmentActivity(), ordinaryPayData?.fragmentActivity)
            var realSourse = ""
            // realSource is filled only when the selected type contains 512; otherwise an empty
            // string is passed.
            if (PaymentType.containPayType(ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)) {
                realSourse = ordinaryPayData?.paymentCacheBean?.stageInfoModel?.realSource?:""
            }
            mPayFaceVerify = PayFaceVerify(ordinaryPayData?.paymentCacheBean?.riskVerifyViewModel, fragmentActivity,
                    ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                    realSourse,
                    ordinaryPayData?.paymentCacheBean?.getStringFromTextList("31003601-FaceVerification-Fail")?:"",
                    LogTraceUtil.getLogTraceViewModel(ordinaryPayData?.paymentCacheBean),
                    false,
                    false)
        }
        return mPayFaceVerify!!
    }

    private fun hasCurrencyWalletShow(): Boolean {
        // A null value counts as false.
        return ordinaryPayData?.paymentCacheBean?.isJumpCRNBindCardPage ?: false
    }
}
