/*
 * Presenter contract that exposes a single submit action for the payment flow.
 */
package ctrip.android.pay.business.bankcard.presenter

interface IPaySubmitPresenter {
    /**
     * @see 用于支付流程的提交操作
     */
    fun submit()
}
