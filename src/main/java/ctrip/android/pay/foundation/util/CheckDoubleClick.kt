package ctrip.android.pay.foundation.util

/**
 * Tells a second tap within 500 ms from a real one.
 */
object CheckDoubleClick {
    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        if (Math.abs(time - lastClickTime) < INTERVAL) {
            return true
        }
        lastClickTime = time
        return false
    }
}
