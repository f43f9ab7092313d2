/*
 * Holds experiment switch values as plain mutable fields; PayCfafo and NewFingerSwitch are
 * nullable, while keyboard is never null.
 */
package ctrip.android.pay.verifycomponent.model

import ctrip.business.ViewModel

class PayPasswordABTestModel : ViewModel() {
    /**
     * 新版验证公拢实验
     */
    var PayCfafo : String? = ""

    var NewFingerSwitch : String? = ""

    var keyboard : String = ""
}
