/*
 * Pairs an action type string with its accompanying info, both defaulting to empty.
 */
package ctrip.android.loginbase.model.service.data.proguard

import ctrip.foundation.ProguardKeep

@ProguardKeep
data class LoginNextAction @JvmOverloads constructor(
    var actionType: String = "",
    var actionInfo: String = ""
) {
    companion object {
        /**
         * One recognized actionType value.
         */
        const val ACTION_TYPE_NEW_REGISTER = "newRegister"
    }
}
