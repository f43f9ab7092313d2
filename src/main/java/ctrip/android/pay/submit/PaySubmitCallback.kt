/*
 * Handles the result of a payment-submit request and routes each outcome to a follow-up step on a
 * shared transaction worker. On success, onSucceed may first show a hook icon on a half-screen
 * fragment or a success toast, then processSuccess lets the worker act and falls through to
 * handleAfterPaySuccess, which launches a third-party payment, opens a remittance page, or runs
 * doSuccessTask. On failure, onFailed passes the error to the worker along with an IProcessPayFail
 * whose error-code switch picks 3DS, risk-control, face or bank-prompt handling. The progress
 * dialog, the lazily fetched worker and the face verifier are kept in fields across these calls,
 * and continuePaycallback resumes payment once a risk or face check passes.
 */
package ctrip.android.pay.submit

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.listener.ThirdPayResponseListener
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.task.AbsTask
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
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.http.model.GuideInfo
import ctrip.android.pay.http.model.SubmitPaymentResponse
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.success.SuccessProcess
import ctrip.android.pay.success.task.DiscountOrSaveCardTask
import ctrip.android.pay.utils.PaySmsDegradeToBankCardInterceptor
import ctrip.android.pay.verify.PayFaceVerify
import ctrip.android.pay.verify.ThreeDSVerify
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.component.IProcessPayFail
import ctrip.android.pay.view.fragment.PayCurrencySelectFragment
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator
import ctrip.android.pay.view.interpolator.UnionPayInterpolator
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.getTopHalfScreenFragment
import ctrip.android.pay.view.utils.go2RiskPage
import ctrip.android.pay.view.utils.PaySubmitUtil
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.crouter.CTRouter
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import java.util.HashMap

import kotlin.Unit
import kotlin.jvm.functions.Function1

import org.json.JSONObject

/**
 * ordinaryPayData may be null, so nearly every access goes through safe calls; continuePaycallback
 * is invoked after a risk subtype is stored or a face verification passes.
 */
open class PaySubmitCallback(
    private val ordinaryPayData: IPayInterceptor.Data?, private val continuePaycallback: () -> Unit
):PayHttpCallback<SubmitPaymentResponse>{
    /**
     * Filled from ordinaryPayData.payTransationWorker by initPayWorker only while it is null, so a
     * worker set from outside is kept; it can stay null, and each entry point checks for that.
     */
    var mPayWorker: PayTransationWorker? = null
    /**
     * Kept so dismissPayProgressDialog can close the dialog that createPayIconProgressDialog
     * opened.
     */
    private var mThirdPayProgressDialog : CtripBaseDialogFragmentV2? = null
    /**
     * Resolved once when the object is built and reused for every progress dialog.
     */
    private val mProcessText:String = PayResourcesUtil.getString(R.string.payV2_progress_dialog_content)
    /**
     * Built in init and handed to the risk pages opened for error codes 16, 17 and 66.
     */
    private val mExcuteBlockProcess: IExcuteBlockProcess
    /**
     * Created on the first call to getPayFaceVerify and reused, so codes 41 and 42 act on the same
     * instance.
     */
    private var mPayFaceVerify:PayFaceVerify? = null
    /**
     * Passed through to go2RiskPage in blockProcessWithRiskCtrl.
     */
    var isPWDHome:Boolean = false

    init {
        // Takes the worker from ordinaryPayData if it is already there; later entry points call
        // initPayWorker again in case it was null now.
        initPayWorker()
        mExcuteBlockProcess =  object : IExcuteBlockProcess {
            override fun excuteBlockProcess(riskSubInfo: RiskSubtypeInfo?) {
                // The verified risk subtype is stored under its pay type, creating the map first
                // when missing, so the resumed payment can read it; continuePaycallback runs even
                // when riskSubInfo is null.
                riskSubInfo?.let {
                    if (ordinaryPayData?.paymentCacheBean?.riskCtrlInfo?.riskTypeInfoMap == null) {
                        ordinaryPayData?.paymentCacheBean?.riskCtrlInfo?.riskTypeInfoMap = HashMap<BasicPayTypeEnum, RiskSubtypeInfo>()
                    }
                    ordinaryPayData?.paymentCacheBean?.riskCtrlInfo?.riskTypeInfoMap?.put(riskSubInfo.risk_PayType, riskSubInfo)
                }

                continuePaycallback.invoke()
            }

            // Leaving risk control clears seqId and cancels the payment through PayCardUtil.
            override fun backFromRiskCtrl() {
                ordinaryPayData?.paymentCacheBean?.seqId = ""
                PayCardUtil.cancelPay(ordinaryPayData?.paymentCacheBean, ordinaryPayData?.fragmentActivity)
            }

            override fun degradeToBankCardVerify() {
                super.degradeToBankCardVerify()
                // After the default handling, opens the card half-screen fragment through a new
                // PaySmsDegradeToBankCardInterceptor, posted with a 500 ms delay.
                ThreadUtils.postDelayed(Runnable {
                    val smsDegradeToBankCardInterceptor = PaySmsDegradeToBankCardInterceptor(
                        ordinaryPayData)
                    smsDegradeToBankCardInterceptor.go2CardHalfFragment()
                }, 500)
            }
        }
    }

    override fun onSucceed(response: SubmitPaymentResponse?) {
        LogUtil.d("pay","PaySubmitCallback--onSucceed")
        initPayWorker()
        // With no activity there is no half-screen fragment or toast to show, so success handling
        // runs at once.
        if (ordinaryPayData?.fragmentActivity == null) {
            processSuccess()
        } else {
            // Reads the top half-screen fragment from whichever activity AlertUtils picks, using
            // the same wallet-token check as hideBtnLoading.
            val fragment = getTopHalfScreenFragment(AlertUtils.getCurrentFragmentActivity(this.hasCurrencySelect(), CtripPayInit.currentFragmentActivity, ordinaryPayData?.fragmentActivity)!!.supportFragmentManager)
            // Passed to the hook animation or the toast, so processSuccess is put off until that
            // UI calls it back.
            val callback = CtripDialogHandleEvent {
                processSuccess()
            }
            // The currency-select and card half-screen fragments show a hook icon; any other top
            // fragment goes to the toast decision.
            when (fragment) {
                is PayCurrencySelectFragment -> {
                    showPaySuccessAnim(fragment, callback)
                }
                is PayCardHalfFragment -> {
                    showPaySuccessAnim(fragment, callback)
                }
                else -> {
                    // Third-party payments skip the toast and go straight to processSuccess.
                    if (!OrdinaryPayThirdUtils.isThirdPay(
                            ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0)
                    )
                    {
                        var payDiscountGuideInfo : GuideInfo? = ordinaryPayData?.paymentCacheBean?.payDiscountGuideInfo
                        // A wallet bind-card payment shows the toast on the current page's
                        // activity instead of the pay activity.
                        var activity = if (ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true) {
                            CtripPayInit.currentFragmentActivity
                        } else {
                            ordinaryPayData?.fragmentActivity
                        }
                        // PayBusinessUtil decides from the response head code and the discount
                        // guide's URL and extend; when it says no toast, success is processed at
                        // once.
                        if (!PayBusinessUtil.isSubmitPayShowSuccessPayDialog(response?.head?.code, payDiscountGuideInfo?.discountCrnUrl, payDiscountGuideInfo?.extend))
                        {
                            processSuccess()
                        } else {
                            PayCustomDialogUtil.showPaymentSuccessToast(
                                activity?.supportFragmentManager,
                                PayResourcesUtil.getString(R.string.pay_success_toast_text),
                                callback
                            )
                        }
                    } else {
                        processSuccess()
                    }
                }
            }
        }
    }

    override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
        LogUtil.d("pay", "PaySubmitCallback--onFailed--error=${ordinaryPayData?.paymentCacheBean?.errorCode ?: 0}")
        payFailed()
        initPayWorker()
        // Without a worker nothing can process the failure, so the method returns before
        // dismissing the dialog.
        if (mPayWorker == null) return
        dismissPayProgressDialog()
        isCardPayRequest()
        //此处支付失败后需要将request_id传递，此时交由worker完成
        mPayWorker?.setRequestId(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId)

        // The error code, notify type and rc error type default to 0 when absent; processPayFail()
        // and this callback go along so the worker can run the code switch and call back in.
        mPayWorker?.processSubmitFail(ordinaryPayData,
            ordinaryPayData?.fragmentActivity,
            processPayFail(),
            ordinaryPayData?.paymentCacheBean?.errorCode ?: 0,
            if (error == null) "" else error.exception?.message,
            ordinaryPayData?.paymentCacheBean?.orderSubmitPaymentModel as OrderSubmitPaymentModel?,
            ordinaryPayData?.paymentCacheBean?.notifyOptType?:0,
            ordinaryPayData?.ordinaryPayCardInterceptor?.ordianryPayCardHalfPresenter,
            ordinaryPayData?.paymentCacheBean?.rcErrorType ?: 0,
            this)
    }

    /**
     * True only for a wallet bind card whose token payment status is 8 or 4; this picks the
     * activity in onSucceed and hideBtnLoading.
     */
    private fun hasCurrencySelect(): Boolean {
        return ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true &&
                (ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.status == 8 || ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.status == 4)
    }

    private fun processSuccess() {
        initPayWorker()
        // With no worker, only the dialog is dismissed and no success step runs.
        if (mPayWorker == null) {
            dismissPayProgressDialog()
            return
        }
        isCardPayRequest()
        mPayWorker!!.setRequestId(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId)
        // The worker gets handleAfterPaySuccess as a callback; if it returns true, this method
        // stops and leaves the call to that callback, otherwise handleAfterPaySuccess runs here.
        if (mPayWorker!!.processSubmitSucceed({
                handleAfterPaySuccess()
            },ordinaryPayData)){
            return
        }
        handleAfterPaySuccess()
    }

    /**
     * Idempotent: an existing worker is never replaced.
     */
    fun initPayWorker(){
        if (mPayWorker != null) {
            return
        }
        mPayWorker = ordinaryPayData?.payTransationWorker
    }

    /**
     * Sets payResultMark.mIsCardPayRequest when the selected pay type contains type 2; it never
     * clears the flag.
     */
    private fun isCardPayRequest(){
        if (PaymentType.containPayType(ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 2)) {
            ordinaryPayData?.paymentCacheBean?.payResultMark?.mIsCardPayRequest = true
        }
    }

    /**
     * The third-party check comes first, so a third-party selection never reaches the remittance
     * or doSuccessTask branches.
     */
    fun handleAfterPaySuccess(){
        if (jumpThirdPay()){
            handleThirdPayJump()
            return
        }
        if (PaymentType.containPayType(ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType!!, 536870912)) {
            handleLargeRemittanceJump()
        } else {
            dismissPayProgressDialog()
            PaySubmitUtil.verifySuccessLogCode(ordinaryPayData?.paymentCacheBean?.payUserVerifyInfoModel, ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel)
            // Cleared on this path, whereas error codes 4 and 8 set it to true before they call
            // doSuccessTask.
            ordinaryPayData?.paymentCacheBean?.handledBeforeUnder = false
            doSuccessTask()
        }
    }

    fun jumpThirdPay():Boolean{
        return OrdinaryPayThirdUtils.isThirdPay(
            (ordinaryPayData?.paymentCacheBean?.selectPayInfo))
    }
    /**
     * 跳转到三方支付
     */
    private fun handleThirdPayJump() {
        val currentPayType = ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType?:0
        // With type 8192 no dialog is shown; with type 65536 the dialog is shown and then
        // dismissed again below, before the interpolator starts.
        val isBindCard = PaymentType.containPayType(currentPayType, 8192)
        if (!isBindCard) {
            showPayProgressDialog()
        }
        // The result is reset to -1 and the request marked successful before the third-party app
        // is launched, so the returning result lands on fresh state.
        ordinaryPayData?.paymentCacheBean?.mThirdPayResult = -1
        ordinaryPayData?.paymentCacheBean?.payResultMark?.mIsThirdPayRequestSuccess = true
        mPayWorker?.initInvoked()
        // The request view model is created only when missing, carrying a log-trace model from the
        // cache bean.
        if (ordinaryPayData?.paymentCacheBean?.thirdPayRequestViewModel == null) {
            val paymentCacheBean = ordinaryPayData?.paymentCacheBean
            if (paymentCacheBean != null) {
                paymentCacheBean.thirdPayRequestViewModel = ThirdPayRequestViewModel(LogTraceUtil.getLogTraceViewModel(
                    ordinaryPayData?.paymentCacheBean))
            }
        }
        val containPayType = PaymentType.containPayType(currentPayType, 65536)
        if (isBindCard || containPayType) {
            dismissPayProgressDialog()
        }

        // The worker is passed as the response listener, so the third-party result comes back to
        // it rather than to this callback.
        var  thirdpayInterpolator: ThirdPayInterpolator? =
            OrdinaryPayThirdUtils.getThirdPayInterpolator(mPayWorker as ThirdPayResponseListener?, ordinaryPayData?.paymentCacheBean,
                ordinaryPayData?.fragmentActivity, true)
        thirdpayInterpolator?.goPay()
        //三方支付如果超过15s没有收到回调，则取消dialog
        ThreadUtils.runOnUiThread(Runnable {
            dismissPayProgressDialog()
        }, 15 * 1000.toLong())
    }

    /**
     * 跳转到大额汇款
     */
    private fun handleLargeRemittanceJump() {
        // With no URL nothing happens on this path, and the progress dialog is not dismissed here.
        val url: String? = ordinaryPayData?.paymentCacheBean?.largeRemittancePageUrl
        if (url != null) {
            CTRouter.openUri(ordinaryPayData?.fragmentActivity, url)
        }
    }

    /**
     * Dismisses first so only one dialog is held in mThirdPayProgressDialog at a time; a null
     * activity falls back to ordinaryPayData's.
     */
    fun showPayProgressDialog(fragmentActivity: FragmentActivity? = null){
        dismissPayProgressDialog()
        createPayIconProgressDialog(mProcessText, fragmentActivity)
    }

    /**
     * 创建pay样式的Icon的Dialog
     * @param dialogContent dialog内容
     */
    private fun createPayIconProgressDialog(dialogContent:String, fragmentActivity: FragmentActivity? = null){
        val targetFragmentActivity = fragmentActivity ?: ordinaryPayData?.fragmentActivity
        mThirdPayProgressDialog = PayUtil.showCustomProcess(targetFragmentActivity, "ThirdPayProgressTag",false, dialogContent)
    }

    /**
     * 移除进度框
     */
    private fun dismissPayProgressDialog(){
        // A null ordinaryPayData leaves no custom loading to dismiss here.
        PayCustomDialogUtil.dismissCustomLoading(ordinaryPayData?.fragmentActivity?.supportFragmentManager)
        // Also hides button loading on the currency-select and card half-screen fragments, not
        // just the dialogs.
        hideBtnLoading()
        mThirdPayProgressDialog?.dismissSelf()
    }

    private fun hideBtnLoading() {
        // Picks the activity the same way onSucceed does, so the fragments whose loading is hidden
        // are the ones that may show the hook icon.
        val fragmentActivity = AlertUtils.getCurrentFragmentActivity(
            hasCurrencySelect(), CtripPayInit.currentFragmentActivity, ordinaryPayData?.fragmentActivity)
        val fragmentManager = fragmentActivity?.supportFragmentManager
        if (fragmentManager != null) {
            val currencyWalletFragment = fragmentManager.findFragmentByTag(
                HalfFragmentTag.payCurrencySelectFragment_TAG)
            val payCardHalfFragment = fragmentManager.findFragmentByTag(
                HalfFragmentTag.payCardHalfFragment_TAG)
            hideLoading(currencyWalletFragment)
            hideLoading(payCardHalfFragment)
        }
    }

    /**
     * Null and fragments of other types are ignored.
     */
    private fun hideLoading(fragment: Fragment?) {
        if (fragment is PayBaseHalfScreenFragment) {
            fragment.hidePayLoading()
        }
    }

    /**
     * The callback is registered before the hook icon is shown so the fragment can call it once
     * the icon has played; fragments of other types get neither.
     */
    private fun showPaySuccessAnim(fragment: Fragment, callback: CtripDialogHandleEvent?) {
        if (fragment is PayBaseHalfScreenFragment) {
            fragment.setPaySuccessCallBack(callback)
            fragment.showHookIcon()
        }
    }

    private fun countLogCode(code: String) {
        if (TextUtils.isEmpty(code)) {
            return
        }
        PayLogUtil.logAction(code,
            ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L,
            ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
            ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId)
    }

    fun doSuccessTask() {
        val sActivity: FragmentActivity? = getActivity()
        initPayWorker()
        if (ordinaryPayData?.paymentCacheBean != null) {
            // initSuccessParams may put a discount guide task on top of guideTasks; when any guide
            // task chain exists, SuccessProcess handles success and the worker callbacks below are
            // skipped.
            initSuccessParams()
            if (ordinaryPayData?.paymentCacheBean!!.guideTasks != null) {
                SuccessProcess(null, ordinaryPayData?.paymentCacheBean, mPayWorker).handleSuccess()
                return
            }
        }
        if (mPayWorker != null && ordinaryPayData?.paymentCacheBean != null) {
            val planInfo = ordinaryPayData?.paymentCacheBean!!.selectPayInfo
            // Third-party and digital-currency payments finish through internalPaySuccess; other
            // types finish through onCreditCardSuccess(null).
            if (OrdinaryPayThirdUtils.isThirdPay(planInfo!!.selectPayType) || OrdinaryPayThirdUtils.isDigitalCurrency(planInfo.selectPayType)) {
                mPayWorker!!.internalPaySuccess()
            } else {
                if (mPayWorker == null) return
                mPayWorker!!.onCreditCardSuccess(null)
            }
        }
    }

    /**
     * For a wallet bind card, prefers the current page's activity; if that is null, it sends a
     * closedWalletBindCard event, clears isJumpCRNBindCardPage, falls back to the pay activity and
     * logs a dev trace.
     */
    private fun getActivity(): FragmentActivity? {
        var fragmentActivity: FragmentActivity?
        // wallet 绑卡时优先取当前页面的 activity
        fragmentActivity = if (ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true) {
            CtripPayInit.currentFragmentActivity
        } else {
            ordinaryPayData?.fragmentActivity
        }
        if (fragmentActivity == null && ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true) {
            CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
            ordinaryPayData?.paymentCacheBean?.isJumpCRNBindCardPage = false
            fragmentActivity = ordinaryPayData?.fragmentActivity
            PayLogUtil.logDevTrace(
                "o_pay_bindCard_walletClose",
                PayLogUtil.getTraceExt(ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel)
            )
        }
        return fragmentActivity
    }

    private fun initSuccessParams() {
        // getAndRemove takes the stored guide info out, so it is applied at most once; only
        // guideType 1 is applied, and a null type counts as 0.
        val unionPayGuideInfo: Any? = PayDataStore.getAndRemove(UnionPayInterpolator.GUIDEINFO_KEY)
        if (unionPayGuideInfo is GuideInfo) {
            if ((unionPayGuideInfo.guideType ?: 0) == 1) {
                initPayDiscountGuideInfo(
                    unionPayGuideInfo
                )
            }
        }
    }

    private fun initPayDiscountGuideInfo(unionPayGuideInfo: GuideInfo) {
        // If a guide already exists, its four fields are overwritten and guideTasks is left alone;
        // otherwise the new guide is stored and a DiscountOrSaveCardTask is put in front of the
        // existing chain, so a chain A becomes DiscountOrSaveCardTask then A.
        if (ordinaryPayData?.paymentCacheBean?.payDiscountGuideInfo != null) {
            ordinaryPayData?.paymentCacheBean!!.payDiscountGuideInfo!!.guideType =
                unionPayGuideInfo.guideType
            ordinaryPayData?.paymentCacheBean!!.payDiscountGuideInfo!!.discountCrnUrl =
                unionPayGuideInfo.discountCrnUrl
            ordinaryPayData?.paymentCacheBean!!.payDiscountGuideInfo!!.extend =
                unionPayGuideInfo.extend
            ordinaryPayData?.paymentCacheBean!!.payDiscountGuideInfo!!.payDiscountGuide =
                unionPayGuideInfo.payDiscountGuide
        } else {
            ordinaryPayData?.paymentCacheBean?.payDiscountGuideInfo = unionPayGuideInfo
            val task: AbsTask = DiscountOrSaveCardTask(getActivity(),ordinaryPayData?.paymentCacheBean)
            if (ordinaryPayData?.paymentCacheBean?.guideTasks != null)
                task.setNextTask(ordinaryPayData?.paymentCacheBean!!.guideTasks)
            ordinaryPayData?.paymentCacheBean?.guideTasks = task
        }
    }

    /**
     * Returns true for codes it takes over and false for the others; the worker decides what false
     * leads to.
     */
    private fun processPayFail(): IProcessPayFail {
        return object : IProcessPayFail {
            override fun startPayFailProcssWithErrorCode(errorCode: Int, errorInfo: String?):Boolean {
                when (errorCode) {
                    // Codes 4 and 8 run the success tasks with handledBeforeUnder set to true.
                    4, 8 -> {
                        ordinaryPayData?.paymentCacheBean?.handledBeforeUnder = true
                        doSuccessTask()
                        return true
                    }
                    5, 18, 19 -> {
                        // Reloads the activity when it is a CtripOrdinaryPayActivity but still
                        // returns false.
                        reloadFragment()
                        return false
                    }
                    13 -> {
                        return false
                    }
                    21, 43 -> {
                        // Codes 21 and 43 start 3DS verification, whose callback may run the
                        // success or failure path again.
                        blockProcessWithThreeDS(errorCode)
                        return true
                    }
                    26 -> {
                        // Code 26 finishes the payment as an internal success on the worker.
                        mPayWorker!!.internalPaySuccess()
                        return true
                    }
                    48 -> {
                        // Shows a bank prompt using the error text and the bank code of the
                        // selected credit card.
                        associateWithBank(errorInfo, ordinaryPayData?.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.bankCode ?: "")
                        return true
                    }
                    66 -> {
                        // Uses the activity-based go2RiskPage overload, unlike codes 16 and 17,
                        // which go through blockProcessWithRiskCtrl with the fragment manager and
                        // isPWDHome.
                        go2RiskPage(this@PaySubmitCallback.ordinaryPayData?.fragmentActivity, this@PaySubmitCallback.ordinaryPayData?.paymentCacheBean, mExcuteBlockProcess)
                        return true
                    }
                    68 -> {
                        CommonUtil.showToast(errorInfo)
                        return false
                    }
                    16 -> {
                        // Codes 16 and 17 open the same risk-control page and differ only in the
                        // value they return.
                        blockProcessWithRiskCtrl(mExcuteBlockProcess)
                        return true
                    }
                    17 -> {
                        blockProcessWithRiskCtrl(mExcuteBlockProcess)
                        return false
                    }
                    41 -> {
                        // 人脸核验通过后继续支付
                        getPayFaceVerify().verify {
                            continuePaycallback.invoke()
                        }
                        return true
                    }
                    42 -> {
                        // Code 42 reports a face failure or cancel to the shared verifier.
                        getPayFaceVerify().faceFailedOrCancel(false)
                        return true
                    }
                    62, 63, 64 -> {
                        // Codes 62 to 64 are taken over without any action.
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }
        }
    }

    fun blockProcessWithThreeDS(errorCode:Int){
        // Uses the first entry keyed "jws"; if there is none, the value is null and JSONObject.put
        // leaves the key out.
        var threeDsInfo= ordinaryPayData?.paymentCacheBean?.riskVerifyViewModel?.threedsInfos?.find {
            it?.key =="jws"
        }
        var jsonObject= JSONObject()
        jsonObject.put("jws",threeDsInfo?.value)
        var ext= JSONObject()
        ext.put("tipText",PayResourcesUtil.getString(R.string.pay_threeds_tip))
        // ext is stored as a nested JSON string, not as an object, with the tip text inside it.
        jsonObject.put("ext",ext.toString())
        var threeDsVerifyHandler = ThreeDSVerify(ordinaryPayData?.fragmentActivity,jsonObject.toString(), true, object : ThreeDSVerify.ThreeDSCallback {
            override fun onResult(result: String?) {
                super.onResult(result)
            }

            override fun onSuccess(isRealPay: Boolean) {
                super.onSuccess(isRealPay)
                // A passed 3DS check goes back through processSuccess and the normal worker
                // success path.
                processSuccess()
            }

            override fun onFailed(
                rc: Int,
                errorMessage: String?,
                rcErrorType: Int?,
                notifyOptType: Int?,
                extend: String?,
                jsonExtend: String?
            ) {
                super.onFailed(rc, errorMessage, rcErrorType, notifyOptType, extend, jsonExtend)

                // The failure details are copied into the cache bean first; extend is overwritten
                // only when non-blank, so an earlier extend survives a blank one.
                ordinaryPayData?.paymentCacheBean?.errorCode = rc
                if (!extend.isNullOrBlank())
                    ordinaryPayData?.paymentCacheBean?.payResultModel?.extend = extend
                ordinaryPayData?.paymentCacheBean?.notifyOptType = notifyOptType
                ordinaryPayData?.paymentCacheBean?.rcErrorType = rcErrorType
                ordinaryPayData?.paymentCacheBean?.jsonExtend = jsonExtend

                if (mPayWorker != null) {
                    // The new rc goes back through processPayFail, so a second 21 or 43, for
                    // example, starts 3DS again.
                    mPayWorker!!.processSubmitFail(ordinaryPayData,
                        ordinaryPayData?.fragmentActivity,
                        processPayFail(),
                        rc,
                        errorMessage,
                        ordinaryPayData?.paymentCacheBean?.orderSubmitPaymentModel as OrderSubmitPaymentModel?,
                        notifyOptType ?: 0,
                        ordinaryPayData?.ordinaryPayCardInterceptor?.ordianryPayCardHalfPresenter,
                        rcErrorType ?: 0,
                        this@PaySubmitCallback
                    )
                }
            }
        })
        // The lambda is empty because results arrive through the ThreeDSCallback given above.
        threeDsVerifyHandler.verify {
        }
    }

    /**
     * 指纹支付返回的errorcode异常 会取消指纹支付开关
     */
    private fun responseOnFingerPayFailed(){
        FingerInfoControl.cleanFingerPayInfo(ordinaryPayData?.paymentCacheBean?.payUserVerifyInfoModel)
    }

    /**
     * Does nothing unless the pay activity is a CtripOrdinaryPayActivity.
     */
    fun reloadFragment(){
        (ordinaryPayData?.fragmentActivity as? CtripOrdinaryPayActivity)?.reloadOrdinaryPayActivity()
    }

    fun blockProcessWithRiskCtrl(process: IExcuteBlockProcess) {
        // Without an activity no risk page is opened and process is never called.
        ordinaryPayData?.fragmentActivity?.apply {
            go2RiskPage(supportFragmentManager,ordinaryPayData?.paymentCacheBean, process, isPWDHome)
        }
    }
    /**
     * Overload that uses the callback's own block process, which continues payment or cancels it.
     */
    fun blockProcessWithRiskCtrl(){
        blockProcessWithRiskCtrl(mExcuteBlockProcess)
    }

    private fun associateWithBank(msg: String?, bankCode: String) {
        // When the prompt's action runs, the user goes back to pay-type selection, but only if the
        // self-pay view holder is a SelfPayTypeViewHolder.
        PayCallUtil.showBankPrompt(ordinaryPayData?.fragmentActivity, msg, {
            // 回到支付方式选择页
            (ordinaryPayData?.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
        })
    }

    private fun getPayFaceVerify(): PayFaceVerify {
        if (mPayFaceVerify == null) {
            // Built once from the state present at that moment: the stage real source is passed
            // only when the selected type contains 512 and a stage model exists, and the activity
            // is chosen by hasCurrencyWalletShow.
            mPayFaceVerify = PayFaceVerify(
                ordinaryPayData?.paymentCacheBean?.riskVerifyViewModel,
                AlertUtils.getCurrentFragmentActivity(hasCurrencyWalletShow(), CtripPayInit.currentFragmentActivity, ordinaryPayData?.fragmentActivity),
                ordinaryPayData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                if (PaymentType.containPayType(ordinaryPayData?.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)) {
                    if (ordinaryPayData?.paymentCacheBean?.stageInfoModel != null) ordinaryPayData?.paymentCacheBean?.stageInfoModel?.realSource ?: "" else ""
                } else "",
                ordinaryPayData?.paymentCacheBean?.getStringFromTextList("31003601-FaceVerification-Fail") ?: "",
                LogTraceUtil.getLogTraceViewModel(ordinaryPayData?.paymentCacheBean),
                false,
                false
            )
        }
        return mPayFaceVerify!!
    }
    private fun hasCurrencyWalletShow(): Boolean {
        // A missing flag counts as false.
        return ordinaryPayData?.paymentCacheBean?.isJumpCRNBindCardPage ?: false
    }

    private fun payFailed(){
    }
}
