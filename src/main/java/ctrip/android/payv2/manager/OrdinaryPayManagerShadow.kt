/*
 * Checks two flags on the manager's cache bean and shows a one-button alert for each flag that is
 * set, resetting that flag to -1 when the user confirms. A stageCount of -2 shows a formatted tip.
 * A selectedInstallmentStatus of 1 or 2 shows selectedInstallmentTip, and status 2 also gets a
 * title read from the cache bean's text list.
 */
package ctrip.android.payv2.manager

import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R

class OrdinaryPayManagerShadow(val manager: OrdinaryPayManager, val name: String?) {

    fun preconditionBlock() {
        if (manager.cacheBean?.stageCount == -2) {
            var tips = PayResourcesUtil.getString(R.string.payV2_take_spend_unuse_string)
            // Both branches fill the same placeholder: name when it has text, otherwise a default
            // resource string.
            tips = if (name.isNullOrBlank()) {
                java.lang.String.format(tips, PayResourcesUtil.getString(R.string.payV2_take_spend))
            } else {
                java.lang.String.format(tips, name)
            }
            AlertUtils.showSingleButtonExcute(manager.fragmentActivity, tips, PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
                manager.cacheBean!!.stageCount = -1
            }
        }
        // This check is independent of the stageCount check, so one call can queue both alerts.
        if (manager.cacheBean?.selectedInstallmentStatus == 1) {
            AlertUtils.showSingleButtonExcute(manager.fragmentActivity, manager.cacheBean!!.selectedInstallmentTip, PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
                manager.cacheBean!!.selectedInstallmentStatus = -1
            }
        } else if (manager.cacheBean?.selectedInstallmentStatus == 2) {
            AlertUtils.showSingleButtonWithTitle(manager.fragmentActivity,
                    manager.cacheBean!!.getStringFromTextList("31000101-Bankcard-Installment-01"),
                    manager.cacheBean!!.selectedInstallmentTip,
                    PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
                manager.cacheBean!!.selectedInstallmentStatus = -1
            }
        }
    }
}
