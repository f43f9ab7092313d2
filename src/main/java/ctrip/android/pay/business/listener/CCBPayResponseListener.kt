package ctrip.android.pay.business.listener

/**
 * 建行回调
 */
interface CCBPayResponseListener : CRNThirdPayResponseListener {

    /**
     * 0 成功-1-失败
     */
    fun onCCBPayResult(
        resultCode: Int? = -1,//resultCode 支付结果，0 成功-1-失败 1-取消  2-取消插件，引导升级
        resultStr: String? = ""//appCode  错误码  subAppCode 子错误码 messages 详细信息 packageValue 清算数据包。
    )

}
