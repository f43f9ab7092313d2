package ctrip.android.pay.business.listener

/** Told a flow's result as a number (0 success, 1 failure). */
fun interface OnResultByNumber {
    fun onResult(result: Int)
}
