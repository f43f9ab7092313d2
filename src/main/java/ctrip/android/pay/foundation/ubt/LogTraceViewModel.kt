/*
 * Carries the order fields that pay trace logs attach. Both constructors go through initParam, so
 * any null argument becomes 0L, "" or the NULL business type, and the fields are never null.
 */
package ctrip.android.pay.foundation.ubt

import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum
import ctrip.business.ViewModel

class LogTraceViewModel : ViewModel {
    var mOrderID: Long = 0L
    var mRequestID: String = ""
    var mBuzTypeEnum: Int = BasicBusinessTypeEnum.NULL.value
    var mMerchantId: String = ""
    var mPayToken: String = ""

    constructor() {
        // Same result as the second constructor with every argument null.
        initParam(0L, "", BasicBusinessTypeEnum.NULL.value, "", "")
    }

    constructor(orderID: Long? = 0L, requestID: String? = "",
                buzTypeEnum: Int? = BasicBusinessTypeEnum.NULL.value,
                merchantId: String? = "", payToken: String? = "") {
        initParam(orderID, requestID, buzTypeEnum, merchantId, payToken)
    }

    private fun initParam(orderID: Long?, requestID: String?,
                          buzTypeEnum: Int?, merchantId: String?, payToken: String?) {
        // Each field falls back to its own default on null: a null orderID gives 0L.
        mOrderID = orderID ?: 0L
        mRequestID = requestID ?: ""
        mBuzTypeEnum = buzTypeEnum ?: BasicBusinessTypeEnum.NULL.value
        mMerchantId = merchantId ?: ""
        mPayToken = payToken ?: ""
    }
}
