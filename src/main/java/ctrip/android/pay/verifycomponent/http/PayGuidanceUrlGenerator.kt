/*
 * Returns the guidance callback URL for pay requests, choosing the host by environment;
 * serviceCode does not affect the result.
 */
package ctrip.android.pay.verifycomponent.http

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.http.env.PayUrlGenerator

class PayGuidanceUrlGenerator : PayUrlGenerator {

    override fun generate(serviceCode: String?): String {
        return when {
            Env.isTestEnv() -> "https://gateway.qa.example/restapi/soa2/31775/guidanceCallback"
            else -> {
                Env.isProductEnv()
                "https://m.app.example/restapi/soa2/31775/guidanceCallback"
            }
        }
    }
}
