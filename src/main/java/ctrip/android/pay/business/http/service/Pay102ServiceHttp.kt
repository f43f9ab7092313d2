/*
 * Sends the paymentListSearch request (the 102 service) for the middle pay page and turns its
 * answer into a link passed to an IMiddlePayListener. Control runs from middlePaySend102Request
 * into initDeviceInfo, which reads device info and sets shared PayHttpServerHelper values. It then
 * goes through PayTicketHttp.sendTicket and ends in send102Request, whose body is built by
 * getPaymentListSearchRequest, getMarkInfo and getSupportPayInfos. send102Request gives
 * PayNetworkClient both the caller's callback and an internal one, which stores gray-tag values
 * and may cache the raw response in CTStorage.
 */
package ctrip.android.pay.business.http.service

import android.net.Uri
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.basebusiness.env.Env
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.core.middlepay.IMiddlePayListener
import ctrip.android.pay.http.model.MarkInfo
import ctrip.android.pay.business.http.model.NewPaymentListSearchRequest
import ctrip.android.pay.business.http.model.NewPaymentListSearchResponse
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.business.utils.PayMobileConfig
import ctrip.android.pay.business.utils.PayUBTLogImpl
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.env.PayDefaultUrlGenerator
import ctrip.android.pay.foundation.http.env.PayPciUrlGenerator
import ctrip.android.pay.foundation.listener.RequestCancelListener
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayMobileConfigV2
import ctrip.android.pay.foundation.util.PaySPUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.ThirdPayUtils
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.pay.third.PayUbtLog
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.CtripURLUtil
import ctrip.foundation.util.DeviceUtil
import org.json.JSONObject

/**
 * 102服务http请求类
 *
 */
object Pay102ServiceHttp {

    /**
     * 中间页请求102接口
     */
    fun middlePaySend102Request(url: String?, middlePayListener: IMiddlePayListener?) {
        // Everything runs inside the initDeviceInfo callback, so the key GUID and fingerprint flag
        // are already set before the URL is parsed and the request is sent.
        initDeviceInfo {
            // The timestamp is taken before the ticket call, so the logged cost covers both the
            // ticket step and the 102 round trip.
            val start102TimeDiff = System.currentTimeMillis()
            val urlValueMap = CtripURLUtil.getValueMap(Uri.parse(url))
            val payToken = ViewUtil.checkString(urlValueMap["tradeNo"], urlValueMap["payToken"])
            val uidToken = ViewUtil.checkString(urlValueMap["uidToken"])
            val cRNModuleName = ViewUtil.checkString(urlValueMap["CRNModuleName"], "")
            payFullLinkLog(
                traceName = "o_pay_102_request_start",
                desc = "Native开始102请求",
                extend = hashMapOf(
                    "payToken" to payToken
                ),
                type = 6
            )
            // isFastPay stays false when initialPage is absent; the comparison ignores case, so
            // "FASTPAY" also counts.
            var isFastPay = false
            if (urlValueMap["initialPage"] != null) {
                isFastPay = (urlValueMap["initialPage"] as String).equals("fastPay", ignoreCase = true)
            }
            // When the pending request's loading is cancelled, the listener gets the original url
            // with false, the same outcome as a failed request.
            val cancelListener = object : RequestCancelListener {
                override fun cancelProgress() {
                    PayLogUtil.logDevTraceWithWarn(
                        "o_pay_102_cancel_request",
                        "请求队列中存在102请求，取消上个102的请求", "P2",
                        HashMap<String, Any>(urlValueMap)
                    )
                    middlePayListener?.callBack(url, false)
                }
            }
            // The 102 request is sent only from the ticket callback, so it always follows the
            // ticket step for this uidToken and payToken.
            PayTicketHttp.sendTicket(uidToken, payToken, object : CtripDialogHandleEvent {
                override fun callBack() {
                    send102Request(cancelListener,
                        payToken,
                        isFastPay,
                        cRNModuleName,
                        object : PayHttpCallback<NewPaymentListSearchResponse> {
                            override fun onSucceed(result: NewPaymentListSearchResponse?) {
                                payFullLinkLog(
                                    traceName = "o_pay_102_request_end",
                                    desc = "Native102请求结束",
                                    extend = hashMapOf(
                                        "cost" to (System.currentTimeMillis() - start102TimeDiff),
                                        "payToken" to payToken,
                                        "success" to true,
                                        "response" to result?.head
                                    ),
                                    type = 6
                                )
                                //跳转到中间页链接
                                val payLink = result?.extend
                                    ?.firstOrNull { it.key == "paylink" }?.value ?: ""
                                // A missing or empty paylink is logged at plain trace level for
                                // fast pay and as a P1 warning otherwise; in both cases the caller
                                // gets the original url with false.
                                if (TextUtils.isEmpty(payLink)) {
                                    if (isFastPay) {
                                        PayLogUtil.logDevTrace(
                                            "o_pay_fast_102_response_null",
                                            hashMapOf("payToken" to payToken)
                                        )
                                    } else {
                                        PayLogUtil.logDevTraceWithWarn(
                                            "o_pay_102_response_null",
                                            "102下发payLink未空", "P1",
                                            hashMapOf("payToken" to payToken)
                                        )
                                    }
                                    middlePayListener?.callBack(url, false)
                                    return
                                }
                                if ((isFastPay || result?.head?.code == 6)) {
                                    middlePayListener?.callBack(payLink, true)
                                    return
                                }
                                middlePayListener?.callBack(url, false)
                            }

                            // Network failure gives the listener the same result as an empty link
                            // or an unaccepted code: the original url with false.
                            override fun onFailed(errorResult: CTHTTPError<out CTHTTPRequest<*>>?) {
                                payFullLinkLog(
                                    traceName = "o_pay_102_request_end",
                                    desc = "Native102请求结束",
                                    extend = hashMapOf(
                                        "cost" to (System.currentTimeMillis() - start102TimeDiff),
                                        "payToken" to payToken,
                                        "success" to false
                                    ),
                                    type = 6
                                )
                                middlePayListener?.callBack(url, false)
                            }
                        })
                }
            })
        }
    }

    /**
     * Reads device info asynchronously and stores the key GUID, the fingerprint-support flag, the
     * UBT logger and the third-party pay init before running block. block runs whatever
     * isReadSuccess reports.
     */
    private fun initDeviceInfo(block: () -> Unit){
        DeviceInfos.getInstance().handlerGetDeviceInfos(object : DeviceInfos.GetDeviceInfosListener {
            override fun onGetDeviceInfos(model: CtripPaymentDeviceInfosModel?, isReadSuccess: Boolean) {
                // keyGuid:检查keyguid是否存在
                model?.mPayDeviceInformationModel?.apply {
                    // This runs only when both model and its mPayDeviceInformationModel are
                    // non-null, because apply returns its receiver; otherwise the elvis branch
                    // sets the key GUID to an empty string.
                    PayHttpServerHelper.setKeyGUID(model.mKeyGUID)
                } ?: PayHttpServerHelper.setKeyGUID("")
                //客户端是否支持指纹
                PayHttpServerHelper.deviceSupportFinger = FingerPassUtil.isDeviceSupportFinger(FoundationContextHolder.getCurrentActivity())
                PayUbtLog.setUbtLog(PayUBTLogImpl())
                PayThirdAPI.init(FoundationContextHolder.context)
                block()
            }
        })
    }

    /**
     * Builds a paymentListSearch request with its own loading turned off and a PayLoading that
     * carries cancelListener. The URL generator is the PCI one when PayMobileConfigV2.isUseRestapi
     * is true and the default one otherwise.
     */
    fun send102Request(cancelListener: RequestCancelListener, payToken: String?, isFastPay: Boolean?, productName: String?, mainCallback: PayHttpCallback<NewPaymentListSearchResponse>) {
        val network = PayRequest.Builder()
            .setBodyData(getPaymentListSearchRequest(payToken, isFastPay, productName))
            .serviceCode("paymentListSearch")
            .responseClass(NewPaymentListSearchResponse::class.java)
            .needPayLoading(false)
            .urlGenerator(
                if (PayMobileConfigV2.isUseRestapi) PayPciUrlGenerator else PayDefaultUrlGenerator
            )
            .setPayLoading(
                PayRequest.PayLoading(
                    cancelListener = cancelListener
                )
            )
            .build()
        // mainCallback gets the caller's result; the extra callback here exists only for
        // shared-state side effects and logging.
        PayNetworkClient.sendRequest(network, mainCallback, object : PayHttpCallback<NewPaymentListSearchResponse> {
            override fun onSucceed(result: NewPaymentListSearchResponse?) {
                // The gray tag and version are updated only for fast pay or head code 6; any other
                // successful response leaves them and the cache unchanged.
                if (isFastPay == true || result?.head?.code == 6) {
                    // 更新灰度标记相关信息
                    PayHttpServerHelper.setFrontGrayTag(ViewUtil.checkString(result?.versionAbDto?.frontGrayTag))
                    PayHttpServerHelper.setFrontGrayVersion(ViewUtil.checkString(result?.versionAbDto?.frontGrayVersion))

                    val payLink = result?.extend
                        ?.firstOrNull { it.key == "paylink" }?.value ?: ""
                    // pageTraceId is appended before fromNativeData is read from the paylink
                    // query. Only the exact value "1" turns on caching.
                    val isFromNativeData = TextUtils.equals(PayCheckUtil.getQueryParameter(
                        PayCheckUtil.urlAppendParam(
                            payLink,
                            "pageTraceId=${PayHttpServerHelper.getPageTraceId()}"
                        ), "fromNativeData"), "1");
                    if (isFromNativeData) {
                        result?.originData?.let {
                            // A missing orderValidity is stored as 0L in both the log and the
                            // CTStorage call.
                            val orderValidity = result.orderInfo?.orderValidity?.toLong() ?: 0L
                            payFullLinkLog(
                                traceName = "o_pay_save_order_info_fromNativeData",
                                desc = "Native102请求结束缓存数据",
                                extend = hashMapOf(
                                    "payToken" to payToken,
                                    "orderValidity" to orderValidity
                                ),
                                type = 6
                            )
                            // The raw response bytes are decoded as UTF-8 and stored under the
                            // "rn_payment_middle_plat" domain, keyed by payToken, so later readers
                            // can look up the cached data by token.
                            CTStorage.getInstance()
                                .set(
                                    "rn_payment_middle_plat",
                                    payToken,
                                    String(result.originData ?: byteArrayOf(), Charsets.UTF_8),
                                    orderValidity
                                )
                        }
                    }
                    return
                }
            }

            override fun onFailed(errorResult: CTHTTPError<out CTHTTPRequest<*>>?) {
                // errorCode falls back to an empty string when the error or its exception is null.
                // The warning text below interpolates the raw value, which shows "null" in that
                // case.
                val errorCode = errorResult?.exception?.errorCode ?: ""
                payFullLinkLog(
                    traceName = "o_pay_102_request_net_fail",
                    desc = "Native102请求网络失败",
                    extend = hashMapOf(
                        "payToken" to payToken,
                        "code" to errorCode
                    ),
                    type = 6
                )

                PayLogUtil.logDevTraceWithWarn(
                    "o_pay_102_request_base_fail",
                    "预付102服务网络框架错误errorCode=${errorResult?.exception?.errorCode}", "P2",
                    hashMapOf(
                        "serverCode" to "31100102",
                        "code" to errorCode
                    )
                )
            }
        })
    }

    /**
     * 获取102信息
     */
    private fun getPaymentListSearchRequest(
        payToken: String?, isFastPay: Boolean?, productName: String?): NewPaymentListSearchRequest {
        val request = NewPaymentListSearchRequest()
        // Besides filling the body, this sets the shared PayAppSceneUtil.payToken, so building a
        // request also changes global state.
        PayAppSceneUtil.payToken = ViewUtil.checkString(payToken)
        request.payToken = ViewUtil.checkString(payToken)
        request.markInfo = getMarkInfo(isFastPay)
        request.coordinateList = PayLocationUtil.getCoordinateList();
        // payScence is "4" only when isFastPay is true; false and null both give "1".
        request.requestHead.payScence = if (isFastPay == true) "4" else "1"
        // Only for rn_pay_cashier, requestHead.extend becomes
        // {"grayTypeList":"[\"cashierComponent\"]"}, with the list nested as a JSON string. If
        // building the JSON throws, extend is left unchanged and a trace is logged.
        if (productName == "rn_pay_cashier") {
            try {
                val grayTypeList: MutableList<String> = arrayListOf("cashierComponent")
                val extend = JSONObject().apply{put("grayTypeList", JSON.toJSONString(grayTypeList))}
                request.requestHead.extend = extend.toString()
            } catch (e: Exception) {
                PayLogUtil.payLogDevTrace("o_pay_grayTypeList_error")
            }
        }
        return request
    }

    /**
     * Collects user-source tags; "10" comes from the WeChat mark check. "48" is added at most
     * once, for accessibility mode or, in a test environment, for the old_payment preference. For
     * example, when both conditions are true the list still holds a single "48".
     */
    private fun getMarkInfo(isFastPay: Boolean?): MarkInfo? {
        val tagIds = ArrayList<String>()
        if (PayWechatUtil.hasWeChatMark()) {
            tagIds.add("10")
        }
        if (PayCommonUtil.isAccessibleMode()) {
            tagIds.add("48")
        }
        if (Env.isTestEnv()
                && PaySPUtil.getInfoInPaySP("old_payment", false) == true && !tagIds.contains("48")) {
            tagIds.add("48")
        }
        // A MarkInfo is always returned, even when both lists are empty.
        return MarkInfo().apply {
            userFrom = tagIds;
            supportPayInfos = getSupportPayInfos(isFastPay);
        }
    }

    /**
     * Builds the codes of pay methods the client reports as usable. "10" is added when Alipay is
     * not installed locally.
     */
    private fun getSupportPayInfos(isFastPay: Boolean?): MutableList<String?> {
        val supportPayInfos = ArrayList<String?>()

        if (ThirdPayUtils.isWXpayInstalled()) {
            supportPayInfos.add("7")
        }
        if (!PackageUtils.isAlipayLocalInstalled()) {
            supportPayInfos.add("10")
        }
        if (FingerPassUtil.isDeviceSupportFinger(FoundationContextHolder.getCurrentActivity())) {
            supportPayInfos.add("11")
        }
        // Fast pay returns after the first three checks. For example, a fast-pay device with
        // WeChat installed, no Alipay and no fingerprint support sends ["7","10"].
        if (isFastPay == true) return supportPayInfos
        if (FingerPassUtil.isSamSungDevice()) {
            supportPayInfos.add("3")
        }
        if (PackageUtils.getBaiduWalletInstalled()) {
            supportPayInfos.add("12")
        }
        if (PayThirdAPI.isSupportPay("UnionPayTask", FoundationContextHolder.getContext())) {
            supportPayInfos.add("14")
        }
        if (FingerPassUtil.isHuaWeiDevice()) {
            supportPayInfos.add("15")
        }
        if (FingerPassUtil.isXiaoMiDevice()) {
            supportPayInfos.add("16")
        }
        if (PackageUtils.getUniWalletPayInstalled()) {
            supportPayInfos.add("44")
        }
        if (PayThirdAPI.isSupportPay("DyPayTask", FoundationContextHolder.getContext())) {
            supportPayInfos.add("46")
        }
        // 打标：设备中已安装动态下发的银行应用时，加上对应标识
        PayMobileConfig.getCollectBanks()?.filter {
            // Each configured entry's value is passed to isAppInstalled, and the keys of matching
            // entries are appended. A null config adds nothing.
            DeviceUtil.isAppInstalled(FoundationContextHolder.context, it.value)
        }?.map { it.key }?.let(supportPayInfos::addAll)
        return supportPayInfos
    }

}
