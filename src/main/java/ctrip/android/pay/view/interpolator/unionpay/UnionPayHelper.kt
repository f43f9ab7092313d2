/*
 * Builds a text listing the UnionPay-related payment methods a device can use, and maps payment
 * type strings to log keys for start, success, failure and cancel. The four key-mapping methods
 * work the same way. "UnionPayTask" gets a quickpass key. "HuaweiPay", "MiPay" and "SamsungPay"
 * share one union_phone key. Any other value, including null, yields an empty string.
 */
package ctrip.android.pay.view.interpolator.unionpay

import android.content.Context
import android.text.TextUtils

import ctrip.android.pay.business.utils.PayDeviceUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.third.IPayUnionThird
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.pay.third.PayThirdFactory

object UnionPayHelper {

    /**
     * The result grows in steps. "SE UnionPay," is added first when the task is supported. Then
     * the task's own way name is appended and returned at once, or else a brand name from the
     * device maker checks is appended. For example, a supported Huawei device whose task name is
     * empty gives "SE UnionPay,Huawei Pay". An unsupported Xiaomi device gives "Mi Pay". With no
     * match at all, the result is "".
     */
    fun getAllSupportPayWays(context: Context): String{
        var result = ""
        if (PayThirdAPI.isSupportPay("UnionPayTask", context)){
            result += "SE UnionPay,"
            PayLogUtil.payLogDevTrace("o_pay_unionpay_Installed")
        }
        val unionPay = PayThirdFactory.createPayThirdTask("UnionPayTask")
        // A non-empty way name from the task ends the method here, so the device maker checks
        // below are skipped.
        if (unionPay != null && unionPay is IPayUnionThird && !TextUtils.isEmpty(unionPay.getSupportPayWayName())){
            result += unionPay.getSupportPayWayName()
            return result
        }
        // Only the first matching maker is appended, so at most one brand name is added.
        if (FingerPassUtil.isHuaWeiDevice()) {
            result += "Huawei Pay"
        } else if (FingerPassUtil.isXiaoMiDevice()) {
            result += "Mi Pay"
        } else if (FingerPassUtil.isSamSungDevice()) {
            result += "Samsung Pay"
        }
        return result
    }

    /**
     * This check uses PayDeviceUtil, not the FingerPassUtil check used in getAllSupportPayWays.
     */
    fun isPreSupportSamsungPay(): Boolean{
        return PayDeviceUtil.isSamSungDevice()
    }

    fun getSuccessName(payType: String?): String{
        return when(payType){
            "UnionPayTask" -> "o_pay_quickpass_success"
            "HuaweiPay", "MiPay", "SamsungPay" -> "o_pay_union_phone_success"
            else -> ""
        }
    }

    fun getFailName(payType: String?): String{
        return when(payType){
            "UnionPayTask" -> "o_pay_quickpass_fail"
            "HuaweiPay", "MiPay", "SamsungPay" -> "o_pay_union_phone_fail"
            else -> ""
        }
    }

    fun getUserCancelName(payType: String?): String{
        return when(payType){
            "UnionPayTask" -> "o_pay_quickpass_cancel"
            "HuaweiPay", "MiPay", "SamsungPay" -> "o_pay_union_phone_cancel"
            else -> ""
        }
    }

    fun getStartPayName(payType: String?): String{
        return when(payType){
            "UnionPayTask" -> "o_pay_quickpass_start_pay"
            "HuaweiPay", "MiPay", "SamsungPay" -> "o_pay_union_phone_start_pay"
            else -> ""
        }
    }

}
