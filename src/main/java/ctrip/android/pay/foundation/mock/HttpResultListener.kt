package ctrip.android.pay.foundation.mock

interface HttpResultListener {
    /**
     * The result is passed as raw text, null when there is none.
     */
    fun onResult(status:Int, result: String?)
}
