/*
 * Contract through which installment logic drives a stage list view: loading state, selected and
 * listed stages, the empty case and removal of discounts.
 */
package ctrip.android.pay.installment

import android.content.Context
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel

interface IPayInstallmentView {

    fun getContext(): Context?

    fun showStageLoading()

    fun stopStageLoading()

    fun updateStageInfos(selectedModel: StageInfoWarpModel?, stageList: List<StageInfoWarpModel>?)

    fun selectedSuccess()

    fun stageInfosEmpty()

    fun removeDiscount(needMatchDiscount: Boolean)

    fun updateExtraInfos(selectedModel: StageInfoWarpModel?)

    fun removeInstallmentDiscount()
}
