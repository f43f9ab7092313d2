/*
 * Third-party payment callbacks that each receive the current Activity: signature errors, launch
 * failures, and resuming without a result. onResult is a no-op.
 */
package ctrip.android.pay.business.listener

import android.app.Activity

interface CRNThirdPayResponseListener: ThirdPayResponseListener {
    /**
     * 验签错误
     */
    fun signatureParseError(activity: Activity?)

    /**
     * 跳第三方失败
     */
    fun skipThirdPayFail(activity: Activity?)

    /**
     * 当第三方完成后resume, 但未拿到结果
     */
    fun thirdPayNotCallback(activity: Activity?)

    override fun onResult(result: Int?, token: String?) {
    }
}
