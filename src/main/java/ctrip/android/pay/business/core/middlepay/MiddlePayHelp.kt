/*
 * Routes a pay URL. Plain H5 links go straight to block. CRN links may be rewritten to the
 * componentized channel and are then dispatched by initialPage, accessibility mode and jumpType.
 * In parallel mode (jumpType "2") the transparent entry activity preloads the CRN bundle, opens
 * the configured page or its fallback, and sends the 102 request at the same time. The result is
 * broadcast to RN, and the activity closes on RN's matching dismiss event or after a timeout.
 * Per-payToken state is kept in CTStorage under "rn_payment_middle_plat": it is cleared before
 * parallel mode, then holds the 102 cost and any failure marker.
 */
package ctrip.android.pay.business.core.middlepay

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Base64

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.bus.Bus
import ctrip.android.pay.business.R
import ctrip.android.pay.business.http.service.Pay102ServiceHttp
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.business.utils.PayMobileConfig
import ctrip.android.pay.foundation.controller.IExecuteController
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.foundation.util.CtripURLUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

import org.json.JSONObject

/**
 * Name of the event RN posts to close the native loading page; it is the same string as the
 * literal used when registering for and unregistering from that event.
 */
private const val DISMISS_LOADING_ACTION = "finance-pay-nativeDismissLoading"

/**
 * The instance itself is the subscriber key in CtripEventCenter, so the dismiss-loading
 * registration can only be removed through the same instance.
 */
class MiddlePayHelp {

    /**
     *
     * @param context Context?
     * @param url String?
     * @param isForward Boolean
     * @param block (url, context) -> Unit  直接打开url
     * @param preLoad (url, adapterData, context) -> Unit
     * 并行模式下预加载完成后回调，使用时候需要注意线程
     */
    fun startMiddlePay(
        context: Context?,
        url: String?,
        isForward: Boolean = false,
        block: (url: String, context: Context) -> Unit,
        preLoad: (url: String, adapterData: String, context: Context) -> Unit,
        onFail: () -> Unit = { }
    ): Boolean {
        // nUrl differs from url only for a non-forward online H5 link, which gains fromNative=2.
        var nUrl = url.orEmpty()
        // Returns false without calling block, preLoad or onFail.
        if (context == null || url.isNullOrEmpty()) {
            PayLogUtil.logDevTraceWithWarn(
                "o_pay_dopay_param_null", "middlePay必传参数为空", "P1",
                hashMapOf(Pair("context", context), Pair("url", url))
            )
            return false
        }
        if (!CtripURLUtil.isCRNURL(url)) {
            //纯H5
            if (CtripURLUtil.isOnlineHTTPURL(url)) {
                if (!isForward) {
                    nUrl = PayCheckUtil.urlAppendParam(url, "fromNative=2")
                }
            }
            PayLogUtil.logDevTrace("o_pay_doPay_url_not_crn", getLogMap(null, nUrl))
            block(nUrl, context)
            return true
        }
        val uri = Uri.parse(url)
        val valueMap: HashMap<String, String> = CtripURLUtil.getValueMap(uri)
        // Here valueMap only feeds logging and the payLink entry. callMiddlePay re-parses the link
        // it receives.
        valueMap["isForward"] = isForward.toString()
        //tradeNo为空时取payToken
        val tradeNo = valueMap["tradeNo"] ?: ""
        // A non-empty tradeNo wins. With tradeNo=T1&payToken=P1 the token is T1; with only
        // payToken=P1 it is P1; with neither it is "".
        val payToken = if (!TextUtils.isEmpty(tradeNo)) {
            tradeNo
        } else {
            valueMap["payToken"] ?: ""
        }
        val initialPage = valueMap["initialPage"]
        val payLink = if (isOpenComponent(payToken, initialPage)) {
            PayLogUtil.logDevTrace("o_pay_native_crn_info", hashMapOf(
                    "payToken" to payToken,
                    "desc" to "走组件化的新频道",
                    "initialPage" to initialPage
            ))
            // Every case-sensitive occurrence of the channel name rn_payment_middle_plat becomes
            // rn_pay_cashier. The rest of the URL, query included, is kept.
            ViewUtil.checkString(value = url).replace("rn_payment_middle_plat", "rn_pay_cashier", false)
        } else {
            ViewUtil.checkString(value = url)
        }
        valueMap["payLink"] = payLink
        payFullLinkLog(traceName = "o_pay_call_middlePay", desc = "开始发起支付", extend = valueMap, type = 6)
        return callMiddlePay(context, payLink, isForward, block, preLoad, onFail)
    }

    /**
     *url包括离线RN地址，在线RN地址
     * @param context Context
     * @param url String
     * @param block (url, context) -> Unit
     */
    private fun callMiddlePay(
        context: Context,
        url: String,
        isForward: Boolean,
        block: (url: String, context: Context) -> Unit,
        preLoad: (url: String, adapterData: String, context: Context) -> Unit,
        onFail: () -> Unit
    ): Boolean {
        // The link is parsed again because it may have been rewritten by startMiddlePay.
        val uri = Uri.parse(url)
        val valueMap: HashMap<String, String> = CtripURLUtil.getValueMap(uri)
        valueMap["isForward"] = isForward.toString()
        val tradeNo = valueMap["tradeNo"] ?: ""
        val payToken = if (!TextUtils.isEmpty(tradeNo)) {
            tradeNo
        } else {
            valueMap["payToken"] ?: ""
        }

        // Standalone signing and the quickPay/openQuickPay pages open directly, before the token
        // check, so they succeed even without a tradeNo or payToken.
        if (valueMap["initialPage"] == "signPay") {
            payFullLinkLog(traceName = "o_pay_middlePay_signPay", desc = "独立签约", getLogMap(valueMap, url))
            block(url, context)
            return true
        }
        if (valueMap["initialPage"] == "quickPay" || valueMap["initialPage"] == "openQuickPay") {
            payFullLinkLog(traceName = "o_pay_middlePay_quickPay", desc = "C极速支付扣款", getLogMap(valueMap, url))
            block(url, context)
            return true
        }
        // A blank token, or the text "null" in any case, shows a toast and returns false. onFail
        // is not called on this path.
        if (payToken.isBlank() || payToken.equals("null", true)) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_middlePay_payToken_null))
            PayLogUtil.logDevTraceWithWarn(
                "o_pay_dopay_tradeNo_null",
                "middlePay tradeNo 为null",
                "P1",
                HashMap<String, Any?>(valueMap)
            )
            return false
        }
        // The order model is registered on the SOTP client before any later branch runs. Its
        // productName is read again in the preload callback to set the RN version.
        val model = PayOrderCommModel()
        model.payToken = payToken
        model.productName = ViewUtil.checkString(valueMap["CRNModuleName"], "")
        CtripPaySOTPClient.setPayOrderCommModel(model)

        //适老化支付走特殊逻辑
        if (PayCommonUtil.isAccessibleMode() && CtripPayInit.isCtripAPP() && valueMap["initialPage"] != "fastPay") {
            payFullLinkLog(traceName = "o_pay_start_elderly_middlepay", desc = "开始适老化中台")
            valueMap["url"] = ViewUtil.checkString(url)
            ElderlyMiddlePayHelp().startElderlyMiddlePay(
                context,
                valueMap,
                isForward,
                block,
                onFail
            )
            return true
        }
        // Clears any failure marker that failCache stored for this payToken on an earlier attempt,
        // before a new flow starts.
        CTStorage.getInstance().remove("rn_payment_middle_plat", payToken)
        val jumpType = valueMap["jumpType"]
        // Any jumpType other than "2", including a missing one, opens the link directly.
        if (jumpType != "2") {
            //非并行模式直接走Native逻辑
            payFullLinkLog(traceName = "o_pay_middlePay_jumpType_illegal", desc = "非并行支付", getLogMap(valueMap, url))
            block(url, context)
            return true
        }

        payFullLinkLog(traceName = "o_pay_start_parallel_mode", desc = "并行模式支付", getLogMap(valueMap, url))
        //并行模式
        PayMiddlePayEntryActivity.jumpEntryActivity(context, object : IExecuteController {
            override fun execute(activity: CtripBaseActivity) {
                PayUiUtil.showProgress(activity.supportFragmentManager)
                // The dismiss listener is registered before preloading starts, so an early RN
                // dismiss event for this payToken is already caught.
                registerDismissLoadingEvent(payToken, valueMap, activity)
                startPreload(payLink = url, activity = activity, block = object : IPayCallback {
                    /**
                     * @param data String adapterPlugin传递的插件值，为空时降级
                     */
                    override fun onCallback(data: String?) {
                        //productName 获取RN插件版本号组合
                        PayCommonUtil.setRNVersion(model.productName)

                        // Non-empty adapter data means the preload succeeded, so preLoad gets the
                        // configured URL. Otherwise block opens the same configured URL as a
                        // downgrade. Both receive the entry activity as the context.
                        if (!TextUtils.isEmpty(data)) {
                            val configUrl = getConfigUrl(url, valueMap)
                            preLoad(configUrl, data!!, activity)
                        } else {
                            //降级
                            block(getConfigUrl(url, valueMap), activity)
                        }

                        //发起中台请求
                        val startTime = System.currentTimeMillis()
                        // The 102 request starts only after the page has been handed off, so it
                        // runs while the RN page loads. startTime measures only this request.
                        Pay102ServiceHttp.middlePaySend102Request(url, object : IMiddlePayListener {
                            override fun callBack(link: String?, success: Boolean?) {
                                // If the entry activity has already gone, the dismiss listener is
                                // removed and no event is sent to RN.
                                if (isActivityFinish(activity)) {
                                    CtripEventCenter.getInstance().unregister(this@MiddlePayHelp, "finance-pay-nativeDismissLoading")
                                    return
                                }

                                // Only an explicit false stores a failure marker; null does not.
                                failCache(success, payToken)

                                val cost =
                                    (System.currentTimeMillis() - startTime).toString()
                                // The request cost in milliseconds is stored under
                                // "<payToken>-31100102" with a lifetime argument of 30000.
                                CTStorage.getInstance().set(
                                    "rn_payment_middle_plat",
                                    "$payToken-31100102",
                                    cost,
                                    30000L
                                )
                                //防止payLink为null
                                val payLink = ViewUtil.checkString(link, url)

                                sendEvent(payToken, payLink, success, activity, valueMap)
                            }
                        })
                    }
                })
            }
        })
        return true
    }

    /**
     * 失败添加缓存
     */
    internal fun failCache(isSucceed: Boolean?, payToken: String) {
        if (isSucceed == false) {
            ViewUtil.customTry(this) {
                val nativePaymentListSearchFail = JSONObject()
                nativePaymentListSearchFail.put("nativePaymentListSearchFail", 1)
                CTStorage.getInstance().set(
                    "rn_payment_middle_plat",
                    payToken, nativePaymentListSearchFail.toString(), 300000L
                )
            }
        }
    }

    /**
     * 获取最终拼好的地址进行兜底
     * @param payLink String
     * @param urlParam HashMap<String, String>
     * @return String payuiUrl+离线payui扩展参数配置；payui bakurl
     */
    internal fun getConfigUrl(payLink: String, urlParam: HashMap<String, String>): String {
        val initialPage = urlParam["initialPage"]
        // tradeNo is passed first and payToken second, the same order as the payToken
        // derivation in callMiddlePay.
        val tradeNo = ViewUtil.checkString(urlParam["tradeNo"], urlParam["payToken"])
        // The fastPay match ignores case, unlike the exact "fastPay" check in callMiddlePay.
        val isFastPay = initialPage?.equals("fastPay", ignoreCase = true) ?: false
        var nPayLink = PayCheckUtil.urlAppendParam(
            PayCheckUtil.urlAppendParam(ViewUtil.checkString(value = payLink), "isParallel=1"),
            "disableAnimation=YES"
        )

        if (!nPayLink.contains("isHideNavBar=YES")) {
            nPayLink = PayCheckUtil.urlAppendParam(nPayLink, "isHideNavBar=YES")
        }
        if (!nPayLink.contains("isTransparentBg=YES")) {
            nPayLink = PayCheckUtil.urlAppendParam(nPayLink, "isTransparentBg=YES")
        }
        if (!nPayLink.contains("isTransparentBgWithNav=YES")) {
            nPayLink = PayCheckUtil.urlAppendParam(nPayLink, "isTransparentBgWithNav=YES")
        }
        if (!nPayLink.contains("pageTraceId=")) {
            nPayLink = PayCheckUtil.urlAppendParam(nPayLink, "pageTraceId=" + PayHttpServerHelper.getPageTraceId())
        }
        if (!nPayLink.contains("rnversion=")) {
            nPayLink = PayCheckUtil.urlAppendParam(nPayLink, "rnversion=" + PayCommonUtil.getRNVersion())
        }

        //生成bakurl作为兜底地址
        if (!nPayLink.contains("bakurl=")) {
            val jumpType = urlParam["jumpType"] ?: ""
            val seqID = urlParam["seqID"] ?: ""
            // callMiddlePay stored isForward as "true" or "false". Here "true" selects
            // fromNative=1 and anything else selects fromNative=2.
            val isForwardPortal = urlParam["isForward"] == "true"

            // The error page is chosen for fastPay or when H5 downgrade is off; otherwise the H5
            // cashier index2 is chosen. Each has a production/Baolei host and a test host.
            var downgradeUrl = if (isFastPay || !PayMobileConfig.isDowngradeToH5) {
                if (Env.isProductEnv() || Env.isBaolei()) {
                    "https://secure.payment.example/webapp/payment6/rndemotionerrpage"
                } else {
                    "https://secure.fat47.qa.example/webapp/payment6/rndemotionerrpage"
                }
            } else {
                if (Env.isProductEnv() || Env.isBaolei()) {
                    "https://secure.payment.example/webapp/payment6/index2"
                } else {
                    "https://secure.fat18.qa.example/webapp/payment6/index2"
                }
            }
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "fromBak=1")
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "isHideNavBar=YES")
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "isImmersiveMode=YES")
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "jumpType=$jumpType")
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "seqID=$seqID")
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "tradeNo=$tradeNo")
            // A missing initialPage is appended as the text "null".
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "initialPage=$initialPage")
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "locale=zh-CN")
            downgradeUrl = PayCheckUtil.urlAppendParam(downgradeUrl, "isnew=1")
            downgradeUrl = if (isForwardPortal) {
                PayCheckUtil.urlAppendParam(downgradeUrl, "fromNative=1")
            } else {
                PayCheckUtil.urlAppendParam(downgradeUrl, "fromNative=2")
            }


            // NO_WRAP keeps the encoding on one line, so the bakurl value holds no line breaks.
            val result = Base64.encodeToString(downgradeUrl.toByteArray(), Base64.NO_WRAP)
            nPayLink = PayCheckUtil.urlAppendParam(nPayLink, "bakurl=$result")
        }
        return nPayLink
    }

    /**
     * Posts {"tradeNo","payLink","success"} as "finance-pay-transparent". tradeNo carries the
     * resolved payToken, and success defaults to false when null. It also schedules a fallback:
     * after parallelModeTimeout, if the entry activity is still alive, it is closed and the
     * dismiss listener is removed.
     */
    internal fun sendEvent(
        payToken: String,
        url: String?,
        success: Boolean?,
        activity: FragmentActivity,
        urlParam: Map<String, String>
    ) {
        //替换成非空payToken进行通知
        payFullLinkLog(
            traceName = "o_pay_parallel_mode_send_event",
            desc = "102结束发送事件通知RN",
            getLogMap(urlParam, payLink = url)
        )
        val jsonObject = JSONObject()
        jsonObject.put("tradeNo", ViewUtil.checkString(value = payToken))
        jsonObject.put("payLink", ViewUtil.checkString(value = url))
        jsonObject.put("success", success ?: false)
        CtripEventCenter.getInstance().sendMessage("finance-pay-transparent", jsonObject)
        ThreadUtils.postDelayed({
            if (isActivityFinish(activity)) return@postDelayed
            //兜底，关闭原生中转
            PayLogUtil.logDevTraceWithWarn(
                "o_pay_parallel_mode_unusual",
                "未收到CRN关闭loading通知，Native走兜底3秒关loading",
                "P1",
                getLogMap(urlParam, url)
            )
            finishActivity(activity)
            CtripEventCenter.getInstance().unregister(this, "finance-pay-nativeDismissLoading")
        }, PayMobileConfig.parallelModeTimeout())
    }

    /**
     * Returns early for a null, finishing or destroyed activity, so the RN dismiss event and the
     * timeout fallback can both call this without finishing twice.
     */
    internal fun finishActivity(activity: FragmentActivity?) {
        if (activity == null) return
        if (isActivityFinish(activity)) return
        PayUiUtil.dismissProgress(activity.supportFragmentManager)
        activity.finish()
    }

    /**
     * Each received event is logged on the UI thread before it is checked. Only the dismiss tag
     * carrying this payToken closes the activity and unregisters. Other tokens are ignored and
     * listening continues.
     */
    private fun registerDismissLoadingEvent(payToken: String, urlParam: Map<String, String>, activity: FragmentActivity) {
        CtripEventCenter.getInstance().register(
            this,
            "finance-pay-nativeDismissLoading",
            object : CtripEventCenter.OnInvokeResponseCallback {
                override fun invokeResponseCallback(tagName: String?, messageObj: JSONObject?) {
                    ThreadUtils.runOnUiThread {
                        payFullLinkLog(
                            traceName = "o_pay_dismiss_loading",
                            desc = "接收RN通知关闭loading",
                            getLogMap(urlParam)
                        )
                        if (tagName == "finance-pay-nativeDismissLoading") {
                            // A message without payToken compares as "". The token is known to be
                            // non-blank here, so such a message never matches.
                            if ((messageObj?.optString("payToken") ?: "") == payToken) {
                                CtripEventCenter.getInstance().unregister(this@MiddlePayHelp, "finance-pay-nativeDismissLoading")
                                finishActivity(activity)
                            }
                        }
                    }
                }
            })
    }


    /**
     * The input is copied, so adding "url" never changes the caller's map. Any existing "url" key
     * is overwritten.
     */
    internal fun getLogMap(urlParam: Map<String, String>?, payLink: String? = ""): HashMap<String, Any?> {
        val hashMap = HashMap<String, Any?>(urlParam ?: hashMapOf())
        hashMap["url"] = payLink
        return hashMap
    }

    /**
     * The CRN preload is requested through the Bus route "payCommon/CRNPreload". The callback
     * receives the adapter plugin data, or an empty value when the caller should downgrade.
     */
    private fun startPreload(payLink: String, activity: Activity, block: IPayCallback) {
        Bus.callData(
            activity,
            "payCommon/CRNPreload",
            payLink,
            activity,
            block
        )
    }

    /**
     * In the test environment the prepay-component flag forces true. Otherwise fastPay, payment
     * and quickPay need their own config switch and the token suffix rule; signPay needs only its
     * switch; any other page gives false. Example: initialPage "Payment", switch on, token ending
     * "1k" gives true.
     */
    private fun isOpenComponent(payToken: String, initialPage: String?): Boolean {
        if (Env.isTestEnv() && PayHttpServerHelper.isPrePayComponent) {
            return true
        }

        return when {
            initialPage?.equals("fastPay", ignoreCase = true) ?: false -> {
                PayMobileConfig.isOpenFastComponent && isOpenComponent(payToken)
            }
            initialPage?.equals("payment", ignoreCase = true) ?: false -> {
                PayMobileConfig.isOpenPrePayComponent && isOpenComponent(payToken)
            }
            initialPage?.equals("quickPay", ignoreCase = true) ?: false -> {
                PayMobileConfig.isOpenSpeedPayComponent && isOpenComponent(payToken)
            }
            initialPage?.equals("signPay", ignoreCase = true) ?: false -> {
                PayMobileConfig.isOpenSignPayComponent
            }
            else -> false
        }
    }
}
