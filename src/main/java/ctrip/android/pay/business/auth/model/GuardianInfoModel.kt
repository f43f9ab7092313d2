/*
 * Holds a guardian collection URL and result; guardian info is needed only when code equals "4".
 */
package ctrip.android.pay.business.auth.model

import ctrip.business.ViewModel

class GuardianInfoModel : ViewModel() {
    var guardianCollectUrl = ""
    var code = ""
    var message = ""

    fun isNeedGuardianInfo(): Boolean {
        return "4" == code
    }
}
