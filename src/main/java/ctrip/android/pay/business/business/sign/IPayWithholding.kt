/*
 * A withholding flow opens signing, reports back when the user returns, then is released.
 */
package ctrip.android.pay.business.business.sign

import android.app.Activity

interface IPayWithholding {

    /**
     * 拉起签约
     */
    fun openWithholding(activity: Activity?, url: String?, source: Int?): Boolean

    /**
     * 用户离开应用后重新回到前台时调用
     */
    fun callback2Caller()

    fun recycle()
}
