/*
 * Extends TripPayWebViewClient for the 3DS page with an optional timeout and extra logging. When
 * timeOut is positive, a Timer fires after that many milliseconds, cancels itself and reports a
 * null result through the base class listener. A URL that the base client intercepts cancels the
 * timer first, so that pending timeout never fires. The error callbacks only log a trace event and
 * then defer to the base class.
 */
package trip.pay.sdk.threeds

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import java.util.Timer
import java.util.TimerTask

import trip.pay.sdk.util.TripPayLogUtil
import trip.pay.sdk.util.tripPayLogTrace
import trip.pay.sdk.view.TripPayWebViewClient

internal class TripPayThreeDSWebviewClient(
        timeOut: Long,
        vararg intercepts: String
) : TripPayWebViewClient(*intercepts) {
    val TAG = "trippay_webview"
    var timer: Timer? = null

    init {
        // A zero or negative timeout leaves timer null, so no timeout is reported and the cancel
        // calls below do nothing.
        if (timeOut > 0) {
            this.timer = Timer()
            val commonTask: TimerTask = object : TimerTask() {
                override fun run() {
                    // 处理定时任务逻辑
                    this@TripPayThreeDSWebviewClient.timer?.cancel()
                    this@TripPayThreeDSWebviewClient.timer?.purge()

                    this@TripPayThreeDSWebviewClient.listener?.onSendWebViewResult(null);
                }
            }
            // The period is 1 ms, but the task cancels the timer on its first run, so the listener
            // is called once. For example, timeOut 30000 reports null after 30 s unless an
            // intercepted URL cancels the timer first.
            this.timer?.schedule(commonTask, timeOut, 1)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        TripPayLogUtil.d(TAG, url)
        val res = super.shouldOverrideUrlLoading(view, url)
        // The timeout stops only when the base client reports that it handled the URL; ordinary
        // navigation keeps the timer running.
        if (res) {
            this.timer?.cancel()
            this.timer?.purge()
        }
        return res
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        TripPayLogUtil.d(TAG, url)
        super.onLoadResource(view, url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        tripPayLogTrace("o_trippay_webview_receive_error", "url = ${view?.url} \n error = $errorCode \n description = $description")
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        tripPayLogTrace("o_trippay_webview_receive_error_new", "url = ${view?.url} \n error = ${error?.errorCode}")
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        tripPayLogTrace("o_trippay_webview_http_error", "url = ${view?.url} \n error = ${errorResponse?.statusCode}")
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        tripPayLogTrace("o_trippay_webview_ssl_error", "url = ${view?.url} \n error = ${error?.toString()}")
        TripPayLogUtil.d(TAG, "===ssl error ${error?.url}====")
        super.onReceivedSslError(view, handler, error)
    }
}
