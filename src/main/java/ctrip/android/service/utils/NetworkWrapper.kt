/*
 * Runs a task once the device reports a network connection, re-checking on a background thread at
 * a fixed delay for a bounded or unbounded number of attempts. The HTTP helper builds on this: it
 * first rejects the request when the app has stayed in the background past a limit, reporting an
 * error to the callback. Otherwise it wraps the send in a Runnable and passes it to the polling
 * method, using the request URL as the log tag.
 */
package ctrip.android.service.utils

import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Usage:
 * NetworkWrapper.doUntilNetworkAvailable(xxx,xxx,xxx,xxx,xxx);
 * 如果当前无网络会循环依次检测是否有网络,有网络就会执行逻辑
 */
object NetworkWrapper {
    /**
     * 默认无网络重试次数
     */
    private const val defaultNetworkAvailableRetryCount = 3
    /**
     * 默认无网络重试时间间隔
     */
    private const val defaultNetworkAvailableRetryDelay: Long = 1000
    /**
     * app在后台大于某个最大时间之后，服务那太久的久服务不再调用；默认3min
     */
    private const val appBackgroundTime = (3 * 60 * 1000).toLong()

    /**
     * 有网络时直接执行 work，否则按间隔重试检测网络
     * @param work              work
     * @param retryCount        重试次数，-1 表示不限次数
     * @param delayTimeMillis   延迟毫秒
     * @param doWorkFinally     重试结束后是否执行work
     * @param logTag            日志TAG
     */
    @JvmOverloads
    fun doUntilNetworkAvailable(
        work: Runnable, retryCount: Int = defaultNetworkAvailableRetryCount,
        delayTimeMillis: Long = defaultNetworkAvailableRetryDelay,
        doWorkFinally: Boolean = true,
        logTag: String = "NetworkWrapper"
    ) {
        // When the network is already up, the work runs synchronously on the caller's thread. Only
        // the retry path moves it to a background thread.
        if (NetworkStateUtil.checkNetworkState()) {
            work.run()
            return
        }
        ThreadUtils.runOnBackgroundThread(object : Runnable {
            // The counter lives in the anonymous Runnable, and that same object reposts itself, so
            // the count carries across attempts.
            var retryIndex = 0
            override fun run() {
                if (retryCount != -1) {
                    // In unbounded mode (-1) the index is never incremented, so it stays 0 in the
                    // log message.
                    retryIndex++
                }
                if (NetworkStateUtil.checkNetworkState()) {
                    work.run()
                } else {
                    // With the default count of 3, delayed checks run with index 1, 2 and 3, each
                    // reposting. The fourth check has index 4, which exceeds 3, so it stops. That
                    // is four checks, about four seconds at the default 1000 ms delay.
                    if (retryCount == -1 || retryIndex <= retryCount) {
                        if (LogUtil.toastLgEnable()) {
                            LogUtil.e("NetworkWrapper", "$logTag 无网络，等待重试，重试次数:$retryIndex")
                        }
                        ThreadUtils.runOnBackgroundThread(this, delayTimeMillis)
                    } else {
                        // With doWorkFinally the work runs even though the network is still
                        // reported unavailable.
                        if (doWorkFinally) {
                            work.run()
                        }
                    }
                }
            }
        }, delayTimeMillis)
    }

    /**
     * 请求会去重试直到有结果；
     * @param request   任务
     * @param callback  回调
     * @param doWorkFinally 无网络重试到最后一次时是否允许发送
     * @param neverSendWhenBackgroundTime app在后台大于某个最大时间之后，服务那太久的久服务不再调用；默认3min;
     * @param delayTimeMillis 无网络重试间隔（默认1秒）
     * @param <M> 响应类型
     */
    @JvmOverloads
    fun <M> sendHTTPRequestUntilResponse(
        request: CTHTTPRequest<M>,
        callback: CTHTTPCallback<M>,
        doWorkFinally: Boolean = true,
        neverSendWhenBackgroundTime: Long = appBackgroundTime,
        delayTimeMillis: Long = defaultNetworkAvailableRetryDelay
    ) {
        // A stored background time of zero or less skips this check. For example, 200000 ms in the
        // background against the 180000 ms default means the request is rejected.
        if (FoundationContextHolder.getAppOnBackgroundTime() > 0 && System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime() > neverSendWhenBackgroundTime) {
            if (LogUtil.toastLgEnable()) {
                LogUtil.e(
                    "NetworkWrapper",
                    "退出后台超过" + (System.currentTimeMillis() - FoundationContextHolder.getAppOnBackgroundTime()) + ",服务不发送"
                )
            }
            // The request is never sent here; the caller learns of this only through onError, with
            // code -120.
            val error = CTHTTPError<M>()
            error.exception = CTHTTPException(-120,
                "sendHTTPRequestUntilResponse background exception",
                IllegalArgumentException("background exception"))
            callback.onError(error)
            return
        }
        val work: Runnable = object : Runnable {
            override fun run() {
                CTHTTPClient.getNewClient().sendRequest(request, callback)
            }
        }
        // The retry count is always the default of 3 here; callers of this method cannot change
        // it.
        doUntilNetworkAvailable(work, defaultNetworkAvailableRetryCount, delayTimeMillis, doWorkFinally, request.getUrl())
    }
}
