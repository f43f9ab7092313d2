package trip.pay.sdk.transaction

import trip.pay.sdk.app.ITripPayCallback

/**
 * Process-wide registry with no locking. Callbacks stay referenced until removed, even after the
 * screen that registered them is gone.
 */
object TripPayCallbackManager {

    // 支付回调字典
    private var mPayCallbackMap: MutableMap<String, ITripPayCallback?>? = null

    /**
     * 注册支付回调
     * @param callbackName Fragment回调名称
     * @param callbackValue 支付回调接口
     */
    fun registerPayCallback(callbackName: String, callbackValue: ITripPayCallback?) {
        // The map is created on the first registration. Lookups before that return null and
        // removals do nothing.
        if (mPayCallbackMap == null) {
            mPayCallbackMap = mutableMapOf()
        }
        // Registering an existing name replaces the earlier callback. A null callback can be
        // stored.
        mPayCallbackMap?.put(callbackName, callbackValue)
    }

    /**
     * 获取支付回调
     * @param callbackName Fragment回调名称
     * @return 支付回调接口
     */
    fun getPayCallback(callbackName: String?):ITripPayCallback? {
        return mPayCallbackMap?.get(callbackName)
    }

    /**
     * 移除指定支付的回调
     * @param callbackName Fragment回调名称
     */
    fun removePayCallback(callbackName: String?) {
        mPayCallbackMap?.remove(callbackName)
    }

    /**
     * 移除所有回调
     */
    fun removeAllCallback() {
        mPayCallbackMap?.clear()
    }
}
