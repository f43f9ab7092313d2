package ctrip.android.pay.paybase.utils.uri

import android.content.Context

import org.json.JSONObject

class PayUriManager(impl: IPayUriConfig?) {
    /**
     * 业务实现接口，独立开来测试成分。
     */
    var impl: IPayUriConfig? = impl

    /**
     * dispatchEvent walks this list in insertion order.
     */
    private val uriEvents: MutableList<PayUriInterceptor> = ArrayList()

    /**
     * Registers an interceptor for dispatchEvent; it replaces one of the same class registered
     * before, so a repeated registration does not handle an event twice.
     */
    fun addUriEvent(interceptor: PayUriInterceptor?) {
        interceptor ?: return
        uriEvents.removeAll { it.javaClass == interceptor.javaClass }
        uriEvents.add(interceptor)
    }

    /**
     * 调用所有注册的 uri 拦截器
     *
     * @param uriJson  原始 json
     * @param callback 目前只支持一个 callback
     */
    fun dispatchEvent(context: Context?, uriJson: String?, callback: PayBusinessResultListener?) {
        // Every interceptor sees the event; a false return does not stop the loop.
        for (interceptor in uriEvents) {
            interceptor.proccessCallback(context, uriJson, callback)
        }
    }

    fun openUri(context: Context?, uri: String?): Boolean {
        var ret = false
        impl?.also {
            // A null impl or a null result both yield false.
            ret = it.openUri(context, uri)?:false
        }
        return ret
    }

    fun openUri(activity:Context?,  url: String?, title: String?, pageName: String?, isHideNavBar: Boolean?, isShowLoading: Boolean?, loadingTips: String?): Boolean {
        var ret = false
        // Only a PayUriConfig supports the page options; a plain IPayUriConfig gives false.
        if (impl is PayUriConfig) {
            ret = (impl as PayUriConfig).openUri(activity, url, title, pageName, isHideNavBar, isShowLoading, loadingTips)?:false
        }
        return ret
    }

    fun <T> callBackToH5(businessResultCode: PayBusinessResultCode?, outObj: JSONObject?, listener: T?) {
        impl?.also {
            it.callBackToH5(businessResultCode, outObj, listener)
        }
    }

    fun <T> callBackToH5(outObj: JSONObject?, listener: T?) {
        // Sends the result with a null PayBusinessResultCode.
        callBackToH5(null, outObj, listener)
    }
}
