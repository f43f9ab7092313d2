/*
 * Base for front payment view holders, holding the hooks a submit flow wires in: a completion
 * callback run after verification, a submit interceptor and a degrade-verify listener. Subclasses
 * override the title, result and keyboard hooks; the defaults return null or false.
 */
package ctrip.android.pay.front.viewholder

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.verify.IPayVerify

abstract class AbstractPayViewHolder(
    val payFrontInvocation: IPayInterceptor.Data?
) : IPayBaseViewHolder {

    /**
     * Set through setCallback; it must be assigned before any verification completes, or invoking
     * it throws UninitializedPropertyAccessException.
     */
    protected lateinit var callbackFun: () -> Unit

    protected var changeDegradeVerifyBlock: ((Int?, String?) -> Unit)? = null

    /**
     * Must be set through setFrontSubmitInterceptor before interceptorSubmit is called, or the
     * access throws.
     */
    private lateinit var submitInterceptor: (AbstractPayViewHolder?) -> Boolean

    open fun clearViewData() {
        // do nothing
    }

    fun verify(payVerify: IPayVerify?) {
        payVerify?.verify {
            callbackFun.invoke()
        }
    }

    fun interceptorSubmit(): Boolean {
        return submitInterceptor.invoke(this)
    }

    fun setFrontSubmitInterceptor(submitInterceptor: (AbstractPayViewHolder?) -> Boolean) {
        this.submitInterceptor = submitInterceptor
    }

    open fun setCallback(callback: () -> Unit) {
        callbackFun = callback
    }

    open fun getTitleInfo(): Pair<CharSequence, (() -> Unit)?>? {
        return null
    }

    open fun getTitleRightInfo(): Pair<CharSequence, (() -> Unit)?>? {
        return null
    }

    open fun setChangeDegradeVerifyLinstener(changeDegradeVerifyBlock: (Int?, String?) -> Unit) {
        this.changeDegradeVerifyBlock = changeDegradeVerifyBlock
    }

    open fun resultCallBack(code: Int?, info: String?) {
    }

    open fun hasSoftKeyboard(): Boolean {
        return false
    }

}
