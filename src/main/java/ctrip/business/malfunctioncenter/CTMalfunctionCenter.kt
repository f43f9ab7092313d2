/*
 * Process-wide forwarder that passes malfunction reports and background notices to the one handler
 * set by init. Until init runs, collect and onBackground do nothing.
 */
package ctrip.business.malfunctioncenter

object CTMalfunctionCenter {
    /**
     * 处理器
     */
    private var handler: CTMalfunctionCenterHandler? = null

    @JvmOverloads
    fun collect(
        ubtKey: String,
        value: Number,
        category: String,
        extraInfo: Map<String, String>,
        orgInfo: Map<String, Any?>,
        throwable: Throwable? = null
    ) {
        handler?.collect(ubtKey, value, category, extraInfo, orgInfo, throwable)
    }

    fun onBackground() {
        handler?.onBackground()
    }

    /**
     * 初始化
     */
    fun init(handler: CTMalfunctionCenterHandler) {
        // Each later init replaces the earlier handler. Nothing here clears it, so isEnable stays
        // true once set.
        this.handler = handler
    }

    /**
     * 模块是否可用 监控模块需要判断是否可用
     */
    fun isEnable(): Boolean = handler != null

}
