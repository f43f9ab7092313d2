/*
 * Runs a fast-pay payment by opening a CRN cashier page and passing its result back. checkArgs
 * checks the order string through PayTask and, if it passes, builds a FastPaymentBusinessModel
 * holding a FastPayCacheBean. doOperate then reads the payToken from that bean and builds the
 * cashier URL tagged with a per-launch seqID. It hands that URL to TripPayTask.middlePay. After a
 * page opens, getCRNFastPayCallbackV2 subscribes to the sendNativePayCallback event and forwards
 * the payload to the caller's IPayCallback on the UI thread, using the seqID to tell this launch's
 * result from others.
 */
package ctrip.android.pay.fastpay.sdk

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.business.core.PayProcess
import ctrip.android.pay.business.initpay.IPayTask
import ctrip.android.pay.business.initpay.PayTask
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.openapi.TripPayTask
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.business.utils.PayMobileConfig
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.payFullLinkLogTrace
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.util.CtripURLUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

/**
 * 后付支付任务：跳转后付收银台并接收RN回调
 */
class CtripFastPayTransactionV2(private val payOrderInfo: String?, internal val fastPayCallback: IPayCallback?) : IPayTask {

    /**
     * This stays null until checkArgs succeeds. doOperate reads it only through safe calls, so a
     * skipped or failed check gives a null payToken instead of an exception here.
     */
    private var mPaymentBusinessModel : FastPaymentBusinessModel? = null

    companion object {
        const val FAST_PAY_MODEL_KEY = "FAST_PAY_MODEL_KEY"
        /**
         * The same event name is used to register, to unregister and to filter incoming events.
         */
        const val CRN_FAST_PAY_EVENT = "sendNativePayCallback"
    }

    override fun checkArgs(): Boolean {
        val payTask = PayTask()
        // Only a true result builds the model. The Boolean is returned to the caller unchanged.
        val checkArgs = payTask.checkArgs(payOrderInfo)
        if (checkArgs) {
            initData(payTask)

        }
        return checkArgs
    }

    private fun initData(payTask: PayTask) {
        // A new model is made on each call, so a repeated checkArgs replaces the earlier cache
        // bean.
        mPaymentBusinessModel = FastPaymentBusinessModel().apply {
            iPayCallback = fastPayCallback
            operateCode = 11003
        }

        //初始化FastPayCacheBean
        val fastPayCacheBean = FastPayCacheBean()
        payTask.initCacheBean(fastPayCacheBean)
        fastPayCacheBean.isUnified = true
        // The `!!` cannot fail, because the model was assigned just above on this same path.
        mPaymentBusinessModel!!.fastPayCacheBean = fastPayCacheBean
    }

    override fun doOperate(activity: Activity?) {
        mPaymentBusinessModel?.startTime = System.currentTimeMillis()
        // The map from getTraceExt is copied into a new HashMap before test_code and payType are
        // added, so the original map is left untouched.
        payFullLinkLogTrace("o_pay_start_forward_payment", "后付转发层开始支持",
                HashMap(PayLogUtil.getTraceExt(mPaymentBusinessModel?.fastPayCacheBean?.orderInfoModel?.payOrderCommModel)).apply {
                    put("test_code", PayMobileConfig.getParallelModeTextCode)
                    put("payType", "fastPay")
                }, 6)

        //执行内核，跳转后付收银台
        ViewUtil.run {
            // This is null when checkArgs was skipped or failed, or when the order carried no
            // token.
            val payToken = mPaymentBusinessModel?.fastPayCacheBean?.orderInfoModel?.payOrderCommModel?.payToken
            val url = checkString(payToken)
            // Besides the configured fastPayLink, checkString is given a built-in CRN route for
            // the fastPay page as a second argument.
            val sourceLink = checkString(PayMobileConfig.fastPayLink,
                    "/rn_payment_middle_plat/_crn_config?CRNModuleName=rn_payment_middle_plat&CRNType=1&initialPage=fastPay&isHideNavBar=YES&isTransparentBg=YES&isTransparentBgWithNav=YES")
            // Example: for sourceLink S and token T, the result is S with payToken=T appended and
            // then jumpType=2 appended; seqID is added next.
            val fastPayLinkUrl = PayCheckUtil.urlAppendParam(
                    PayCheckUtil.urlAppendParam(sourceLink, "payToken=$url"),
                    "jumpType=2")

            //用于通知后付结果，并关闭对应的收银台   rn_payment_middle_plat  重定向参数
            val seqID = "${System.currentTimeMillis()}"
            // seqID is the launch time in milliseconds as text, e.g. "12345". The same value goes
            // into the URL and is captured by both lambdas and the listener, so a result can be
            // matched to this launch.
            val fastPayResultLinkUrl = PayCheckUtil.urlAppendParam(fastPayLinkUrl, "seqID=$seqID")
            // Two open handlers are passed, and middlePay decides which one runs. Both turn the
            // scheme into a pay link, open it, and subscribe for the result only if the open
            // succeeded.
            TripPayTask().middlePay(activity,
                    fastPayResultLinkUrl,
                    { scheme: String?, mContext: Context? ->
                        val payLink = buildPayLink(checkString(scheme), seqID)
                        payFullLinkLog("o_pay_native_open_crn", "Native后付开始加载RN", hashMapOf("url" to payLink), 6)
                        val config = CtripPayInit.getCtripPayConfig()
                        val bindCardSubmitResult = config?.openUri(mContext, payLink)
                        // The value is compared with true because a null pay config gives null,
                        // which counts as a failure. On failure only a P1 warning is logged and no
                        // listener is registered.
                        if (bindCardSubmitResult == true) {
                            getCRNFastPayCallbackV2(payLink, seqID)
                        } else {
                            PayLogUtil.logDevTraceWithWarn("o_pay_open_middlePay_fail", "中台支付scheme跳转失败", "P1")
                        }
                    }, { scheme:String?,instanceKey:String?,mContext:Context? ->
                val payLink = buildPayLink(checkString(scheme), seqID, instanceKey)
                payFullLinkLog("o_pay_native_open_crn", "Native后付开始加载RN_V2", hashMapOf("url" to payLink), 6)
                // This variant passes instanceKey to PayProcess.openUri, and buildPayLink has
                // already added it as preLoadKey.
                val isSuc = PayProcess.openUri(mContext, payLink, instanceKey)
                if (!isSuc) {
                    PayLogUtil.logDevTraceWithWarn("o_pay_open_middlePay_fail", "中台支付scheme跳转失败V2", "P1")
                } else {
                    getCRNFastPayCallbackV2(payLink, seqID)
                }
            })
        }
    }

    /**
     * 构建支付的跳转连接
     */
    private fun buildPayLink(mLink: String, seqID: String, instanceKey:String? = null): String {
        // fromNative=1 is always appended, while the other parameters below are added only when
        // absent.
        var payLink = PayCheckUtil.urlAppendParam(mLink, "fromNative=1")
        // contains is a plain substring test. For a scheme such as "a?seqID=9" the launch seqID is
        // not appended, so the scheme's own value stays in the link.
        if (!payLink.contains("seqID=")) {
            payLink = PayCheckUtil.urlAppendParam(payLink, "seqID=" + seqID)
        }
        // preLoadKey is added only for a non-empty instanceKey, so the two-argument handler, which
        // passes no key, never adds it.
        if (!payLink.contains("preLoadKey=") && !TextUtils.isEmpty(instanceKey)) {
            payLink = PayCheckUtil.urlAppendParam(payLink, "preLoadKey=$instanceKey")
        }
        if (!payLink.contains("pageTraceId=")) {
            // The page trace id is read when the link is built.
            payLink = PayCheckUtil.urlAppendParam(payLink, "pageTraceId=" + PayHttpServerHelper.getPageTraceId())
        }

        return payLink
    }

    /**
     * 注册RN后付结果回调，在UI线程处理结果
     */
    private fun getCRNFastPayCallbackV2(payLink: String, oldSeqID: String) {
        // This transaction is the owner of the subscription, so the unregister calls below remove
        // this subscription by owner and event name.
        CtripEventCenter.getInstance().register(this, CRN_FAST_PAY_EVENT, object : CtripEventCenter.OnInvokeResponseCallback {
            override fun invokeResponseCallback(s: String?, jsonObject: JSONObject?) {
                // All handling, including the caller's onCallback, runs on the UI thread whatever
                // thread raised the event.
                ThreadUtils.runOnUiThread(Runnable {
                    if (CRN_FAST_PAY_EVENT == s) {
                        // A null payload becomes "", and that empty string is what the callback
                        // receives.
                        val data = jsonObject?.toString() ?: ""
                        payFullLinkLog("o_pay_receive_crn_callback", "Native接收RN的回调", hashMapOf("data" to data), 6)
                        // Strict seqID matching applies only to a CRN URL with the new callback
                        // model switched on. Otherwise the first event with this name is
                        // delivered.
                        if (CtripURLUtil.isCRNURL(payLink) && PayMobileConfig.isUseNewCallbackModel) {
                            payFullLinkLog("o_pay_formNative_recevice_notice", "兼容层收到RN通知", hashMapOf("data" to data))
                            // A payload without seqID gives "", which takes the empty-seqID
                            // branch.
                            val seqID = jsonObject?.optString("seqID", "") ?: ""
                            if (TextUtils.isEmpty(seqID)) {
                                PayLogUtil.logDevTraceWithWarn("o_pay_formNative_result_seqID_empty", "seqID为空", "P2", hashMapOf("data" to data))
                            } else if (seqID == oldSeqID) {
                                // A null callback is only logged, and the listener stays
                                // registered.
                                if (fastPayCallback != null) {
                                    payFullLinkLog("o_pay_callback_result", "native后付接收RN回调", hashMapOf("data" to data), 6)
                                    // Unsubscribing before onCallback means later events for this
                                    // launch reach nothing.
                                    CtripEventCenter.getInstance().unregister(this@CtripFastPayTransactionV2, CRN_FAST_PAY_EVENT)
                                    fastPayCallback.onCallback(data)
                                    PayAppSceneUtil.clearData()
                                } else {
                                    PayLogUtil.logDevTraceWithWarn("o_pay_formNative_result_CB_empty", "回调cb为空", "P2", hashMapOf("data" to data))
                                }
                            } else {
                                // An event with another launch's seqID is logged and ignored, and
                                // the listener stays registered to wait for its own seqID.
                                PayLogUtil.logDevTraceWithWarn("o_pay_formNative_result_more_cb", "seqID不一致，可能存在多个收银台", "P2", hashMapOf("data" to data, "oldSeqID" to oldSeqID))
                            }
                        } else {
                            // This is the legacy path, which has no seqID check, so whichever
                            // event arrives first is forwarded and ends the subscription.
                            payFullLinkLog("o_pay_callback_result", "native后付接收RN回调", hashMapOf("data" to data), 6)
                            CtripEventCenter.getInstance().unregister(this@CtripFastPayTransactionV2, CRN_FAST_PAY_EVENT)
                            fastPayCallback?.onCallback(data)
                            PayAppSceneUtil.clearData()
                        }
                        // This runs for every sendNativePayCallback event, in every branch, using
                        // this launch's seqID rather than the received one.
                        PayCommonUtil.checkCRNPageClose(oldSeqID)
                    }
                })

            }
        })
    }
}
