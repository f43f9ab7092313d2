/*
 * The base for an HTTP client. A caller first stores request parameters through setHttpGetParam or
 * setHttpPostParam, then calls startHttpJob, which dispatches on the stored type to the subclass's
 * GET or POST job. Results reach the HttpResultListener with the companion's status codes, SUCCESS
 * 0 through INVALID_SERVICE_TYPE 4. The class also keeps a retry count and connect start and stop
 * times as strings, and readInputStream collects a response body into bytes.
 */
package ctrip.android.pay.foundation.mock

import ctrip.foundation.util.LogUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

abstract class CtripPayHttpClient {

    companion object {
        /**
         * HTTP请求成功
         */
        val SUCCESS = 0

        /**
         * HTTP请求失败
         */
        val FAIL = SUCCESS + 1

        /**
         * HTTP请求超时
         */
        val TIME_OUT = FAIL + 1

        /**
         * HTTP请求地址非法
         */
        val ILLEGAL_URL = TIME_OUT + 1

        /**
         * 非法请求类型
         */
        val INVALID_SERVICE_TYPE = ILLEGAL_URL + 1
    }

    /**
     * 请求类型
     */
    protected var type = -1

    /**
     * http请求URL
     */
    protected var url: String? = null
    /**
     * POST请求数据
     */
    protected var inputBytes: ByteArray? = null
    protected var timeout = 0
    protected var httpResultListener: HttpResultListener? = null

    // HTTP重试次数
    var retryCount = 0
        /**
         * The private setter means the count only changes through addRetryCount, which adds one
         * per call.
         */
        private set
    // 连接开始时间
    var connectStartTime = ""
    // 连接结束时间
    var connectStopTime = ""

    /**
     * 重试次数+1
     */
    fun addRetryCount() {
        retryCount++
    }

    /**
     * 传递接口参数
     *
     * @param url
     */
    fun setHttpGetParam(
        url: String,
        timeout: Int,
        httpResultListener: HttpResultListener
    ) {
        // Type 0 marks a GET; startHttpJob uses it to choose startHttpGetJob.
        type = 0
        this.url = url
        this.timeout = timeout
        this.httpResultListener = httpResultListener
    }

    /**
     * 传递接口参数
     *
     * @param url
     * @param content
     * @param timeout
     * @param httpResultListener
     * @return
     */
    fun setHttpPostParam(
        url: String,
        content: ByteArray,
        timeout: Int,
        httpResultListener: HttpResultListener
    ): CtripPayHttpClient {
        // Type 1 marks a POST. Unlike the GET setter, this one returns the client so startHttpJob
        // can be chained onto it.
        type = 1
        this.url = url
        this.inputBytes = content
        this.timeout = timeout
        this.httpResultListener = httpResultListener
        return this
    }

    /**
     * 开始HTTP任务
     */
    fun startHttpJob() {
        // If neither setter has run, type is still -1 and the listener, when present, receives
        // INVALID_SERVICE_TYPE (4); without a listener the call does nothing.
        if (type == 1) {
            startHttpPostJob()
        } else if (type == 0) {
            startHttpGetJob()
        } else if (httpResultListener != null) {
            if (httpResultListener != null) {
                httpResultListener!!.onResult(INVALID_SERVICE_TYPE, null)
            }
        }
    }

    /**
     * 开始HTTP Post任务
     */
    protected abstract fun startHttpPostJob()

    /**
     * 开始HTTP Get任务
     */
    protected abstract fun startHttpGetJob()

    /**
     * Reads at most 1024 bytes per read call until read returns -1, so a 2500-byte stream takes at
     * least three reads. An IOException is logged and the bytes read so far are returned. The
     * stream is not closed here, so closing it is left to the caller.
     */
    fun readInputStream(input: InputStream): ByteArray {
        val output =
            ByteArrayOutputStream()
        try {
            val buffer =
                ByteArray(1024)
            var n: Int
            n = input.read(buffer)
            while (-1 != n) {
                output.write(buffer, 0, n)
                n = input.read(buffer)
            }
        } catch (e: IOException) {
            LogUtil.d("IO error", e)
        }
        return output.toByteArray()
    }
}
