/*
 * Finishes the wallet password-setting flow when H5 reports it complete. doJob reads scene flags
 * and order info that were put into PayDataStore earlier. It logs a completion action for the
 * matching scene and clears those entries, and it never calls the listener back.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONObject

class WalletBusinessFinishJob : AbstractJob {
    /**
     * These are the PayDataStore keys this job reads and removes. Another writer has to use the
     * same strings for the flags to match.
     */
    companion object {
        const val DATA_ORDER_INFO = "DATA_ORDER_INFO"
        const val SCENE_PASSWORD_SETTING_LOAN_PAY = "password_setting_loan_pay"
        const val SCENE_PASSWORD_SETTING_GIFT_CARD = "password_setting_gift_card_pay"
    }

    constructor(h5Fragment: Fragment) : super(h5Fragment)
    constructor(activity: Activity) : super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener?) {
        inJsonObj ?: return
        // optInt yields 0 for a missing or non-numeric field, so an incomplete request just fails
        // the check below.
        val type = inJsonObj.optInt("type")
        val resultCode = inJsonObj.optInt("resultCode")
        if (type == 1 && resultCode == 1) {
            // Comparing with true treats a missing value, or any non-Boolean value, as false.
            val isLoanScene: Boolean = PayDataStore.getValue(SCENE_PASSWORD_SETTING_LOAN_PAY) == true
            // The loan scene wins. The gift-card flag is checked only when the loan flag is not
            // true, so if both are set, the gift-card flag stays in the store.
            if(isLoanScene) {
                // The order info is cast safely. If it is absent or of another type, the action is
                // logged with null.
                PayLogUtil.payLogAction("c_pay_setpassword_loanpay_complete", PayDataStore.getValue(DATA_ORDER_INFO) as? LogTraceViewModel)
                PayDataStore.removeValue(SCENE_PASSWORD_SETTING_LOAN_PAY)
            }else{
                val isGiftCardScene: Boolean = PayDataStore.getValue(SCENE_PASSWORD_SETTING_GIFT_CARD) == true
                if(isGiftCardScene) {
                    PayLogUtil.payLogAction("c_pay_setpassword_wallet_complete", PayDataStore.getValue(DATA_ORDER_INFO) as? LogTraceViewModel)
                    PayDataStore.removeValue(SCENE_PASSWORD_SETTING_GIFT_CARD)
                }
            }
            // Order info is cleared on every success, even when neither scene flag was set.
            PayDataStore.removeValue(DATA_ORDER_INFO)
        }
    }
}
