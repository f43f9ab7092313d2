/*
 * View contract for a third-party payment status screen: starting brand signing and exposing its
 * activity.
 */
package ctrip.android.pay.fastpay.iview

import androidx.fragment.app.FragmentActivity

/**
 * 第三方支付状态View层接口
 */
interface IThirdStatus {

    /**
     * 请求第三方签约
     * @param brandID 支付品牌ID
     */
    fun request2Sign(brandID:String)

    fun getContext(): FragmentActivity

}
