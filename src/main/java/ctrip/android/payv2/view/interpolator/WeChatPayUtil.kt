/*
 * Builds a WeChat SDK PayReq from a parsed parameter map and sends it through the app's WeChat API
 * object, returning whether the send was accepted.
 */
package ctrip.android.payv2.view.interpolator

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.thirdpay.ThirdPay
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.foundation.util.StringUtil

import java.util.HashMap

/**
 * Returns null when valueMap is null or no API object exists for the app id, and otherwise
 * sendReq's boolean; missing keys leave the matching PayReq fields null.
 */
fun sendThirdPay(mRequestViewModel: ThirdPayRequestViewModel, valueMap: HashMap<String, String>?, interpolatorName: String?): Boolean? {
    if (valueMap == null) return null
    var hasSend: Boolean? = null
    val req = PayReq()
    req.appId = valueMap["AppId"]
    req.partnerId = valueMap["PartnerId"]
    req.prepayId = valueMap["PrepayId"]
    req.nonceStr = valueMap["NonceStr"]
    req.timeStamp = valueMap["TimeStamp"]
    req.packageValue = valueMap["PackageValue"]
    req.sign = valueMap["Sign"]
    // extData carries the caller's class name along with the request.
    req.extData = interpolatorName
    PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_wxpay")
    val appId = if (StringUtil.emptyOrNull(valueMap["AppId"])) "" else valueMap["AppId"]!!
    val iwXAPI: IWXAPI? = ThirdPay.getInstance().getWeChatAPI(appId)
    WeChatLogListener.logDataIfShould()
    if (iwXAPI != null) hasSend = iwXAPI.sendReq(req)
    return hasSend
}
