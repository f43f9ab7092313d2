/*
 * Base result fields for login responses: a numeric return code that defaults to 0 and a message
 * that defaults to empty.
 */
package ctrip.android.loginbase.model.service.data.proguard.base

import ctrip.foundation.ProguardKeep

@ProguardKeep
open class LoginResultData {

    /**
     * 返回码
     */
    @JvmField
    var returnCode: Int = 0

    /**
     * 提示文本
     */
    @JvmField
    var message: String = ""

}
