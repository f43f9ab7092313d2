/*
 * Reuses the shared SMS risk verification presenter for fast pay and overrides only the page id it
 * reports.
 */
package ctrip.android.pay.fastpay.function.risk

import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.business.risk.verify.sms.RiskVerifyPresenter
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo

/**
 * 短信风控验证界面mvp模式
 */
class FastPaySMSRiskVerifyPresenter(requestInfo: RiskSubmitRequestInfo?, subType: RiskSubtypeInfo?) : RiskVerifyPresenter(requestInfo, subType) {

    override fun pageID(): String {
        return "pay_fast_pay_sms"
    }
}
