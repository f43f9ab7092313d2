/*
 * Adds one result callback to the Activity-aware listener, defaulting to -1 and an empty string.
 */
package ctrip.android.pay.business.listener

interface CmbPayResponseListener:CRNThirdPayResponseListener {
    /**
     * 招行支付结果回调
     */
    fun onCmbPayResult(resultCode: Int?=-1, resultStr: String?="")
}
