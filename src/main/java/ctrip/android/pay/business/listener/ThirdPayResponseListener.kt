/*
 * Base result callback with defaults 0 and an empty string. Its subinterfaces override it as a
 * no-op.
 */
package ctrip.android.pay.business.listener

interface ThirdPayResponseListener {
    /**
     * 第三方支付结果
     */
    fun onResult(result: Int? = 0, token: String?="")
}
