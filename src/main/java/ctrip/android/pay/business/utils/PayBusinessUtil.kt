/*
 * Builds JSON requests for the payment verify component and hands them over the Bus to its
 * paymentVerify routes (password and SMS checks, set password, biometric open and delete). Each
 * JSON answer is logged and then passed back to the caller's ICtripPayVerifyResultCallback. The
 * public builders fill a JSONObject, with empty strings for null inputs, and then call callVerify
 * or callVerifyV2. Those two drop the call when the Activity is null or when isNormalClick sees a
 * repeat within 500 ms; that check keeps one shared timestamp in mLastTime. biometricIdentify runs
 * the local fingerprint check itself instead of going over the Bus.
 */
package ctrip.android.pay.business.utils

import android.app.Activity
import com.alibaba.fastjson.JSON
import ctrip.android.bus.Bus
import ctrip.android.bus.BusObject
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback
import ctrip.android.pay.business.verify.fingeridentify.BiometricVerifyTools
import ctrip.android.pay.foundation.server.model.InsuranceInformationModel
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.business.pay.bus.model.InsuranceInfoModel
import org.json.JSONException
import org.json.JSONObject

class PayBusinessUtil private constructor() {

    companion object {
        const val PASSWORD_VERIFY = 1  // 密码验证

        const val FINGER_VERIFY = 2    // 指纹验证

        const val FORGETPASSWORD = 5 //验证忘记密码

        /**
         * Time in ms of the last callVerify or callVerifyV2 attempt, written by isNormalClick even
         * for rejected calls; starting at 0 makes the first call always pass.
         */
        private var mLastTime: Long = 0

        /**
         * Runs one verification step without the password page (apiCallType: 1 password, 3 check
         * SMS code, 4 send SMS code, 5 forgot password, 6 init): the request goes to the verify
         * component (paymentVerify) as its API mode reads it; the result comes to [callback].
         */
        @JvmStatic
        fun callPasswordWithApi(context: Activity?, apiCallType: Int, merchantId: String?, phoneNo: String?, smsCode: String?,
                                password: String?, source: String?, sourceToken: String?, requestID: String?, token: String?,
                                callback: ICtripPayVerifyResultCallback?, orderInfo: PayOrderCommModel? = null, countryCode: String? = null,
                                payMethod: Int = 0, isDegrade: Boolean? = false) {
            val json = JSONObject()
            // A JSONException stops filling at the failing key, but the call below still goes out
            // with the keys put so far.
            try {
                json.put("apiCallType", apiCallType)
                json.put("merchantId", merchantId ?: "")
                json.put("phoneNo", phoneNo ?: "")
                json.put("smsCode", smsCode ?: "")
                json.put("password", password ?: "")
                json.put("source", source ?: "")
                json.put("sourceToken", sourceToken ?: "")
                json.put("countryCode", countryCode ?: "")
                json.put("payMethod", payMethod)
                // A null isDegrade is sent as false.
                json.put("degradeVerify", isDegrade == true)
                if (orderInfo != null) {
                    // The order model is embedded as a fastjson string, not as a nested object.
                    json.put("orderInfo", JSON.toJSONString(orderInfo))
                }
                // With no token the request is keyed by requestID, using a fresh one from
                // PayCommonUtil when none is given; with a token only the token is sent and
                // requestID is left out.
                if (token.isNullOrEmpty()) {
                    json.put("requestID", if (requestID.isNullOrEmpty()) PayCommonUtil.getPasswordRequestId() else requestID)
                } else {
                    json.put("token", token)
                }
            } catch (e: JSONException) {
                PayLogUtil.payLogDevTrace("o_pay_call_password_api_error", e.message)
            }
            // The same token test picks the route: no token goes to showPasswordControl with
            // requestID, a token goes to showPasswordControlV2 with token.
            if (token.isNullOrEmpty()) callVerify(context, json, callback) else callVerifyV2(context, json, callback)
        }

        /**
         * Opens the pay-password check of the verify component (paymentVerify) for the order's pay
         * token: pwdHint is the text above the boxes, fingerHint the text of the fingerprint prompt;
         * notShowSuccess keeps the success toast away; the result comes to [callback].
         */
        @JvmStatic
        fun verifyPassWord(context: Activity?, pwdHint: String? = null, fingerHint: String? = null, isFullScreen: Boolean = false,
                           notShowSuccess: Boolean = true, source: String?, payToken: String?, callback: ICtripPayVerifyResultCallback?,
                           payOrderCommModel: PayOrderCommModel?, extend: String? = "") {
            val json = JSONObject()
            try {
                json.put("pwdHintText", pwdHint ?: "")
                json.put("fingerHintText", fingerHint ?: "")
                json.put("isFullScreen", isFullScreen)
                json.put("notShowSuccess", notShowSuccess)
                json.put("source", source ?: "")
                json.put("sourceToken", payToken ?: "")
                json.put("merchantId", payOrderCommModel?.merchantId ?: "")
                // Each call asks PayCommonUtil for a request id; no caller-given id is taken here.
                json.put("requestID", PayCommonUtil.getPasswordRequestId())
                json.put("ext", extend ?: "")
                if (payOrderCommModel != null) {
                    json.put("orderInfo", JSON.toJSONString(payOrderCommModel))
                }
            } catch (e: JSONException) {
                PayLogUtil.payLogDevTrace("o_pay_verify_password_error", e.message)
            }
            // This goes through the 500 ms repeat check in callVerify, so a verify started right
            // after another one is dropped without a callback.
            callVerify(context, json, callback)
        }

        /**
         * Opens the SMS-code check of the verify component (type 1) for the phone given; payMethod
         * tells the component which pay way sends the code. The result comes to [callback].
         */
        @JvmStatic
        fun verifySMSCode(context: Activity?, merchantId: String?, phoneNo: String?, countryCode: String?, showPhoneNo: String?,
                          source: String?, payToken: String?, payMethod: Int, callback: ICtripPayVerifyResultCallback?,
                          payOrderCommModel: PayOrderCommModel?) {
            val json = JSONObject()
            try {
                // Type 1 asks the component for the SMS-code check; callVerify sends it to the
                // same showPasswordControl route as the password check.
                json.put("type", 1)
                json.put("merchantId", merchantId ?: "")
                json.put("phoneNo", phoneNo ?: "")
                json.put("countryCode", countryCode ?: "")
                json.put("showPhoneNo", showPhoneNo ?: "")
                json.put("source", source ?: "")
                json.put("sourceToken", payToken ?: "")
                json.put("payMethod", payMethod)
                json.put("requestID", PayCommonUtil.getPasswordRequestId())
                if (payOrderCommModel != null) {
                    json.put("orderInfo", JSON.toJSONString(payOrderCommModel))
                }
            } catch (e: JSONException) {
                PayLogUtil.payLogDevTrace("o_pay_verify_sms_error", e.message)
            }
            callVerify(context, json, callback)
        }

        /**
         * Whether a submit answer gets the pay-success toast first: the pay succeeded (100000) and
         * no discount guide (its CRN page or extend) follows, which would take the place of the toast.
         */
        @JvmStatic
        @JvmOverloads
        fun isSubmitPayShowSuccessPayDialog(code: Int?, discountCrnUrl: String? = null, extend: String? = null): Boolean =
                code == 100000 && discountCrnUrl.isNullOrEmpty() && extend.isNullOrEmpty()

        /** The order's insurances (as the caller gave them) in the form the pay services take. */
        @JvmStatic
        fun parseInsuranceInfo(insuranceInfos: ArrayList<InsuranceInfoModel>?): ArrayList<InsuranceInformationModel> {
            val list = ArrayList<InsuranceInformationModel>()
            // A null list gives an empty list and null entries are skipped; a null provider or
            // currency becomes an empty string, while amount is copied as is.
            insuranceInfos?.filterNotNull()?.forEach {
                val model = InsuranceInformationModel()
                model.provider = it.provider ?: ""
                model.amount = it.amount
                model.currency = it.currency ?: ""
                list.add(model)
            }
            return list
        }

        /*
         *@param[context] activity实例对象
         *@param[jsonInfo] 请求参数
         *@return callback 返回验证结果 */
        fun callVerify(context: Activity?, jsonInfo: JSONObject?, callback: ICtripPayVerifyResultCallback?) {
            // Without an Activity the request is only logged and the callback is never called.
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_password_init_activity_null", jsonInfo?.toString())
                return
            }
            // A repeat within 500 ms also returns here without calling the callback, so a caller
            // waiting on it gets no answer.
            if(!isNormalClick()){
                return
            }

            val inputObj = jsonInfo?.toString() ?: ""
            PayLogUtil.logDevTrace("o_pay_qrn_call_native", params("callVerify", inputObj))
            // The wrapper logs the component's answer before passing it unchanged to the caller's
            // callback, which may be null.
            Bus.callData(context, "paymentVerify/showPasswordControl", jsonInfo, object : ICtripPayVerifyResultCallback {
                override fun onVerifyResult(outJsonObject: JSONObject?) {
                    PayLogUtil.logDevTrace("o_pay_native_call_qrn", params("callVerify", "$outJsonObject"))
                    callback?.onVerifyResult(outJsonObject)
                }
            })
        }

        /**
         * Works like callVerify but on the showPasswordControlV2 route; it shares mLastTime with
         * callVerify, so a V1 call followed within 500 ms by a V2 call drops the second.
         */
        fun callVerifyV2(context: Activity?, jsonInfo: JSONObject?, callback: ICtripPayVerifyResultCallback?) {
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_password_init_activity_null", jsonInfo?.toString())
                return
            }
            if (!isNormalClick()) {
                return
            }
            val inputParams = jsonInfo?.toString() ?: ""
            PayLogUtil.logDevTrace("o_pay_start_verifyV2", params("callVerify", inputParams))
            Bus.callData(context, "paymentVerify/showPasswordControlV2", jsonInfo, object : ICtripPayVerifyResultCallback {
                override fun onVerifyResult(outJsonObject: JSONObject?) {
                    PayLogUtil.logDevTrace("o_pay_verifyV2_result", params("callVerify", "$outJsonObject"))
                    callback?.onVerifyResult(outJsonObject)
                }
            })
        }
        /**
         * Sends the caller's JSON string as is to setPasswordInfo; unlike callVerify it has no
         * repeat-click check.
         */
        fun callSetPassword(context: Activity?, jsonInfo: String?, callback: ICtripPayVerifyResultCallback?) {
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_password_init_activity_null")
                return
            }
            PayLogUtil.logDevTrace("o_pay_qrn_call_native", params("callSetPassword", ""))
            Bus.asyncCallData(context, "paymentVerify/setPasswordInfo", object : BusObject.AsyncCallResultListener{
                override fun asyncCallResult(p0: String?, p1: Array<out Any>?) {

                    val json: JSONObject? = try {
                        // The answer is read from the string form of the first result argument; no
                        // arguments, or text that is not a JSON object, gives null to the
                        // callback.
                        if (p1 != null && p1.isNotEmpty())
                            JSONObject(p1[0].toString())
                        else null
                    } catch (e:Exception){
                        PayLogUtil.logExceptionWithDevTrace(e, "o_pay_setpassword_back_error")
                        null
                    }
                    val callBackString = json?.toString() ?: ""
                    PayLogUtil.logDevTrace("o_pay_native_call_qrn", params("callSetPassword", callBackString))
                    callback?.onVerifyResult(json)
                }
            }, jsonInfo)
        }

        /**
         * Asks the component to open biometric pay with the caller's JSON; no repeat-click check
         * applies here or in deleteBiometryGUID.
         */
        fun openBiometric(context: Activity?, jsonInfo: JSONObject?, callback: ICtripPayVerifyResultCallback?){
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_password_init_activity_null", jsonInfo?.toString())
                return
            }
            val inputParams = jsonInfo?.toString() ?: ""
            PayLogUtil.logDevTrace("o_pay_start_openBiometric", params("callVerify", inputParams))
            Bus.callData(context, "paymentVerify/openBiometric", jsonInfo, object : ICtripPayVerifyResultCallback {
                override fun onVerifyResult(outJsonObject: JSONObject?) {
                    PayLogUtil.logDevTrace("o_pay_openBiometric_result", params("callVerify", "$outJsonObject"))
                    callback?.onVerifyResult(outJsonObject)
                }
            })
        }

        /**
         * Same flow as openBiometric, on the deleteBiometryGUID route.
         */
        fun deleteBiometryGUID(context: Activity?, jsonInfo: JSONObject?, callback: ICtripPayVerifyResultCallback?){
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_password_init_activity_null", jsonInfo?.toString())
                return
            }
            val inputParams = jsonInfo?.toString() ?: ""
            PayLogUtil.logDevTrace("o_pay_start_deleteBiometryGUID", params("callVerify", inputParams))
            Bus.callData(context, "paymentVerify/deleteBiometryGUID", jsonInfo, object : ICtripPayVerifyResultCallback {
                override fun onVerifyResult(outJsonObject: JSONObject?) {
                    PayLogUtil.logDevTrace("o_pay_deleteBiometryGUID_result", params("callVerify", "$outJsonObject"))
                    callback?.onVerifyResult(outJsonObject)
                }
            })
        }

        /**
         * Runs the fingerprint check locally with BiometricVerifyTools; jsonInfo is used only for
         * the trace and is not passed to the check.
         */
        fun biometricIdentify(context: Activity?, jsonInfo: JSONObject?, callback: ICtripPayVerifyResultCallback?){
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_password_init_activity_null", jsonInfo?.toString())
                return
            }
            val inputParams = jsonInfo?.toString() ?: ""
            PayLogUtil.logDevTrace("o_pay_start_biometricIdentify", params("callVerify", inputParams))
            val fingerprint = BiometricVerifyTools(context, {
                val output = JSONObject().apply {
                    // Success is reported as resultCode 1 with a fixed message, in the same shape
                    // the failure branch uses.
                    put("resultCode", 1)
                    put("message", "验证成功")
                }
                callback?.onVerifyResult(output)
            }, {
                errorInfo, resultCode ->
                    val output = JSONObject().apply {
                        // On failure the code and text given by BiometricVerifyTools are passed on
                        // as resultCode and message.
                        put("resultCode", resultCode)
                        put("message", errorInfo)
                    }
                    callback?.onVerifyResult(output)
            })
            // Nothing is reported until startFinger runs and the check ends in one of the two
            // lambdas above.
            fingerprint.startFinger()
        }

        /**
         * Builds its own JSON for setPasswordInfo, the route callSetPassword also uses, but writes
         * no trace of the request or the answer.
         */
        fun setPassword(context: Activity?, source: String?, passwordToken: String? = "", ext: String? = "", callback: ICtripPayVerifyResultCallback?,
                        isFullPage: Boolean = false, orderInfo: PayOrderCommModel?, loadingStyle: Int? = 1, loadingText: String? = "", pageTraceId: String? = "", paymentTraceId: String? = "", payTestFriendPay: Boolean? = false ){
            if (context == null) {
                PayLogUtil.payLogDevTrace("o_pay_password_init_activity_null")
                return
            }
            val paramObject = JSONObject()
            try {
                // org.json drops a key whose value is null, so a null source, passwordToken or
                // other field leaves that key out instead of sending an empty string.
                paramObject.put("source", source)
                paramObject.put("passwordToken", passwordToken)
                paramObject.put("ext", ext)
                paramObject.put("loadingStyle", loadingStyle)
                paramObject.put("loadingText", loadingText)
                paramObject.put("isFullScreen", isFullPage)
                paramObject.put("pageTraceId", pageTraceId)
                // The payTestFriendPay flag is sent under the key forceNewVerify.
                paramObject.put("forceNewVerify", payTestFriendPay)
                paramObject.put("paymentTraceId", paymentTraceId)
                paramObject.put("orderInfo", com.alibaba.fastjson.JSONObject.toJSONString(orderInfo))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Bus.asyncCallData(context, "paymentVerify/setPasswordInfo", object : BusObject.AsyncCallResultListener{
                override fun asyncCallResult(p0: String?, p1: Array<out Any>?) {

                    val json: JSONObject? = try {
                        if (p1 != null && p1.isNotEmpty())
                            JSONObject(p1[0].toString())
                        else null
                    } catch (e:Exception){
                        PayLogUtil.logExceptionWithDevTrace(e, "o_pay_setpassword_back_error")
                        null
                    }
                    callback?.onVerifyResult(json)
                }
            }, paramObject.toString())
        }

        /**
         * Trace payload shared by the log calls: module is fixed, function names the entry point
         * (every Bus wrapper except callSetPassword passes "callVerify"), and data is the JSON
         * text.
         */
        private fun params(functionName: String, data: String): HashMap<String, String> {
            return hashMapOf(
                    "module" to "PayBusinessUtil",
                    "function" to functionName,
                    "data" to data
            )
        }

        // 500ms 内的重复调用视为重复点击
        private fun isNormalClick(): Boolean {
            var isNormal = true

            val currentTime = System.currentTimeMillis()
            val delta = currentTime - mLastTime
            // Only gaps of 1 to 500 ms count as repeats; a gap of 0 (same millisecond) or a
            // negative gap counts as normal. Example: calls at 1000 and 1300 ms give 300, which is
            // rejected; a next call at 1900 gives 600, which is accepted.
            if (delta in 1..500) {
                isNormal = false
                PayLogUtil.payLogDevTrace("o_pay_call_verify_repeat")
            }
            // The time is saved even for a rejected call, so taps every 300 ms keep being rejected
            // for as long as they go on.
            mLastTime = currentTime
            return isNormal
        }
    }
}
