package ctrip.android.pay.paybase.utils.hybrid.view

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView

/**
 * webview Listener
 * Event Callback
 */
interface IPayWebViewListener {
    /**
     * Receive Errors
     * @param view WebView
     * @param errorCode
     * @param description
     */
    fun receivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)

    /**
     * SSL Error
     */
    fun handleReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) : Boolean
}
