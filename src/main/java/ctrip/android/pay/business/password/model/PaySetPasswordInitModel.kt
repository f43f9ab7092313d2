/*
 * Holds the inputs that start password setup, defaulting to empty strings and false.
 */
package ctrip.android.pay.business.password.model

import ctrip.business.ViewModel

class PaySetPasswordInitModel : ViewModel() {
    var source = ""
    var passwordToken = ""
    var ext = ""
    var isFullScreen = false
}
