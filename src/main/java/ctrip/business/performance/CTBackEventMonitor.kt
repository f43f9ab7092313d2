/*
 * Forwards back presses, page finishes and cancel calls to a single handler installed by init.
 * Every call is dropped silently while no handler is set, and isEnable reports whether one is set.
 */
package ctrip.business.performance

import android.app.Activity

object CTBackEventMonitor {
    /**
     * 处理器
     */
    private var handler: CTBackEventHandler? = null

    /**
     * Values callers pass as pageType.
     */
    const val PAGE_TYPE_CRN = "crn"
    const val PAGE_TYPE_NATIVE = "native"

    @JvmOverloads
    public fun onBackPressed(activity: Activity, pageType: String, ext: Map<String, String>? = null) {
        handler?.onBackPressed(activity, pageType, ext)
    }

    public fun onPageFinish(activity: Activity, from: String) {
        handler?.onPageFinish(activity, from)
    }

    public fun cancel() {
        handler?.cancel()
    }

    fun init(handler: CTBackEventHandler) {
        this.handler = handler
    }

    /**
     * 模块是否可用 监控模块需要判断是否可用
     */
    fun isEnable(): Boolean {
        return null != handler
    }
}
