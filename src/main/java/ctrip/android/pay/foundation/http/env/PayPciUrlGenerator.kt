/*
 * Builds service URLs in the same shape as the default generator, but against fixed front-end
 * hosts. It uses the FAT front host for UAT and FAT and the production front host otherwise, and
 * reads no config, storage or cache.
 */
package ctrip.android.pay.foundation.http.env

import ctrip.android.basebusiness.env.Env
import ctrip.foundation.util.LogUtil

object PayPciUrlGenerator : PayUrlGenerator {

    /**
     * Plain constants, so this generator's base never changes at runtime.
     */
    val frontFat = "https://m.fat-front.example/restapi/soa2"
    val frontPro = "https://m.front.example/restapi/soa2"

    override fun generate(serviceCode: String?): String {
        val baseUrl = if (Env.isProductEnv()) {
            frontPro
        } else if (Env.isUAT()) {
            frontFat
        } else if (Env.isFAT()) {
            frontFat
        } else {
            frontPro
        }
        LogUtil.d("PayPciUrlGenerator", baseUrl)
        return "$baseUrl/${generatorApiCode(serviceCode)}/json/$serviceCode"
    }

    private fun generatorApiCode(serviceCode: String?): String {
        // Matches PayDefaultUrlGenerator's mapping except that guidanceCallback falls to 22882
        // here.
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
            else -> "22882"
        }
    }
}
