/*
 * Builds a service URL from the CFT base address in PayBaseUrlUtils, a fixed path segment and the
 * service code, and logs the base address first.
 */
package ctrip.android.pay.common.cft.net

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.http.env.PayBaseUrlUtils
import ctrip.android.pay.foundation.http.env.PayUrlGenerator
import ctrip.android.pay.foundation.util.PayLogUtil

/**
 * 从PayBaseUrlUtils获取地址
 */
class PayCftUrlGenerator : PayUrlGenerator {
    override fun generate(serviceCode: String?): String {
        val baseAddress = PayBaseUrlUtils.getCFTUrl()
        PayLogUtil.payLogDevTrace("o_pay_cftUrlGenerator", baseAddress)
        // FAT and UAT add the same subEnv query, so saveDigitalCertificateInfo ends in
        // /33719/saveDigitalCertificateInfo?subEnv=fat4408. Other environments omit the query, and
        // a null serviceCode appears as the text null.
        if (Env.isFAT()) {//FAT环境，需要加上subEnv
            return "$baseAddress/33719/$serviceCode?subEnv=fat4408"
        } else if (Env.isUAT()) {
            return "$baseAddress/33719/$serviceCode?subEnv=fat4408"
        }
        return "$baseAddress/33719/$serviceCode"
    }
}
