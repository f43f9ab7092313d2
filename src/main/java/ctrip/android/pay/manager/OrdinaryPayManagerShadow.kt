/*
 * Shows the pre-payment alert dialogs for an OrdinaryPayManager, reading the manager's cache bean
 * and using the optional name to fill the message text. The alert-window check and the
 * installment-status check run independently, so one call can raise two dialogs. Each dialog's
 * confirm action sets a cache bean field to -1.
 */
package ctrip.android.pay.manager

import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * 普通支付管理类影子类
 */
class OrdinaryPayManagerShadow(
    val manager: OrdinaryPayManager,
    val name: String?
) {

    /**
     * 支付前置弹窗提示的逻辑
     */
    fun preconditionBlock() {
        // Runs only when both the cache bean and its alertWindowInfo are non-null.
        manager.cacheBean?.alertWindowInfo?.let {
            if (it.type == "BU_ASSIGN_LOAN_NOT_SELECTED" || it.type == "LOAN_FAST_NOT_AVAILABLE") {
                // ViewUtil.checkString chooses between the window's own content and a default
                // resource string.
                var content = ViewUtil.checkString(
                    it.getContent(),
                    PayResourcesUtil.getString(R.string.payV2_take_spend_unuse_string)
                )
                // The name fills the format only when it is non-blank; a null, empty or whitespace
                // name falls back to a resource string.
                content = String.format(
                    content,
                    name?.takeIf { it.isNotBlank() }
                        ?: PayResourcesUtil.getString(R.string.payV2_take_spend)
                )
                AlertUtils.showSingleButtonExcute(
                    manager.fragmentActivity,
                    content, ViewUtil.checkString(
                        it.confirmBtn,
                        PayResourcesUtil.getString(R.string.pay_yes_i_know)
                    )
                ) {
                    // The confirm action sets stageCount to -1 rather than leaving the previous
                    // value in place.
                    manager.cacheBean?.stageCount = -1
                }
            }
        }
        // 根据分期选择状态弹窗提示，确认后重置状态
        if (manager.cacheBean?.selectedInstallmentStatus == 1
        ) {
            AlertUtils.showSingleButtonExcute(manager.fragmentActivity,
                manager.cacheBean.selectedInstallmentTip,
                PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
                manager.cacheBean.selectedInstallmentStatus = -1
            }
        } else if(manager.cacheBean?.selectedInstallmentStatus == 2){
            // Status 2 adds a title looked up in the cache bean's text list, which status 1 does
            // not have; any other status shows nothing.
            AlertUtils.showSingleButtonWithTitle(manager.fragmentActivity,
                manager.cacheBean.getStringFromTextList("31000101-Bankcard-Installment-01"),
                manager.cacheBean.selectedInstallmentTip,
                PayResourcesUtil.getString(R.string.pay_yes_i_know)) {

                manager.cacheBean.selectedInstallmentStatus = -1
            }
        }

    }
}
