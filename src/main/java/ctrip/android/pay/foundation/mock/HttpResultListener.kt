package ctrip.android.pay.foundation.mock

interface HttpResultListener {
    /**
     * Both arguments are non-null; the result is passed as raw text.
     */
    fun onResult(status:Int, result: String)
}
