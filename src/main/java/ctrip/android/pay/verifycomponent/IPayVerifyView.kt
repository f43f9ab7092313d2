/*
 * Host view for verify steps: gives the activity, starts verification, and optionally switches
 * verification type.
 */
package ctrip.android.pay.verifycomponent

import androidx.fragment.app.FragmentActivity

interface  IPayVerifyView <T> {
    /**
     * 改变验证方式
     */
    fun changeVerifyType(type: Int?) {}

    /**
     * 开始验证
     */
    fun startVerify(msg: T? = null)

    /**
     * 获取聚合页
     */
    fun getTargetActivity(): FragmentActivity?
}
