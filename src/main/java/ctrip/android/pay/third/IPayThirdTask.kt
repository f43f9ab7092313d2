package ctrip.android.pay.third

import android.content.Context

/**
 * 三方支付指定接口
 *
 * 接口方法不应该有复杂性逻辑,应该将业务逻辑封装到一个task里
 */
interface IPayThirdTask {

    /**
     * 是否支持指定三方支付方式
     */
    fun isSupportPay(resource: String?, application: Context?): Boolean

    /**
     * 三方支付
     * @param callback 支付结果回调
     */
    fun startPay(context: Context?, sign: String?, callback: (resource: String) -> Unit)
}
