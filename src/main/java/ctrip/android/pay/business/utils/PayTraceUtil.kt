/*
 * Collects the current order, request and merchant ids from PayOrderCommModel into a trace map,
 * passing empty strings for the last two fields.
 */
package ctrip.android.pay.business.utils

import ctrip.android.pay.business.viewmodel.PayOrderCommModel
import ctrip.android.pay.foundation.util.PayLogUtil

internal fun payTraceBaseInfo(): HashMap<String, Any> {
    // The returned map is cast to HashMap, so this throws if getTraceExt returns another kind of
    // map.
    return PayLogUtil.getTraceExt(PayOrderCommModel.orderId,
            PayOrderCommModel.requestId,
            PayOrderCommModel.merchantId, "", "") as HashMap<String, Any>
}
