/*
 * Holds a referenceID and a verifyCode, both var and so reassignable after construction.
 */
package ctrip.android.pay.scan.viewmodel

import ctrip.business.ViewModel

data class RiskVerifyData(
        var referenceID: String,
        var verifyCode: String
) : ViewModel()
