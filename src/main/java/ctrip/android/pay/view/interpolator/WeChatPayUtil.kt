/*
 * Builds a WeChat pay request from server-supplied string fields, tags it with the interpolator
 * name, logs the start and any app id mismatch against the local WeChat app id, then sends it
 * through the API that ThirdPay returns for that app id.
 */
package ctrip.android.pay.view.interpolator

import com.tencent.mm.opensdk.modelpay.PayReq

import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.thirdpay.ThirdPay
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.foundation.util.StringUtil

import java.util.HashMap

/**
 * Returns null when the map is null or no API is found for the app id, otherwise the send result.
 */
fun sendThirdPay(mRequestViewModel: ThirdPayRequestViewModel, valueMap: HashMap<String, String>?, interpolatorName: String?): Boolean? {
    if (valueMap != null) {
        var appId = ""
        val req = PayReq()

        req.appId = valueMap["AppId"]
        req.partnerId = valueMap["PartnerId"]
        req.prepayId = valueMap["PrepayId"]
        req.nonceStr = valueMap["NonceStr"]
        req.timeStamp = valueMap["TimeStamp"]
        req.packageValue = valueMap["PackageValue"]
        req.sign = valueMap["Sign"]
        req.extData = interpolatorName
        PayLogTraceUtil.logTrace(mRequestViewModel.logTrace, "o_pay_begin_wxpay")
        if (!StringUtil.emptyOrNull(valueMap["AppId"])) {
            appId = valueMap["AppId"]!!
        }
        val localAppId = PayWechatUtil.getWechatAppid()
        // A missing or empty AppId stays the empty string, which is still compared here and used
        // for the API lookup below.
        if (appId != localAppId) {
            payFullLinkLog("o_pay_wechat_appId_error", "微信appId不一致", hashMapOf("appID" to appId, "local_appID" to localAppId))
        }
        val bestApi = ThirdPay.getInstance().getWeChatAPI(appId)
        WeChatLogListener.logDataIfShould()
        return bestApi?.sendReq(req)
    }
    return null
}
