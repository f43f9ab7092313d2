/*
 * Holds trip point deduction info, its open flag and a tag, with a clone that gives the copy its
 * own infoModel.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.server.model.CreditDeductionInfomationModel
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.business.ViewModel

class PayTripPointInfoModel : ViewModel() {
    @JvmField
    var infoModel: CreditDeductionInfomationModel? = null
    var tripPointOpen = false
    var tagShowModel: TagShowModel? = null

    public override fun clone(): PayTripPointInfoModel {
        var model: PayTripPointInfoModel? = null
        try {
            // super.clone is shallow, so tagShowModel stays shared; infoModel is replaced only
            // when non-null.
            model = super.clone() as PayTripPointInfoModel
            if (infoModel != null) {
                model.infoModel = infoModel!!.clone()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return model!!
    }
}
