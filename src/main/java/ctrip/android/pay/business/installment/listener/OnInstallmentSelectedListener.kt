/*
 * Contract for reacting when the user picks an installment option at a given list position.
 */
package ctrip.android.pay.business.installment.listener

import ctrip.android.pay.business.viewmodel.StageInfoWarpModel

/**
 * 分期选项点击事件
 */
interface OnInstallmentSelectedListener {
    fun onInstallmentSelected(position: Int, stageInfoWarpModel: StageInfoWarpModel)
}
