/*
 * Watches the pay activity's lifecycle to pick up third-party payment results when the user comes
 * back to the app. A resume schedules a delayed check that may ask ThirdBackflowPresenter to query
 * the result, checks the CCB H5 flag, and dismisses a leftover third-party loading dialog once a
 * destroy has been seen. Results from a query and results pushed by the pay worker through
 * onThirdPayResponseReceived both end in handleThirdPayResult, which reports success, offers a
 * pay-way change for large amounts, queries CMB results or passes the code back to the worker.
 */
package ctrip.android.pay.view.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import ctrip.android.pay.business.bankcard.ivew.IPayThirdResultListener
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.base.PayLifecycleObserver
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.presenter.ThirdBackflowPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.third.PayThirdUtil
import ctrip.android.pay.view.IThirdPayStatus
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.handle.PayQueryResultHandle
import ctrip.android.pay.view.interpolator.WeChatLogListener
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.foundation.util.threadUtils.ThreadUtils

class PayThirdOrdinaryLifeObserver(val activity: CtripPayBaseActivity?, val cacheBean: PaymentCacheBean?, private val resultListener: IPayThirdResultListener?) : PayLifecycleObserver, IThirdPayStatus {
    /**
     * Looked up by tag on each access until found; a null result is not kept, so later accesses
     * try again.
     */
    private var fragment: Fragment? = null
        get() {
            if (field == null) {
                field = activity?.supportFragmentManager?.findFragmentByTag("OrdinaryPayFragment")
            }
            return field
        }

    private var mPayQueryResultHandle: PayQueryResultHandle? = null
        get() {
            if (field == null) {
                // Built with whatever fragment exists on first access and kept afterwards, even if
                // that fragment was null then.
                field = PayQueryResultHandle(fragment, cacheBean)
            }
            return field
        }

    private var mPayWorker: PayTransationWorker? = null
        get() {
            if (field == null) {
                field = activity?.ctripPayTransaction?.payWorker
            }
            return field
        }

    // onDestroy之后，下次resume时需要移除第三方loading
    private var shouldDismiss = false
    // 是否第1次切到前台
    private var isFirst = true

    /**
     * Registers for pushed responses; if the activity has no worker yet, nothing is registered
     * here.
     */
    init {
        mPayWorker?.setIThirdPayStatus(this)
    }
    /**
     * Clearing isFirst here means any later resume goes straight to the callback checks instead of
     * only being traced.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        isFirst = false
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // True only when ON_RESUME arrives before any ON_CREATE; that resume is traced and nothing
        // else happens.
        if (isFirst) {
            isFirst = false
            PayLogTraceUtil.logTrace(LogTraceUtil.getLogTraceViewModel(cacheBean),"o_pay_type_onResume")
            return
        }

        handleThirdPayCallback()
        handleCCBCallBack()
        // The flag is cleared only when a fragment manager exists, so the dismissal is retried on
        // a later resume otherwise.
        if (shouldDismiss) {
            if (activity?.supportFragmentManager != null) {
                // 同时removeFragment
                shouldDismiss = false
                removeThirdLoading()
            }
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        shouldDismiss = true
    }

    private fun removeThirdLoading() {
        val fragmentList: List<Fragment>? = activity?.supportFragmentManager?.fragments
        if (fragmentList == null) return

        for (fragment in fragmentList) {
            // Only DialogFragments tagged "ThirdPayProgressTag" are dismissed; every other
            // fragment is left alone.
            if (fragment.tag != null && fragment.tag == "ThirdPayProgressTag" && fragment is DialogFragment) {
                fragment.dismiss()
            }
        }
    }

    /**
     * Created on first use, so it binds to the fragment found at that moment.
     */
    private val tbPresenter: ThirdBackflowPresenter? by lazy {
        ThirdBackflowPresenter(fragment, cacheBean)
    }

    private fun handleThirdPayCallback() {
        WeChatLogListener.successCallBack()
        // The checks run on the UI thread 500 ms after the resume.
        ThreadUtils.runOnUiThread(Runnable {
            // Non-Alipay case: queries when the app returned from a third-party pay with no
            // response received and the stored result is not 0 (null also counts as not 0), e.g. a
            // WeChat return with result 2.
            if (!OrdinaryPayThirdUtils.isContainsAliPay(cacheBean?.selectPayInfo?.selectPayType ?: 0) && PayThirdUtil.getIS_FROM_THIRD_PAY() && !PayThirdUtil.getHAS_THIRD_PAY_RESP() && cacheBean?.mThirdPayResult != 0) {
                queryPaymentResult()
            }
            PayUtil.traceThirdPayCancelLog(cacheBean)
            // Alipay polls only for A/B group "B" and a stored result of 4.
            if (OrdinaryPayThirdUtils.isContainsAliPay(cacheBean?.selectPayInfo?.selectPayType ?: 0) && "B" == cacheBean?.abTestInfo?.requirePolling && cacheBean?.mThirdPayResult == 4) {
                queryPaymentResult()
            }
        }, 500)
    }

    private fun queryPaymentResult() {
        // The callback is set before the query so its result code is traced and routed into
        // handleThirdPayResult.
        tbPresenter?.setBuCallback(object: ThirdBackflowPresenter.BuCallback {
            override fun call(resultCode: Int) {
                val viewModel = LogTraceUtil.getLogTraceViewModel(cacheBean)
                if (viewModel != null)
                    PayLogTraceUtil.logTrace(viewModel, "o_pay_third_query_pay_result", "", "resultCode:$resultCode")
                handleThirdPayResult(resultCode)
            }
        })
        val isAli = OrdinaryPayThirdUtils.isContainsAliPay(cacheBean?.selectPayInfo?.selectPayType ?: 0)
        tbPresenter?.queryPayResult(isAli)
    }

    private fun handleCCBCallBack() {
        // mShouldCheck is a static flag on the activity class; it is reset before querying so one
        // flag set yields one CCB query.
        if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 8192) && activity != null && CtripPayBaseActivity.mShouldCheck) {
            CtripPayBaseActivity.mShouldCheck = false
            mPayQueryResultHandle?.sendQueryCCBH5PayResult()
        }
    }

    /**
     * 处理第三方支付回调
     * @param operationCode 成功返回0
     */
    private fun handleThirdPayResult(operationCode: Int) {
        // Success goes only to the listener; the worker is not called.
        if (operationCode == 0) {
            resultListener?.doPaySucces()
            return
        } else {
            // A user cancel resets the flag, runs the large-amount check with isWeChat taken from
            // type bit 8, then still falls through to sendThirdCallback.
            if (mPayWorker?.isUserCancel == true) {
                mPayWorker?.isUserCancel = false
                handleThirdLargePayment(PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 8))
            }else{
                // 招行支付时查询支付结果
                if (4 == operationCode || 2 == operationCode) {
                    // For codes 2 or 4 with type bit 524288, the CMB query replaces the worker
                    // callback.
                    if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 524288)) {
                        mPayQueryResultHandle?.sendQueryCMBPayResult()
                        return
                    }
                }
            }
        }
        mPayWorker?.sendThirdCallback(operationCode)
    }

    //超大额支付方式处理
    private fun handleThirdLargePayment(isWeChat: Boolean) {
        if (cacheBean?.selectThirdPayViewModel?.brandId == "WechatScanCode" || cacheBean?.selectThirdPayViewModel?.brandId == "OGP_WechatScanCode" || cacheBean?.selectThirdPayViewModel?.brandId == "EB_MobileAlipay" || cacheBean?.selectThirdPayViewModel?.brandId == "OGP_Alipay") {
            // Alerts only above 1000000 still to pay, with more than one pay way and the order not
            // on the restrict white list.
            if ((cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L) > 1000000L && isMultiPayWay() && !PayUtil.isPayRestrictWhite(cacheBean)) {//超过1000000时弹窗
                var message = ""
                // The message stays empty if the text is missing; otherwise "{0}" becomes the
                // wallet name.
                if (!cacheBean?.getStringFromTextList("31000101-50").isNullOrEmpty()) {
                    cacheBean?.getStringFromTextList("31000101-50")?.let {
                        message = it.replace("{0}", if (isWeChat) "微信" else "支付宝", false)
                    }
                }
                // The first button logs the overrun and asks the listener to change pay way; the
                // second does nothing.
                AlertUtils.showExcute(activity as FragmentActivity?, "", message, "更换支付方式", "取消", "ThirdLargePaymentAlert", false, false, {
                    PayLogUtil.logAction(if (isWeChat) "c_pay_wechat_overrun" else "c_pay_alipay_overrun",
                            cacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0L,
                            cacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                            "${cacheBean?.busType}")
                    resultListener?.changePayWay()
                }, null)
            }
        }
    }

    private fun isMultiPayWay(): Boolean {
        // Counts bit 512 and bit 2 of supportPayType as one each plus the third-party models, e.g.
        // 514 with one model gives 3 (true), only bit 2 and no models gives 1 (false).
        val num = (if (cacheBean?.supportPayType?.and(512) == 512) 1 else 0) + (if (cacheBean?.supportPayType?.and(2) == 2) 1 else 0) + (cacheBean?.thirdPayViewModels?.size ?: 0)
        return num > 1
    }

    override fun onThirdPayResponseReceived(operationCode: Int) {
        // Stored first so the delayed resume check sees a response was received.
        cacheBean?.mThirdPayResult = operationCode
        removeThirdLoading()
        handleThirdPayResult(operationCode)
    }
}
