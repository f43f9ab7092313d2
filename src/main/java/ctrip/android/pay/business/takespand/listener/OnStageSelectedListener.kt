/*
 * Callback for when a stage entry is picked, with its position and a model that may be null.
 */
package ctrip.android.pay.business.takespand.listener

import ctrip.android.pay.business.viewmodel.StageInfoWarpModel

interface OnStageSelectedListener {

    fun onStageSelected(position: Int, stageInfoWarpModel: StageInfoWarpModel?)

}
