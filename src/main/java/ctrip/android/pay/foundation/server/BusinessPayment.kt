/*
 * Implements execCommandImpl by always returning null, so every execCommand call gets the base
 * class's fallback error response.
 */
package ctrip.android.pay.foundation.server

import ctrip.business.BusinessRequestEntity
import ctrip.business.BusinessResponseEntity

object BusinessPayment : BusinessPaymentBase() {

    override fun execCommandImpl(realServiceCode: Int, requestEntity: BusinessRequestEntity?): BusinessResponseEntity? {
        return null
    }

}
