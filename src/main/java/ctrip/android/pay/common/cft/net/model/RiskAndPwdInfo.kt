/*
 * Holds one risk-control or password verification entry, sent as part of a list in
 * SecurityVerificationRequest.
 */
package ctrip.android.pay.common.cft.net.model

import ctrip.business.ViewModel

class RiskAndPwdInfo : ViewModel() {
    var verifyRequestId: String? = null
    var verifyCode: String? = null
    var riskVerifyToken: String? = null
    var pwdToken: String? = null
    var verifyCodeType: String? = null
    var extend: String? = null
}
