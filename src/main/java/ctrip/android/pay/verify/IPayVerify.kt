/*
 * Contract for a verification step given a no-argument completion callback.
 */
package ctrip.android.pay.verify

interface IPayVerify {
    fun verify(callback: () -> Unit)
}
