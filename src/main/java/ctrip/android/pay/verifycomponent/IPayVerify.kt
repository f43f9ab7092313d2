/*
 * Contract for one payment verification step, which runs its callback on success.
 */
package ctrip.android.pay.verifycomponent

interface IPayVerify {
    /**
     * 发起验证
     */
    fun verify(callback:() -> Unit)
}
