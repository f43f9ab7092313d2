/*
 * Base view holder for the pay screens. verify() hands a verifier a lambda that runs the stored
 * callback, and does nothing when the verifier is null. interceptorSubmit() asks the stored
 * interceptor whether to stop a submit. Both lateinit lambdas must be set before these calls. The
 * other hooks return null or do nothing unless a subclass overrides them.
 */
package ctrip.android.payv2.front.viewholder

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.payv2.verify.IPayVerify

abstract class AbstractPayViewHolder : IPayBaseViewHolder {

    protected lateinit var callbackFun: () -> Unit
    open fun setCallback(callback: () -> Unit) {
        callbackFun = callback
    }

    open fun getTitleInfo(): Pair<CharSequence, () -> Unit>? {
        return null
    }
    open fun getTitleRightInfo(): Pair<CharSequence, () -> Unit>? {
        return null
    }

    open fun hasSoftKeyboard(): Boolean {
        return false
    }

    open fun clearViewData() {
    }

    open fun resultCallBack(code: Int?, info: String?) {
    }


    fun verify(payVerify: IPayVerify?) {
        payVerify?.verify {
            callbackFun()
        }
    }
    private lateinit var submitInterceptor: (AbstractPayViewHolder) -> Boolean
    fun setFrontSubmitInterceptor(submitInterceptor: (AbstractPayViewHolder) -> Boolean) {
        this.submitInterceptor = submitInterceptor
    }
    /**
     * Returns true when the interceptor wants to stop the submit. Throws
     * UninitializedPropertyAccessException if setFrontSubmitInterceptor was never called.
     */
    fun interceptorSubmit(): Boolean {
        return this.submitInterceptor.invoke(this)
    }
}
