/*
 * Reads the face-recognition vendors from the bus action "payCommon/getSdkSupportChannels".
 */
package ctrip.android.pay.facekitwrap

import ctrip.android.bus.Bus
import ctrip.foundation.FoundationContextHolder
import kotlin.jvm.JvmStatic

object Utils {
    /**
     * 获取SDK上报的可支持的人脸识别供应商
     */
    @JvmStatic
    fun getSdkSupportChannels(): List<String> {
        val arr = mutableListOf<String>()
        val channels: List<String> = Bus.callData(FoundationContextHolder.getApplication(), "payCommon/getSdkSupportChannels") as List<String>
        // Copies the result so the caller gets its own mutable list rather than the bus's list.
        arr.addAll(channels)
        return arr
    }
}
