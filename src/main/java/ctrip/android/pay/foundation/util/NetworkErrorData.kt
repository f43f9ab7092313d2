package ctrip.android.pay.foundation.util

import java.io.Serializable

/**
 * 网络层兜底的错误数据
 */
data class NetworkErrorData(
        val errorLevel: String,
        val desc: String,
        val serverCode:String,
        val shortServerCode:String,
        val whitelist: ArrayList<Int>? = null
):Serializable
