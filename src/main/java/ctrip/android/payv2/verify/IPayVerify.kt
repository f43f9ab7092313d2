/*
 * Common contract for verification steps: verify receives the continuation callback to run.
 */
package ctrip.android.payv2.verify

interface IPayVerify {

    fun verify(callback: () -> Unit)

}
