/*
 * Closes out a wallet password-setting flow for analytics and never calls back to the page. doJob
 * acts only when the input has type 1 and resultCode 1. It then checks which scene flag is set to
 * true in PayDataStore, logs the matching completion action with the stored order trace model, and
 * removes that flag and the order info. The companion keys are the PayDataStore names read and
 * cleared here.
 */
package ctrip.android.payv2.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONObject

/**
 * wallet business finish
 */
class WalletBusinessFinishJob : AbstractJob {

    constructor(h5Fragment: Fragment) : super(h5Fragment) {}

    constructor(activity: Activity) : super(activity) {}

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        if (inJsonObj != null) {
            // optInt yields 0 for absent or non-numeric fields, so missing values simply fail the
            // check below.
            val type = inJsonObj.optInt("type")
            val resultCode = inJsonObj.optInt("resultCode")

            if (type == 1 && resultCode == 1) {
                // Loan-pay wins if both flags are true; only its flag is then removed, leaving the
                // gift-card flag in place.
                if (PayDataStore.getValue(SCENE_PASSWORD_SETTING_LOAN_PAY) == true) {
                    PayLogUtil.payLogAction("c_pay_setpassword_loanpay_complete",
                        PayDataStore.getValue(DATA_ORDER_INFO) as? LogTraceViewModel)
                    PayDataStore.removeValue(SCENE_PASSWORD_SETTING_LOAN_PAY)
                } else if (PayDataStore.getValue(SCENE_PASSWORD_SETTING_GIFT_CARD) == true) {
                    PayLogUtil.payLogAction("c_pay_setpassword_wallet_complete",
                        PayDataStore.getValue(DATA_ORDER_INFO) as? LogTraceViewModel)
                    PayDataStore.removeValue(SCENE_PASSWORD_SETTING_GIFT_CARD)
                }
                // Order info is cleared on every type 1 / code 1 finish, even when neither scene
                // flag was set.
                PayDataStore.removeValue(DATA_ORDER_INFO)
            }
        }
    }

    companion object {
        const val SCENE_PASSWORD_SETTING_LOAN_PAY = "password_setting_loan_pay"
        const val SCENE_PASSWORD_SETTING_GIFT_CARD = "password_setting_gift_card_pay"
        const val DATA_ORDER_INFO = "DATA_ORDER_INFO"
    }
}
