/*
 * Verification reply that adds a signature value to the common response head.
 */
package ctrip.android.pay.common.cft.net.model

import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse

class SecurityVerificationResponse : PayHttpBaseResponse() {
    var sinatureValue //签名值
            : String? = null
}
