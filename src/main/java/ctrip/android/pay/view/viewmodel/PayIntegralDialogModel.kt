/*
 * Immutable data for a points dialog: item list, actual amount, description and detail title, all
 * nullable.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.foundation.viewmodel.IntegralInfoModel

data class PayIntegralDialogModel(
    val contentList: List<IntegralInfoModel>? = null,
    val actualAmount: Long? = 0,
    val desc: String? = "",
    val detailTitle: String? = ""
)
