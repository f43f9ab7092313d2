/*
 * Abstract HTTP callback that captures its concrete type argument at construction, so the response
 * JSON can be parsed into it. The helper calls onRequestBefore before enqueueing, then posts one
 * of onFailure, onSuccess or onError to the main thread; the default hooks only log.
 */
package trip.pay.sdk.network

import java.lang.reflect.ParameterizedType

import okhttp3.Request
import okhttp3.Response

import trip.pay.sdk.util.TripPayLogUtil

/**
 * Http请求的回调类
 */
abstract class BaseCallback<T> {
    /**
     * 泛型的实际类型
     */
    var mType: Class<T>?

    init {
        // javaClass is the runtime subclass, so only a direct subclass that fixes the argument,
        // such as object : BaseCallback<Foo>(), gives a non-null mType; a generic argument such as
        // List<Foo> is not a Class, so it also yields null.
        mType = getSuperclassTypeParameter(javaClass)
    }

    /**
     * 获取泛型的Type，无法解析时返回null
     *
     * @param subclass
     * @return
     */
    fun getSuperclassTypeParameter(subclass: Class<*>): Class<T>? {
        val parameterized = subclass.genericSuperclass as? ParameterizedType
        val type = parameterized?.actualTypeArguments?.get(0)
        return if (type is Class<*>) {
            type as Class<T>
        } else null

    }

    /**
     * 请求之前回调
     */
    open fun onRequestBefore() {

    }

    /**
     * 请求失败回调
     *
     * @param request
     * @param e
     */
    open fun onFailure(request: Request, e: Exception?) {
        TripPayLogUtil.d("trippay_network", "failed= " + e?.message)
    }

    /**
     * 请求成功回调
     *
     * @param response
     */
    open fun onSuccess(response: Response, result: T) {
        TripPayLogUtil.d("trippay_network", "success= " + response.isSuccessful)
    }

    /**
     * 请求错误回调
     *
     * @param response
     * @param errorCode 错误码
     * @param e     错误信息
     */
    open fun onError(response: Response, errorCode: Int, e: Exception?) {
        TripPayLogUtil.d("trippay_network", "errorcode= " + errorCode + " ; msg=" + e?.message)
    }
}
