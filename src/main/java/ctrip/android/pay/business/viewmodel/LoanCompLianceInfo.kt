/*
 * Holds display labels for the loan compliance payment flow, each defaulting to a Unicode-escaped
 * literal; every field is a var, so callers can overwrite them.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.business.ViewModel

class LoanCompLianceInfo : ViewModel() {

    var inputPassword = "\u8f93\u5165\u5bc6\u7801"
    var payway = "\u4ed8\u6b3e\u65b9\u5f0f"
    var changePayway = "\u66f4\u6362\u4ed8\u6b3e\u65b9\u5f0f"
    var otherPayway = "\u5176\u4ed6\u4ed8\u6b3e\u65b9\u5f0f"
    var cardConfirmPay = "\u786e\u8ba4\u652f\u4ed8"
    var cardFaceVerifyAndPay = "\u4eba\u8138\u9a8c\u8bc1\u5e76\u652f\u4ed8"

}
