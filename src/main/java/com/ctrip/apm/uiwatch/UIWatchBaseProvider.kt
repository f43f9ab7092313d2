package com.ctrip.apm.uiwatch

import java.util.concurrent.ConcurrentHashMap

/**
 * Supplies extra trace parameters and white-screen SDK readiness; the concurrent map allows access
 * from several threads.
 */
interface UIWatchBaseProvider  {

    /**
     * 额外的 Trace 扩展参数
     */
    fun getTraceExtParam(): ConcurrentHashMap<String,String>

    /**
     * 白屏检测 SDK 是否就绪
     */
    fun whiteScreenSDKReady(): Boolean
}
