package ctrip.android.pay.verifycomponent.setpassword

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.http.env.PayBaseUrlUtils
import ctrip.android.pay.foundation.http.env.PayUrlGenerator

/**
 * The URL always carries serviceNumCode from the constructor. The serviceCode argument does not
 * change it. The host depends on Env.isProductEnv().
 */
class PaySetPwdUrlGenerator(private val serviceNumCode: String) : PayUrlGenerator {

    override fun generate(serviceCode: String?): String {
        return if (Env.isProductEnv()) {
            "https://gateway.pay.example/restful/soa2/20553/serviceDo?serviceCode=$serviceNumCode"
        } else {
            // the payment server of the debug environment screen, when set, as for the other pay services
            (PayBaseUrlUtils.getTestServerUrl() ?: "https://gateway.test.pay.example/restful/soa2") + "/20553/serviceDo?serviceCode=$serviceNumCode"
        }
    }

}
