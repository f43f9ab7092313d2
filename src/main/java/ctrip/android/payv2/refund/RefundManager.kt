/*
 * Validates a refund request given as a JSON string and opens the matching refund screen.
 * goRefundPage first runs checkParam, which returns -1 when the input is usable or an error code
 * that is shown in a toast. When externalNO is present, it opens PayRefundWidget directly.
 * Otherwise sendISNewRefundInfo queries the server and, depending on the result, opens either the
 * widget or a React Native refund page. The context, JSON and callback are passed through
 * unchanged to whichever screen opens.
 */
package ctrip.android.payv2.refund

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.service.IsNewRefundInforSearchResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.sender.sotp.PaymentSOTPClient
import ctrip.business.comm.SOTPClient
import ctrip.business.payv2.IOnReundCallback
import ctrip.foundation.util.StringUtil
import org.json.JSONException
import org.json.JSONObject

object RefundManager {
    /**
     * These codes are returned by checkParam and shown to the user as P plus the code, for example
     * P3102 when businesstype is missing; -1 is reserved for valid input.
     */
    private val ERROR_EMPTY_CONTEXT = 3105
    private val ERROR_EMPTY_ORDERID = 3101
    private val ERROR_EMPTY_BUSINESSTYPE = 3102
    private val ERROR_EMPTY_EXTERNALNO_WITHB_ILLNO = 3103
    private val ERROR_EXIST_EXTERNALNOWithBill = 3104

    /**
     * externalNO为空 -> 先查询isNewRefundInforSearch
     * externalNO不为空 -> RefundWidget
     */
    fun goRefundPage(context: Context?, paramJson: String?, onReundCallback: IOnReundCallback?) {
        val checkValue = checkParam(context, paramJson)
        if (checkValue != -1) {
            CommonUtil.showToast("系统繁忙,请稍后重试(P$checkValue)")
            return
        }
        //根据paramJson中externalNO是否为空决定是否先调用查询接口
        val paramObject: JSONObject? = JSONObject(paramJson!!)
        val externalNO =
                PayResourcesUtil.getStringFromJson(paramObject, "externalNO")
        // Example: {"orderID":123,"businesstype":5,"billNO":"B1"} passes checkParam with no
        // externalNO and goes to the server query; because checkParam rejects input with both
        // numbers set, this branch runs exactly when billNO is the one given.
        if (StringUtil.emptyOrNull(externalNO)) {
            sendISNewRefundInfo(context, paramJson, onReundCallback)
        } else {
            PayRefundWidget.initRefundWidget(context, paramJson, onReundCallback)
        }
    }

    private fun sendISNewRefundInfo(context: Context?, paramJson: String?, onReundCallback: IOnReundCallback?) {
        // The request needs a FragmentManager from the current activity; when that activity is not
        // a FragmentActivity, no request is sent and neither screen opens.
        if (CtripPayInit.getCurrentActivity() is FragmentActivity) {
            PaymentSOTPClient.sendISNewRefundInfo((CtripPayInit.getCurrentActivity() as FragmentActivity).supportFragmentManager,
                    object : PaySOTPCallback<IsNewRefundInforSearchResponse> {
                        override fun onSucceed(response: IsNewRefundInforSearchResponse) {
                            // resultCode 0 leads to the native widget; any other code opens the
                            // React Native refund page with the raw JSON, and onReundCallback is
                            // not passed to it.
                            if (response.resultCode == 0) {
                                PayRefundWidget.initRefundWidget(context, paramJson, onReundCallback)
                            } else {
                                PayJumpUtil.jumpToRNPage(CtripPayInit.getCurrentActivity(),
                                        "/rn_payment/index.android.bundle?CRNModuleName=rnpayment&CRNType=1&initialPage=RefundPage&isTransparentBg=YES",
                                        paramJson)
                            }
                        }

                        // A failed request, including one with a null error, opens the native
                        // widget, the same as resultCode 0.
                        override fun onFailed(error: SOTPClient.SOTPError?) {
                            PayRefundWidget.initRefundWidget(context, paramJson, onReundCallback)
                        }
                    })
        }

    }

    /**
     * Checks run in a fixed order and the first failure wins, so a missing orderID is reported
     * even if businesstype is also missing; empty input and unparsable JSON report the same code
     * as a missing orderID.
     */
    private fun checkParam(context: Context?, paramJson: String?): Int {
        if (context == null) { //context null
            return ERROR_EMPTY_CONTEXT
        }

        if (TextUtils.isEmpty(paramJson)) { //json为空
            return ERROR_EMPTY_ORDERID
        }
        var json: JSONObject? = null
        try {
            json = JSONObject(paramJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (json == null) { //转化为json失败
            return ERROR_EMPTY_ORDERID
        }
        //orderId不能为空
        val orderID = json.optLong("orderID", -1)
        if (orderID == -1L) {
            return ERROR_EMPTY_ORDERID
        }

        val businesstype = json.optInt("businesstype", -1)

        if (businesstype == -1) {
            return ERROR_EMPTY_BUSINESSTYPE
        }

        val externalNO =
                PayResourcesUtil.getStringFromJson(json, "externalNO")
        val billNO = PayResourcesUtil.getStringFromJson(json, "billNO")
        if (TextUtils.isEmpty(externalNO) && TextUtils.isEmpty(billNO)) {
            //externalNO和billNO不能同时为空
            return ERROR_EMPTY_EXTERNALNO_WITHB_ILLNO
        }

        // Exactly one of externalNO and billNO must be set; only then is -1 returned.
        return if (!TextUtils.isEmpty(externalNO) && !TextUtils.isEmpty(billNO)) {//externalNO和billNO不能同时不空
            ERROR_EXIST_EXTERNALNOWithBill
        } else -1
    }
}
