/*
 * Raises a warning when a user enters the same kind of cashier too many times within a short
 * window. The two public entry points pull a token and a type label out of either a scheme URI or
 * an order JSON string, then hand them to enterPay. enterPay first sets the shared HTTP common
 * parameters. It then keeps, per type label, a window start time and the list of tokens seen in
 * that window. Once the list reaches the configured count inside the configured time, it logs a P1
 * alarm with all the tokens and restarts the window.
 */
package ctrip.android.pay.business.utils

import android.net.Uri
import android.text.TextUtils
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object PayEnterAlarmUtils {

    /**
     * Start of the current counting window per type label, in epoch milliseconds; a missing entry
     * or 0 means no window has started yet.
     */
    private val enterTimestampMap: ConcurrentHashMap<String, Long> by lazy {
        ConcurrentHashMap()
    }
    /**
     * Tokens counted in the current window per type label; the map is concurrent, but each list is
     * a plain MutableList.
     */
    private val enterPayTokenMap: ConcurrentHashMap<String, MutableList<String>> by lazy {
        ConcurrentHashMap()
    }
    /**
     * Prefers tradeNo and falls back to payToken, and uses initialPage as the type label; for
     * example "...?tradeNo=T1&initialPage=payment" reports ("payment", "T1"). A null scheme
     * becomes empty, so only the common parameters get set.
     */
    @JvmStatic
    fun enterPayForScheme(scheme: String?) {
        val url = scheme ?: ""
        var payToken = ""
        var initialPage = ""
        try {
            val uri = Uri.parse(url)
            payToken = uri.getQueryParameter("tradeNo") ?: ""
            initialPage = uri.getQueryParameter("initialPage") ?: ""
            if (TextUtils.isEmpty(payToken)) {
                payToken = uri.getQueryParameter("payToken") ?: ""
            } else {
                //交易单号不为空时，以交易单号作为标识
                enterPay(initialPage, payToken, false)
                return
            }
        } catch (e: Exception) {
            // After a parse failure it still reports below, with whatever values were read before
            // the exception.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_parse_enterPay_scheme_exception")
        }
        enterPay(initialPage, payToken, false)
    }

    /**
     * Invalid or null JSON leaves the token empty, so enterPay only sets the common parameters and
     * skips alarm tracking.
     */
    @JvmStatic
    fun enterPayForTask(payType: String?, payOrderInfo: String?) {
        var payToken = ""
        try {
            val jsonObject = JSONObject(payOrderInfo ?: "")
            payToken = jsonObject.optString("payToken", "")
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_parse_enterPay_json_exception")
        }
        enterPay(payType ?: "", payToken, true)
    }

    /**
     * 传入通道与payToken进行数据上报。
     * payType:预付收银台(payment)，后付收银台(fastPay)，其余为支付收银台
     *
     */
    private fun enterPay(payType: String, payToken: String, isForward: Boolean) {

        // Runs before the empty check so the common parameters are set even when nothing is
        // counted.
        PayHttpServerHelper.initCommonParams(payToken, isForward, payType)
        if (TextUtils.isEmpty(payToken) || TextUtils.isEmpty(payType)) return
        //缓存交易开始时间
        if ((enterTimestampMap[payType] ?: 0L) <= 0) {
            enterTimestampMap[payType] = System.currentTimeMillis()
        }
        val nowTimestamp = System.currentTimeMillis()
        if (enterPayTokenMap[payType] == null) {
            enterPayTokenMap[payType] = mutableListOf()
        }
        //判断是否满足告警要求
        if (nowTimestamp - (enterTimestampMap[payType] ?: 0L) <= PayMobileConfig.enterPayAlarmTimes()) {
            enterPayTokenMap[payType]?.add(payToken)
            if ((enterPayTokenMap[payType]?.size ?: 0) >= PayMobileConfig.enterPayAlarmCount()) {
                //上报告警
                val payOrderCommModel = PayOrderCommModel().apply {
                    this.payToken = payToken
                }
                // Registers a model carrying the current token with the SOTP client before the
                // alarm is logged.
                CtripPaySOTPClient.setPayOrderCommModel(payOrderCommModel)
                val params = hashMapOf<String, Any>()
                // The list's toString gives a bracketed, comma-separated form such as "[T1, T2,
                // T3]".
                val payTokenArray = enterPayTokenMap[payType]?.toString() ?: ""
                params["payTokens"] = payTokenArray
                params["payType"] = payType
                val payTypeString: String =
                    if (TextUtils.equals(payType, "payment")) "预付收银台"
                    else if (TextUtils.equals(payType, "fastPay")) "后付收银台" else "支付收银台"
                PayLogUtil.logDevTraceWithWarn("o_pay_enter_cashier_alarm",
                        "用户在${PayMobileConfig.enterPayAlarmTimes()}" +
                                "ms内连续进入${payTypeString}${enterPayTokenMap[payType]?.size}次",
                        "P1", params)
                //重置缓存
                enterPayTokenMap[payType]?.clear()
                // The window restarts at the alarm time with an empty list, so another alarm needs
                // a full count of new entries.
                enterTimestampMap[payType] = nowTimestamp
            }
        } else {
            //如果两时间累计超过配置时间，重置
            enterTimestampMap[payType] = nowTimestamp
            // The window starts over with the current entry as its first token.
            enterPayTokenMap[payType]?.clear()
            enterPayTokenMap[payType]?.add(payToken)
        }
    }
}
