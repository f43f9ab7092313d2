package ctrip.android.httpv2.sse;

import ctrip.foundation.ProguardKeep;

/**
 * sse链接的状态，具体参考CtripHTTPSSEStatus对象描述
 */
@ProguardKeep
public enum CtripHTTPSSEStatus {

    /**
     * 未知
     */
    unknown,

    /**
     * 链接成功
     */

    success,

    /**
     * 链接失败
     */
    fail,

    /**
     * 链接取消
     */
    cancel,

    /**
     * 实时事件
     */

    event,
}
