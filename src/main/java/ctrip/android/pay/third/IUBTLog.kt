/*
 * Logging sink for dev traces, optionally with a map, and for exceptions; it is installed through
 * PayUbtLog.
 */
package ctrip.android.pay.third

interface IUBTLog {
    fun logDevTrace(tag: String?)
    fun logDevTrace(tag: String?, map: Map<String, Any>?)
    fun logExceptionWithDevTrace(exception: Throwable?, tag: String?)
}
