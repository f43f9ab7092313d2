package ctrip.android.pay.paybase.utils.interfaces

import android.content.Context

/**
 * UD WX pay point
 */
interface IPayWXPayPoint {

    // 触发拉起wx
    fun startFetchWXInfo(context: Context?)
}
