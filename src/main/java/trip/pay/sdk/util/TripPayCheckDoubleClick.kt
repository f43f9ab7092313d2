/*
 * Rejects calls made 1–500 ms after the last accepted call, using one timestamp that all callers
 * share.
 */
package trip.pay.sdk.util

/**
 * 防重复点击工具类
 */
class TripPayCheckDoubleClick {
    companion object {
        /**
         * 上一次点击的时间戳
         */
        private var lastClickTime: Long = 0

        /**
         * 判断是否是快速点击
         */
        @JvmStatic
        val isFastDoubleClick: Boolean
            get() {
                val time = System.currentTimeMillis()
                val timeD = time - lastClickTime
                // A call 300 ms after an accepted one returns true and leaves lastClickTime
                // unchanged. A call 0 ms after it returns false.
                if (1L <= timeD && timeD < 501) {
                    return true
                }
                lastClickTime = time
                return false
            }
    }
}
