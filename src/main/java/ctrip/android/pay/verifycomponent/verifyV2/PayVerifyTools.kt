/*
 * Builds the JSONObjects passed through the verify flow: degrade-verify parameters, failure
 * results and success results. Null strings become "" and a null supportDegrade becomes false, so
 * those keys are always present. The one exception is resultMessage: org.json drops a key whose
 * value is null.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import org.json.JSONObject

/**
 * forgotPasswordUrl is stored under the key "forgetUrl".
 */
fun buildeDegradeVerifyData(supportDegrade: Boolean?, degradeVerifyData:String?, forgotPasswordUrl: String?, isLockPsw: Boolean = false): JSONObject {
    var degradeVerifyParamModel = JSONObject()
    degradeVerifyParamModel.put("supportDegrade", supportDegrade?:false)
    degradeVerifyParamModel.put("degradeVerifyData", degradeVerifyData?:"")
    degradeVerifyParamModel.put("forgetUrl", forgotPasswordUrl?:"")
    degradeVerifyParamModel.put("isLockPsw", isLockPsw)
    return degradeVerifyParamModel
}

/**
 * Example: buildFailedResult("r1") gives {"resultCode":2,"requestID":"r1"} with no resultMessage,
 * because info is null.
 */
fun buildFailedResult(requestID: String?, info:String? = null, resultCode: Int = 2): JSONObject {
    var departureObj = JSONObject()
    departureObj.put("resultCode", resultCode)
    departureObj.put("resultMessage", info)
    departureObj.put("requestID", requestID?:"")
    return departureObj
}

/**
 * Example: buildSucceedResult(null, "t") gives token "t", resultCode 1 and requestID "".
 */
fun buildSucceedResult(requestID: String?, token:String?, resultCode: Int = 1): JSONObject {
    var departureObj = JSONObject()
    departureObj.put("token", token?:"")
    departureObj.put("resultCode", resultCode)
    departureObj.put("requestID", requestID?:"")
    return departureObj
}
