/*
 * Runs an ordinary payment by handing the order to a React Native cashier and waiting for its
 * reply. `checkArgs` validates the order string with a `PayTask` and builds a `PaymentCacheBean`
 * from it; the secondary constructor supplies a ready bean instead. `doOperate` picks the cashier
 * URL from that bean, tags it with a millisecond `seqID`, and opens it through
 * `TripPayTask.middlePay`. Once a page opens, `registerEventV2` listens for
 * `sendNativePayCallback`, stores the back URLs in `H5OrdinaryPayUrl`, and passes the raw result
 * string to `onPayCallback`.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.app.Activity
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.core.PayProcess
import ctrip.android.pay.business.initpay.IPayTask
import ctrip.android.pay.business.initpay.PayTask
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.openapi.TripPayTask
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.business.utils.PayMobileConfig
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.payFullLinkLogTrace
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.foundation.util.CtripURLUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import org.json.JSONObject

class CtripOrdinaryPayTransaction2(
    private val mPayOrder: String?,
    internal val onPayCallback: IPayCallback
) : IPayTask {

    /**
     * Null until `initData` or the secondary constructor sets it; `doOperate`'s network-failure
     * branch dereferences it with `!!`.
     */
    protected var mCacheBean: PaymentCacheBean? = null
    /**
     * Read from the order's `isClosePay` key, which defaults to false, or taken from the secondary
     * constructor.
     */
    var isClosePay = false
    /**
     * Stamped with the wall-clock time when `doOperate` starts.
     */
    private var startTime: Long = 0

    /**
     * The CRN cashier for an order whose cache bean the native cashier has already built.
     */
    constructor(cacheBean: PaymentCacheBean, isClosePay: Boolean, onPayCallback: IPayCallback) : this(null, onPayCallback) {
        mCacheBean = cacheBean
        this.isClosePay = isClosePay
    }

    override fun checkArgs(): Boolean {

        // step1 参数校验
        val payTask = PayTask()
        // `initData` runs only when the check passes, so a failed check leaves `mCacheBean`
        // unchanged.
        val checkArgs = payTask.checkArgs(mPayOrder)
        if (checkArgs) initData(payTask)

        return checkArgs
    }

    private fun initData(payTask: PayTask) {
        // Defaults to 1 when the key is absent; the `!!` relies on a successful `checkArgs` having
        // parsed `payOrderJson`.
        val caller = payTask.payOrderJson!!.optInt("caller", 1)
        PayUbtLogUtil.payLogTraceSource(caller, payTask.orderId, payTask.requestId, payTask.merchantId)

        // `initCacheBean` fills the bean first, so the `caller` set here overrides any value it
        // wrote.
        mCacheBean = PaymentCacheBean().also {
            payTask.initCacheBean(it)
            it.caller = caller
        }

        isClosePay = payTask.payOrderJson!!.optBoolean("isClosePay", false)

        mCacheBean!!.also {
            it.schemeModel = payTask.schemeModel
            if (!it.schemeModel) {
                // Inverse of `isH5Callback`: an order sending `true` gets `isNeedCheckUrl =
                // false`. This and the app-source reset apply only to non-scheme orders.
                it.isNeedCheckUrl = !payTask.payOrderJson!!.optBoolean("isH5Callback", false)
                CtripPayInit.setAppSource(null)
            }
        }

        // 优先判断传入的参数是否包含了 `isNonMemberLogin` key，有就直接赋值给到 PayOrderCommModel。
        if (payTask.payOrderJson!!.has("isNonMemberLogin")) {
            // A present key wins even when its value is false. Through the safe calls, nothing is
            // written when `orderInfoModel` or `payOrderCommModel` is null.
            mCacheBean!!.orderInfoModel?.payOrderCommModel?.isNonMemberLogin = payTask.payOrderJson!!.optBoolean("isNonMemberLogin")
        } else {
            // 如果没有传入值，则默认看看 PayCommonUtil 当中时候标记成非会员登录状态。
            mCacheBean!!.orderInfoModel?.payOrderCommModel?.isNonMemberLogin = PayCommonUtil.isNonMemberLogin()
        }
        // `uidToken` and `payLinkV2` decide which URL `doOperate` builds.
        mCacheBean?.uidToken = payTask.uidToken
        mCacheBean?.payLinkV2 = payTask.payLink
    }

    /**
     * The handler is keyed by this instance and the method name, and runs on the UI thread.
     * `oldSeqID` is the value `doOperate` put in the URL, and `payLink` decides whether seqID
     * matching applies.
     */
    private fun registerEventV2(payLink: String?, oldSeqID: String?) {
        CtripEventCenter.getInstance().register(this, "sendNativePayCallback", object : CtripEventCenter.OnInvokeResponseCallback {
            override fun invokeResponseCallback(methodName: String?, jsonObject: JSONObject?) {
                ThreadUtils.runOnUiThread {
                    if ("sendNativePayCallback" == methodName) {
                        val data = jsonObject?.toString() ?: ""
                        payFullLinkLog("o_pay_receive_crn_callback", "Native接收RN的回调", hashMapOf("data" to data), 6)
                        val result = jsonObject!!.optString("result")
                        if (!TextUtils.isEmpty(result)) {
                            // The result string is parsed with fastjson into a map; `seqID`,
                            // `sback`, `eback`, `fromUrl` and `rback` are read from it.
                            with(JSON.parseObject(result, HashMap::class.java)) {
                                // Strict matching applies only to CRN URLs with the new callback
                                // model enabled. Otherwise the first non-empty result is accepted
                                // without checking `seqID`.
                                if (CtripURLUtil.isCRNURL(payLink) && PayMobileConfig.isUseNewCallbackModel) {
                                    payFullLinkLog("o_pay_formNative_recevice_notice", "兼容层收到RN通知", hashMapOf("data" to data))
                                    val receivedSeqID = this["seqID"] as String? ?: ""
                                    // An empty `seqID` is logged and ignored, and the listener
                                    // stays registered for a later event.
                                    if (TextUtils.isEmpty(receivedSeqID)) {
                                        PayLogUtil.logDevTraceWithWarn("o_pay_formNative_result_seqID_empty", "seqID为空", "P2", hashMapOf("data" to data))
                                    } else {
                                        // Only the cashier opened by this transaction's
                                        // `doOperate` can complete it. For example, a reply
                                        // carrying `seqID` 200 while 100 was sent is logged as a
                                        // second cashier and skipped.
                                        if (oldSeqID == receivedSeqID) {
                                            if (onPayCallback != null) {
                                                payFullLinkLog("o_pay_callback_result", "Native接收RN的回调")
                                                // Unregistering before the callback stops a repeated
                                                // event from delivering the result twice.
                                                CtripEventCenter.getInstance().unregister(this@CtripOrdinaryPayTransaction2, "sendNativePayCallback")
                                                // Missing keys become empty strings. `finish` marks
                                                // the H5 URL state as ready for its reader.
                                                H5OrdinaryPayUrl.sback = this["sback"] as String? ?: ""
                                                H5OrdinaryPayUrl.eback = this["eback"] as String? ?: ""
                                                H5OrdinaryPayUrl.from = this["fromUrl"] as String? ?: ""
                                                H5OrdinaryPayUrl.rback = this["rback"] as String? ?: ""
                                                H5OrdinaryPayUrl.finish = true
                                                onPayCallback.onCallback(result)
                                                PayAppSceneUtil.clearData()
                                            } else {
                                                PayLogUtil.logDevTraceWithWarn("o_pay_formNative_result_CB_empty", "回调cb为空", "P2", hashMapOf("data" to data))
                                            }
                                        } else {
                                            PayLogUtil.logDevTraceWithWarn("o_pay_formNative_result_more_cb", "seqID不一致，可能存在多个收银台", "P2", hashMapOf("data" to data, "oldSeqID" to oldSeqID))
                                        }
                                    }
                                } else {
                                    // Same completion steps as the matched branch, without any
                                    // `seqID` check.
                                    payFullLinkLog("o_pay_callback_result", "Native接收RN的回调")
                                    CtripEventCenter.getInstance().unregister(this@CtripOrdinaryPayTransaction2, "sendNativePayCallback")
                                    H5OrdinaryPayUrl.sback = this["sback"] as String? ?: ""
                                    H5OrdinaryPayUrl.eback = this["eback"] as String? ?: ""
                                    H5OrdinaryPayUrl.from = this["fromUrl"] as String? ?: ""
                                    H5OrdinaryPayUrl.rback = this["rback"] as String? ?: ""
                                    H5OrdinaryPayUrl.finish = true
                                    onPayCallback.onCallback(result)
                                    PayAppSceneUtil.clearData()
                                }
                            }
                        }

                        // Runs for every `sendNativePayCallback` event, including empty results
                        // and rejected `seqID`s.
                        PayCommonUtil.checkCRNPageClose(oldSeqID)
                    }
                }
            }
        })
    }

    override fun doOperate(activity: Activity?) {
        startTime = System.currentTimeMillis()
        // The trace extras copy the order's trace fields and add the parallel-mode test code with
        // `payType` set to `payment`.
        payFullLinkLogTrace("o_pay_start_forward_payment", "转发层开始支付", HashMap(PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)).also {
            it["test_code"] = PayMobileConfig.getParallelModeTextCode
            it["payType"] = "payment"
        }, 6)

        val tradeNo = ViewUtil.checkString(mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken)
        // A stored `payLinkV2` is used as is. Otherwise the configured pre-pay link, or the
        // built-in CRN path, gets `tradeNo`, `jumpType=2` and, if present, `uidToken`. For
        // example, token `T1` with no uidToken appends `tradeNo=T1` and then `jumpType=2`.
        val middlePayUrl = if (mCacheBean?.payLinkV2.isNullOrEmpty()) {
            val currentPayLink = ViewUtil.checkString(
                PayMobileConfig.prePayLink,
                "/rn_payment_middle_plat/_crn_config?CRNModuleName=rn_payment_middle_plat&CRNType=1&initialPage=payment"
            )
            PayCheckUtil.urlAppendParam(PayCheckUtil.urlAppendParam(currentPayLink, "tradeNo=${tradeNo}"), "jumpType=2")
                .let {
                    if (!mCacheBean?.uidToken.isNullOrEmpty()) {
                        PayCheckUtil.urlAppendParam(it, "uidToken=${mCacheBean?.uidToken}")
                    } else {
                        it
                    }
                }
        } else {
            ViewUtil.checkString(mCacheBean?.payLinkV2)
        }
        // One value is shared by the URL, `buildPayLink` and the listener, so the reply can be
        // matched to this call.
        val seqID = System.currentTimeMillis().toString()
        val finalUrl = PayCheckUtil.urlAppendParam(middlePayUrl, "seqID=${seqID}")
        // Each of the two open paths registers the listener only after its `openUri` returns true;
        // a failed open is logged and no callback is delivered. The third lambda handles a network
        // failure.
        TripPayTask().middlePay(activity, finalUrl, { linkUrl, mActivity ->
            val rnUrl = buildPayLink(ViewUtil.checkString(linkUrl), seqID)
            payFullLinkLog("o_pay_native_open_crn", "Native开始加载RN", hashMapOf("url" to rnUrl), 6)
            if (CtripPayInit.getCtripPayConfig()?.openUri(mActivity, rnUrl) == true) {
                registerEventV2(rnUrl, seqID)
            } else {
                PayLogUtil.logDevTraceWithWarn("o_pay_open_middlePay_fail", "中台支付scheme跳转失败", "P1")
            }
        }, { mLink, instanceKey, mContext ->
            val rnUrlV2 = buildPayLink(ViewUtil.checkString(mLink), seqID, instanceKey)
            payFullLinkLog("o_pay_native_open_crn", "Native开始加载RN_V2", hashMapOf("url" to rnUrlV2), 6)
            if (!PayProcess.openUri(mContext, rnUrlV2, instanceKey)) {
                PayLogUtil.logDevTraceWithWarn("o_pay_open_middlePay_fail", "中台支付scheme跳转失败V2", "P1")
            } else {
                registerEventV2(rnUrlV2, seqID)
            }
        }, {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_request_network_error))
            // Reports failure through `payResultModel` with code -2.
            onPayCallback.onCallback(mCacheBean!!.payResultModel.getJsonObject(-2).toString())
        })
    }

    /**
     * 拼接payLink url，用于加载前端rn
     */
    private fun buildPayLink(payLink: String?, seqID: String?, instanceKey: String? = null): String {
        // `fromNative=1` is always appended. `seqID`, `preLoadKey` and `pageTraceId` are added
        // only when the link lacks them, so any value already in the link is kept.
        var mulPayLink = payLink
        mulPayLink = PayCheckUtil.urlAppendParam(mulPayLink, "fromNative=1")
        if (!mulPayLink.contains("seqID=")) {
            mulPayLink = PayCheckUtil.urlAppendParam(mulPayLink, "seqID=$seqID")
        }
        // 带上预加载实例的 key
        if (!mulPayLink.contains("preLoadKey=") && !TextUtils.isEmpty(instanceKey)) {
            mulPayLink = PayCheckUtil.urlAppendParam(mulPayLink, "preLoadKey=$instanceKey")
        }
        if (!mulPayLink.contains("pageTraceId=")) {
            // Uses the current page trace id from `PayHttpServerHelper` at the moment the link is
            // built.
            mulPayLink = PayCheckUtil.urlAppendParam(mulPayLink, "pageTraceId=" + PayHttpServerHelper.getPageTraceId())
        }
        return mulPayLink
    }
}
