package ctrip.android.pay.foundation.viewmodel

import ctrip.business.ViewModel

/**
 * users own `Bonus Points`, data model.
 */
class IntegralInfoModel : ViewModel() {

    // Brief name of the `Bonus Point`.
    @JvmField
    var name = ""

    // Number of users `Reward` points.
    @JvmField
    var amount: Long = 0
}
