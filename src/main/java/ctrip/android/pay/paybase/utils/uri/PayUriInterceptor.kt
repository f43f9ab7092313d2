package ctrip.android.pay.paybase.utils.uri

import android.content.Context

/**
 * PayUriManager.dispatchEvent ignores the returned Boolean and calls every interceptor regardless.
 */
interface PayUriInterceptor {
    /**
     * 处理业务的回调
     *
     * @param context  上下文
     * @param uriJson  uri 的 json 格式
     * @param callback 在H5 返回结果的接口
     * @return true 继续处理逻辑 ， false 不再处理了
     */
    fun proccessCallback(context: Context?, uriJson: String?, callback: PayBusinessResultListener?): Boolean
}
