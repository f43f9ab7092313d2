/*
 * Immutable dialog data: a title, two remarks and two optional integral info lists that default to
 * null.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.viewmodel.IntegralInfoModel
import ctrip.business.ViewModel

data class PayWalletGuideDialogModel(
    val title: String?,
    val remark1: String?,
    val remark2: String?,
    val firstList: List<IntegralInfoModel>? = null,
    val secondList: List<IntegralInfoModel>? = null
) : ViewModel()
