package trip.pay.sdk.view

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Watches the pages of a 3-D Secure web view: when one loads a URL whose path holds an intercept,
 * the page's answer (its "token" query value, else the whole query) goes to the listener and the
 * URL is not loaded.
 */
open class TripPayWebViewClient(vararg intercepts: String) : WebViewClient() {

    interface TripPayWebViewListener {
        fun onSendWebViewResult(result: String?)
    }

    private val intercepts: List<String> = intercepts.toList()
    var listener: TripPayWebViewListener? = null
        private set

    fun setListener(listener: TripPayWebViewListener?) {
        this.listener = listener
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url.isNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        val path = uri.path
        if (path.isNullOrEmpty() || intercepts.none { path.contains(it) }) {
            return false
        }
        listener?.onSendWebViewResult(uri.getQueryParameter("token") ?: uri.encodedQuery)
        return true
    }
}
