/*
 * Watches an H5 web view's page load with delayed tasks on a main-thread Handler. start schedules
 * up to three checks: a five-second check that logs a metric if the page sent no navigation
 * callback, the load timeout that notifies registered listeners, and a proxy fallback that reloads
 * the page. receiveCallback and removeLoadSuccessCallback cancel single checks, and stop cancels
 * every pending one. Request URLs are recorded under a lock and summarized into the metric's trace
 * info.
 */
package ctrip.android.view.h5v2.view

import android.net.Uri
import android.os.Handler
import android.os.Looper
import ctrip.android.pkg.util.PackageLogUtil
import ctrip.android.view.h5v2.config.H5MobileConfig
import ctrip.foundation.util.LogUtil
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class H5Timeout(
    private var url: String, webviewRef: WeakReference<H5BaseWebView>
) {
    private var webviewRef: WeakReference<H5BaseWebView>? = webviewRef
    private val TAG = "H5Timeout"
    /**
     * Measured in seconds and changed only in init.
     */
    var timeout = 15 // 默认 15 秒
        private set
    private val handler = Handler(Looper.getMainLooper())
    private var triggerTimeout = false
    private var receiveCb = false
    private var started = false
    private var stoped = false
    /**
     * The linked set keeps registration order and ignores a callback that is already registered.
     */
    private val listeners: MutableSet<Callback> = LinkedHashSet()
    private val lock = ReentrantLock()
    private val requestUrlRecord = ArrayList<String>()

    init {
        // A loadTimeout query value takes precedence over the config default. A missing or
        // non-numeric value yields null and falls back to the config.
        val timeout = parseTimeoutFromUrl(url) ?: H5MobileConfig.getDefaultTimeout()

        // Both bounds are exclusive. loadTimeout=30 gives 30 seconds, while 10, 15 or 60 leave the
        // 15-second default in place.
        if (timeout > 15 && timeout < 60) { // 解析到若 query 里面定义了则使用定义的
            this.timeout = timeout
        }
    }

    private fun parseTimeoutFromUrl(url: String): Int? {
        return try {
            Uri.parse(url).getQueryParameter("loadTimeout")?.toIntOrNull()
        } catch (e: Exception) {
            null
        }
    }

    fun start() {
        // The flag keeps repeated calls from scheduling the checks twice.
        if (!started) {
            LogUtil.d(TAG, "timeout start")
            checkCallback()
            checkTimeout()
            checkLoadSuccessCallback()
        }
        started = true
    }

    /**
     * H5 页面退出，停止所有检查的逻辑
     */
    fun stop() {
        if (!stoped) {
            LogUtil.d(TAG, "timeout stop: started=$started")
            // This also clears an unfired timeout, so listeners are never notified after stop.
            handler.removeCallbacksAndMessages(null)
            stoped = true
        }
    }

    /**
     * 记录请求 url
     *
     * @param url
     */
    fun recordUrl(url: String) {
        lock.withLock {
            requestUrlRecord.add(url)
        }
    }

    /**
     * 生成请求 url 的记录的 map
     *
     * @return
     */
    fun generateRequestUrlRecordMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        lock.withLock {
            // For five recorded URLs this gives the first three joined by commas, with a count of
            // "5".
            val requestUrl1 = requestUrlRecord.take(3).joinToString(",")
            val requestUrl2 = requestUrlRecord.size.toString()
            map["requestUrlRecord"] = requestUrl1
            map["requestUrlCount"] = requestUrl2
        }
        return map
    }

    private fun checkTimeout() {
        // If either switch is set, no timeout is scheduled, and added callbacks are only stored.
        if (H5MobileConfig.disableLoadTimeoutAction()) {
            return
        }

        if (H5MobileConfig.disableLoadTimeout(url)) {
            return
        }

        handler.postDelayed({
            LogUtil.d(TAG, "triggerTimeout")
            // The flag is set before notifying, so callbacks added later are invoked at once
            // instead of stored.
            triggerTimeout = true
            listeners.forEach {
                // Listeners receive null if the web view has already been collected.
                it.invoke(webviewRef?.get())
            }
        }, timeout * 1000L)
    }

    private fun checkCallback() {
        if (H5MobileConfig.disableNavActionTimerListener()) {
            return
        }

        handler.postDelayed(checkCallbackRunnable, 5 * 1000L)
    }

    private val checkCallbackRunnable: Runnable = Runnable {
        webviewRef?.get()?.run {
            PackageLogUtil.logH5MetricsForURL(
                loadURL, "o_hy_not_receive_any_nav_action", 1, wrapTraceInfo(
                    generateRequestUrlRecordMap()
                )
            )
        }
    }

    /**
     *  receive web's callback
     */
    fun receiveCallback() {
        // Only the first call cancels the pending no-callback metric.
        if (!receiveCb) {
            receiveCb = true
            handler.removeCallbacks(checkCallbackRunnable)
        }
    }

    private val checkLoadSuccessCallbackRunnable: Runnable = Runnable {
        webviewRef?.get()?.run {
            // Turns on the proxy strategy and reloads the same URL.
            setEnableProxyStrategy(true)
            PackageLogUtil.logH5MetricsForURL(
                getLoadURL(), "o_hy_fallback_proxy_action", 1, null
            )
            loadUrl(getLoadURL())
        }
    }

    fun removeLoadSuccessCallback() {
        handler.removeCallbacks(checkLoadSuccessCallbackRunnable)
    }

    private fun checkLoadSuccessCallback() {
        // 代理策略，webview 启动 loadSuccess 的检查（若实现这个策略）
        val webView = webviewRef?.get()
        webView?.run {
            // The delay is the config proxy timeout in seconds, and the check is scheduled only
            // when the web view has a proxy strategy and the URL is enabled for proxying.
            if (hasProxyStrategy() && H5MobileConfig.enableProxyReq(getLoadURL())) {
                handler.postDelayed(
                    checkLoadSuccessCallbackRunnable,
                    H5MobileConfig.getDefaultProxyTimeout() * 1000L
                )
            }
        }
    }

    /**
     *  add CallBack
     */
    fun addTimeoutCallback(cb: Callback) {
        // Callbacks added after stop are dropped.
        if (stoped) {
            return
        }

        // A callback added after the timeout has fired is invoked synchronously and not kept.
        if (triggerTimeout) {
            cb.invoke(webviewRef?.get())
            return
        }

        listeners.add(cb)
    }

    /**
     *  callback type
     */
    fun interface Callback {
        fun invoke(webviewRef: H5BaseWebView?)
    }
}
