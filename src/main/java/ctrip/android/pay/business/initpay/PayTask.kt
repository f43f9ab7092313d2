/*
 * Parses the order-info JSON string passed into a payment, checks that a payment token can be
 * found, and seeds a pay cache bean with an order model built from the parsed values. checkArgs
 * must return true before initCacheBean runs, because it fills payOrderJson and the token fields,
 * and initCacheBean dereferences payOrderJson with !!. Parse failures go through paramError, which
 * logs and by default shows a toast.
 */
package ctrip.android.pay.business.initpay

import android.net.Uri
import android.text.TextUtils

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.core.middlepay.runOnUiThread
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.init.PayUser
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.foundation.util.CtripURLUtil

import org.json.JSONException
import org.json.JSONObject

class PayTask {
    //orderInfo
    var payOrderJson: JSONObject? = null
    //商户订单号
    var tradeNo: String = ""
    //用户的TOKEN
    var uidToken: String = ""
    //是否走Scheme 默认不是走Scheme
    var schemeModel: Boolean = false

    var requestId:String = ""

    var orderId:String = ""

    var merchantId:String = ""

    var payToken:String = ""

    var payLink:String = ""

    /**
     * Returns false for null or blank input, on any JSONException, or when no usable token remains
     * after the payLink override. Outside the host app (isCtripAPP false), a non-blank userId from
     * the JSON becomes PayUser.userId.
     */
    fun checkArgs(payOrderInfo:String?): Boolean{
        if (payOrderInfo.isNullOrBlank()){
            return false
        }
        try {
            payOrderJson = JSONObject(payOrderInfo)
            tradeNo = PayResourcesUtil.getStringFromJson(payOrderJson!!, "tradeNo")
            uidToken = PayResourcesUtil.getStringFromJson(payOrderJson!!, "uidToken")
            schemeModel = PayResourcesUtil.getBooleanFromJson(payOrderJson!!,"schemeModel")
            if (!CtripPayInit.isCtripAPP()) {
                var userId = PayResourcesUtil.getStringFromJson(payOrderJson!!, "userId")
                if (userId.isNotBlank()) {
                    PayUser.userId = userId
                }
            }
        }catch (e:JSONException){
            // orderId in these traces is whatever was set on the task before this call, since
            // checkArgs never assigns it.
            paramError("jsonParserError", "1")
            PayLogUtil.logDevTraceWithWarn("o_pay_checkArgs_error", "校验必传参数异常", "P1",
                    hashMapOf("orderId" to orderId,
                            "message" to PayMonitorError.PAY_JSON_PARSE_ERROR.errorMsg,
                            "extend" to "jsonParserError"))
            return false
        }
        try {
            payToken = PayResourcesUtil.getStringFromJson(payOrderJson!!, "payToken")
        } catch (e: JSONException) {
            paramError("jsonParserError1", "1")
            PayLogUtil.logDevTraceWithWarn("o_pay_checkArgs_error", "校验必传参数异常", "P1",
                    hashMapOf("orderId" to orderId,
                            "message" to PayMonitorError.PAY_JSON_PARSE_ERROR.errorMsg,
                            "extend" to "jsonParserError1"))
            return false
        }
        try {
            // A payLink whose initialPage query value is quickPay overrides the token: payToken
            // comes from the link's payToken parameter, else its tradeNo parameter, and a
            // non-empty result also replaces tradeNo. For example, initialPage=quickPay&tradeNo=T1
            // gives payToken T1 and tradeNo T1.
            val link = PayResourcesUtil.getStringFromJson(payOrderJson!!, "payLink")
            if (!TextUtils.isEmpty(link)) {
                val bean = CtripURLUtil.getValueMap(Uri.parse(link))
                val initialPage = bean["initialPage"] ?: ""
                if (initialPage == "quickPay") {
                    payLink = link
                    payToken = bean["payToken"] ?: ""
                    if (TextUtils.isEmpty(payToken))
                        payToken = bean["tradeNo"] ?: ""
                    if (!TextUtils.isEmpty(payToken))
                        tradeNo = payToken
                }
            }
        } catch (e: JSONException) {
            paramError("jsonParserError1", "1")
            PayLogUtil.logDevTraceWithWarn("o_pay_checkArgs_error", "校验必传参数异常", "P1",
                    hashMapOf("orderId" to orderId,
                            "message" to PayMonitorError.PAY_JSON_PARSE_ERROR.errorMsg,
                            "extend" to "jsonParserError1"))
            return false
        }
        val checkedToken = ViewUtil.checkString(tradeNo, payToken)
        // The literal text "null" in any letter case is rejected just like a blank token.
        if (checkedToken.isBlank() ||
                checkedToken.equals("null", true)) {
            // The toast goes through runOnUiThread, so the view call happens on the UI thread
            // whichever thread checkArgs runs on.
            runOnUiThread{
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_middlePay_payToken_null))
            }
            PayLogUtil.logDevTraceWithWarn("o_pay_checkArgs_error", "校验必传参数异常", "P1",
                    hashMapOf("orderId" to orderId,
                            "message" to PayMonitorError.PAY_PAYTOKEN_EMPTY_ERROR.errorMsg))
            return false
        }
        return true
    }

    /**
     * Always writes a trace with requestId, orderId and merchantId; the toast with errorToast
     * appears only when isToast is true, which is the default.
     */
    fun paramError(postfixName: String, errorToast: String, isToast: Boolean = true) {
        PayCheckUtil.logTracePayOrdinary(postfixName, requestId, orderId.toString(), merchantId)
        if (isToast) {
            PayCheckUtil.paramErrorToast(errorToast)
        }
    }

    /**
     * 获取信息合同
     */
    private fun getPayOrderCommModel(): PayOrderCommModel {
        val model = PayOrderCommModel()
        model.requestId = requestId
        try {
            // An orderId that is not a valid Long, such as the default empty string, is logged and
            // stored as 0.
            model.orderId = orderId.toLong()
        } catch (e: Exception) {
            PayLogUtil.payLogDevTrace("o_pay_orderid_not_long", "orderid=$orderId")
            model.orderId = (0).toLong()
        }
        model.merchantId = merchantId
        // A non-empty tradeNo takes precedence over payToken as the model's payToken.
        if (tradeNo.length == 0) {
            model.payToken = payToken
        } else {
            model.payToken = tradeNo
        }
        return model
    }

    fun initCacheBean(cacheBean: PayBaseCacheBean){
        // If orderInfoModel is null, no model is attached, setPayOrderCommModel receives null, and
        // the result's orderId below falls back to 0.
        cacheBean.orderInfoModel?.payOrderCommModel = getPayOrderCommModel()
        CtripPaySOTPClient.setPayOrderCommModel(cacheBean.orderInfoModel?.payOrderCommModel)
        val extData = PayResourcesUtil.getStringFromJson(payOrderJson!!, "extData")
        // The result starts as payType 0, errorCode 0 and empty strings, carrying only orderId and
        // extData from the order.
        cacheBean.payResultModel = PayResultModel(
            0, "",
            cacheBean.orderInfoModel?.payOrderCommModel?.orderId ?: 0,
            0, "",
            extData, "","", "")
        // Only an extData longer than 1024 characters gets this extra trace, merged with the trace
        // extras of the order model.
        if (extData.length > 1024) {
             val payTraceExt = hashMapOf("extData" to extData)
             PayLogUtil.logDevTrace("o_pay_result_extData",
                     payTraceExt + PayLogUtil.getTraceExt(cacheBean.orderInfoModel?.payOrderCommModel))
        }
    }
}
