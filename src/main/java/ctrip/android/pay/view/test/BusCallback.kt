package ctrip.android.pay.view.test

/**
 * Result of a Bus call made from the pay test console.
 */
interface BusCallback {
    fun onSuccess(vararg obj: Any?)

    fun onError(s: String?, vararg obj: Any?)
}
