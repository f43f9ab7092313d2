/*
 * Holds the SMS code, password and phone number, each defaulting to an empty string.
 */
package ctrip.android.pay.verifycomponent.verify

import ctrip.business.ViewModel

class PayVerifyApiManager {
    class AuthInfo: ViewModel() {
        var smsCode: String = ""

        var password: String = ""
        var phoneNo: String = ""
    }
}
