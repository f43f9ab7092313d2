/*
 * Holds one process-wide IUBTLog, set through setUbtLog.
 */
package ctrip.android.pay.third

/**
 * 获取UBT Log
 */
object PayUbtLog {
    /**
     * Renames the generated property setter on the JVM, since its default name setUbtLog would
     * clash with the explicit setUbtLog method.
     */
    @set:JvmName("ubtLogValue")
    var ubtLog: IUBTLog? = null

    @JvmStatic
    fun setUbtLog(log: IUBTLog?) {
        ubtLog = log
    }
}
