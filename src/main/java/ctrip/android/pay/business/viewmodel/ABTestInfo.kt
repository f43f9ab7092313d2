/*
 * Holds A/B test flags as strings, most of them defaulting to empty. isTakeSpendCompliance is true
 * only when loanComplianceStyle is exactly "B".
 */
package ctrip.android.pay.business.viewmodel

import ctrip.business.ViewModel

/**
 * ABtest model
 */
class ABTestInfo : ViewModel() {
    /*  A/BTest  */
    var DiscountToastShow = ""
    var FullPageShow = ""
    var TopPageShow = ""
    var TripPointDialog = ""
    var IsFirstOfFnc = ""
    var PlusSignShow = ""
    var PayJeys = ""
    var HitDisountBankName = ""
    var RecommendStyle = ""
    var IsTakeSpendNew = ""
    var loanComplianceStyle = ""
    var deductCopy = ""
    var keyboard = ""

    /**
     * requirePolling and LoanPay1130Risk default to null rather than empty, so readers must handle
     * null.
     */
    var requirePolling: String? = null

    var LoanPay1130Risk : String? = null
    var pre_loan_change_style = ""
    /** "B": fingerprint checks go through the new identify switch. */
    var newFingerSwitch = ""

    fun isTakeSpendCompliance(): Boolean {
        return "B" == loanComplianceStyle
    }
}
