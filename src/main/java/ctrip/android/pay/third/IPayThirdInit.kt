/*
 * Optional setup hook that PayThirdAPI.init calls on the union-pay task when the task implements
 * it.
 */
package ctrip.android.pay.third

import android.content.Context

/**
 * 初始化第三方
 */
interface IPayThirdInit {
    fun init(application: Context?)
}
