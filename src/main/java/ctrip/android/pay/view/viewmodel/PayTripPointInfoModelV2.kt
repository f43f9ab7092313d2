/*
 * Holds a credit deduction, an on/off flag and a tag model, and its clone gives the copy a
 * separately cloned deduction.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.http.model.CreditDeduction
import ctrip.business.ViewModel

class PayTripPointInfoModelV2: ViewModel() {
    @JvmField
    var infoModelV2: CreditDeduction? = null
    // 控制开关用的，是否打开了积分开关
    var tripPointOpen = false
    var tagShowModel: TagShowModel? = null

    override fun clone(): PayTripPointInfoModelV2 {
        var result: PayTripPointInfoModelV2? = null
        try {
            result = super.clone() as PayTripPointInfoModelV2
            infoModelV2?.let {
                // The deduction is cloned on its own so the copy gets its own object; tagShowModel
                // gets no such step.
                result.infoModelV2 = it.clone()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If super.clone throws, the exception is printed, result stays null and this throws
        // NullPointerException.
        return result!!
    }
}
