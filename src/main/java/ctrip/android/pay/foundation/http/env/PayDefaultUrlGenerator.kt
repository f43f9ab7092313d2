/*
 * Builds a full service URL as base/apiCode/json/serviceCode. The base comes from PayBaseUrlUtils
 * for the current environment, and the API code is picked from the service name.
 */
package ctrip.android.pay.foundation.http.env

import ctrip.android.basebusiness.env.Env
import ctrip.foundation.util.LogUtil

object PayDefaultUrlGenerator : PayUrlGenerator {
    override fun generate(serviceCode: String?): String {
        val baseUrl = if (Env.isProductEnv()) {
            PayBaseUrlUtils.getProUrl()
        } else if (Env.isUAT()) {
            PayBaseUrlUtils.getUatUrl()
        } else if (Env.isFAT()) {
            PayBaseUrlUtils.getFatUrl()
        } else {
            // Environments that are neither production, UAT nor FAT use the production base.
            PayBaseUrlUtils.getProUrl()
        }
        LogUtil.d("PayDefaultUrlGenerator", baseUrl)
        return "$baseUrl/${generatorApiCode(serviceCode)}/json/$serviceCode"
    }

    private fun generatorApiCode(serviceCode: String?): String {
        // guidanceCallback alone maps to 31775; a null or unlisted code falls to 22882.
        return when (serviceCode) {
            "calculateAmount",
            "continuePay",
            "submitPayment",
            "callBankPhoneService",
            "applePaySubmit",
            "queryPayResult",
            "queryRefundInfo",
            "saveUsedCard",
            "thirdPaySign",
            "sendEmail",
            "bindPaySubmit",
            "queryDccExchangeRate",
            "sendMessage",
            "verifyReceipt",
            "threeDSPaySubmit",
            "upmpVerify" -> "22888"
            "guidanceCallback" -> "31775"
            else -> "22882"
        }
    }

}
