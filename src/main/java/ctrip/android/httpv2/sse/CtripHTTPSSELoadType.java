package ctrip.android.httpv2.sse;

import ctrip.foundation.ProguardKeep;

/**
 * sse链接的加载类型，具体参考CtripHTTPSSELoadType对象描述
 */
@ProguardKeep
public enum CtripHTTPSSELoadType {
    /**
     * 未知
     */
    unknown,

    /**
     * 网络请求的数据
     */
    network,

    /**
     * 读取预加载的本地数据
     */
    cache,

    /**
     * 在路上的实时回调，发起预加载未返回数据前，该请求会等待并复用预加载的实时回调
     */
    onroad,

    /**
     * 在路上的缓存数据，发起预加载未返回数据前，该请求会等待复用预加载服务端已经返回的缓存数据
     */
    onroad_cache,
}
