package ctrip.android.pay.business.listener

/**
 * 百度钱包响应结果
 */
interface BaiduResponseListener : CRNThirdPayResponseListener {

    /**
     * 反馈百度支付结果
     * @param responseCode 响应码
     * @param payDescs 备注
     */
    fun onBaiduPayResult(responseCode: Int?, payDescs: String?)
}
