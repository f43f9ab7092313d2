package ctrip.android.pay.third

/**
 * 获取UBT Log
 */
object PayUbtLog {
    /**
     * Null until some caller assigns it.
     */
    var ubtLog: IUBTLog? = null
}
