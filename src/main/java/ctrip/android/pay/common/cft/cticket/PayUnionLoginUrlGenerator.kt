/*
 * Builds the unionLogin endpoint from the CFT base URL, a fixed path segment and the service code.
 * In FAT and UAT environments it appends a subEnv query parameter, and it logs the resulting URL.
 */
package ctrip.android.pay.common.cft.cticket

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.http.env.PayBaseUrlUtils
import ctrip.android.pay.foundation.http.env.PayUrlGenerator
import ctrip.android.pay.foundation.util.PayLogUtil

class PayUnionLoginUrlGenerator : PayUrlGenerator {
    override fun generate(serviceCode: String?): String {
        val realUrl:String = if (Env.isFAT()) {
            PayBaseUrlUtils.getCFTUrl() + "/22160/" + serviceCode + "?subEnv=fat4432"
        } else if (Env.isUAT()) {
            PayBaseUrlUtils.getCFTUrl() + "/22160/" + serviceCode + "?subEnv=fat4432"
        } else {
            // For example, serviceCode "unionLogin" gives the CFT base URL followed by
            // "/22160/unionLogin".
            PayBaseUrlUtils.getCFTUrl() + "/22160/" + serviceCode
        }
        PayLogUtil.payLogDevTrace("o_pay_UnionLoginUrlGenerator", realUrl)
        return realUrl
    }
}
