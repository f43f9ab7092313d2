/*
 * Loads pay H5 pages into a fragment that can load URLs, and sets up and tears down plain WebViews
 * for pay screens. loadUrlWithFragment adds the client ID header, sends any target that does not
 * start with "http" through buildURL to get a local hybrid module path, and logs a cause whenever
 * loading does not return 0. initWebView turns on JavaScript and DOM storage and routes load and
 * SSL errors to an IPayWebViewListener. clearWebView stops, detaches and destroys a view, after
 * which that view must not be used again.
 */
package ctrip.android.pay.common.remote

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.android.pay.paybase.utils.hybrid.view.IPayHybirdViewInterface
import ctrip.android.pay.paybase.utils.hybrid.view.IPayWebViewListener
import ctrip.android.pkg.util.PackageUtil
import ctrip.android.service.clientinfo.ClientID
import ctrip.android.view.h5v2.interfaces.IH5OperInterface
import ctrip.foundation.util.StringUtil
import java.util.HashMap

class PayHybirdViewInterfaceImpl : IPayHybirdViewInterface {
    override fun loadUrlWithFragment(h5Fragment: Fragment?, targetUrl: String?) {
        // The header map is always passed, even when empty; mClientID is added only when a client
        // ID is present.
        val extraHeaders = HashMap<String, String?>()
        val clientID = ClientID.getClientID()
        if (!StringUtil.emptyOrNull(clientID)) {
            extraHeaders["mClientID"] = clientID
        }
        var url = targetUrl
        // Null and relative targets both go through buildURL, which can return null; the empty
        // check below then skips loading and logs " url null".
        if (url == null || !url.startsWith("http")) {
            url = buildURL(url)
        }
        var loadResult = -1
        // A fragment that does not implement IH5OperInterface leaves loadResult at -1, so the log
        // below gets an empty cause.
        if (!StringUtil.emptyOrNull(url) && h5Fragment != null && h5Fragment is IH5OperInterface) {
            PayLogUtil.payLogDevTrace("o_pay_hybrid_final_loadUrl", url)
            loadResult = h5Fragment.loadUrlWithResult(url, extraHeaders)
            // 0 means the url was loaded successfully
            if(loadResult == 0) return
        }
        // The first true branch wins, so an empty url is reported ahead of any fragment problem;
        // codes 1 and 2 come from loadUrlWithResult as the messages describe.
        PayLogUtil.payLogDevTrace("o_pay_hybrid_loadUrl_failed_cause",
                when {
                    StringUtil.emptyOrNull(url) -> " url null"
                    h5Fragment == null -> " h5Fragment null"
                    loadResult == 1 -> " h5Fragment.mWebView null"
                    loadResult == 2 -> " h5Fragment.mWebView not Enabled"
                    else -> ""
                })
    }

    override fun getWebView(context: Context?): WebView? {
        return context?.let { WebView(it) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initWebView(webView: WebView?, listener: IPayWebViewListener?) {
        webView ?: return
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                // Null description and URL become empty strings, so the listener always gets
                // non-null text.
                listener?.receivedError(view, errorCode, description ?: "", failingUrl ?: "")
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The listener claims the error by returning true; a null listener or false falls
                // back to the default WebViewClient handling, which cancels the load.
                if (listener?.handleReceivedSslError(view, handler, error) != true) {
                    super.onReceivedSslError(view, handler, error)
                }
            }
        }
    }

    override fun clearWebView(webView: WebView?) {
        webView ?: return
        // The view is stopped and removed from its parent before destroy, because a WebView still
        // attached to the hierarchy should not be destroyed.
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }

    private fun buildURL(pUrl: String?): String? {
        var url: String? = null
        if (pUrl.isNullOrBlank()) return null
        val urlStr = pUrl?.replace("//", "/") ?: ""
        val webappMarker = "webapp"
        val index = urlStr.indexOf(webappMarker)
        if (index >= 0) {
            val moduleUrlStr = urlStr.substring(index)
            val moduleIndex = moduleUrlStr.indexOf("/") + index + 1
            val moduleHtmlStr = urlStr.substring(moduleIndex)
            val slashIndex = moduleHtmlStr.indexOf("/")
            if (slashIndex >= 0) {
                val module = urlStr.substring(moduleIndex, moduleIndex + slashIndex)
                var href = urlStr.substring(moduleIndex + slashIndex)
                if (href.contains("#")) {
                    // Everything before the first "#" is dropped, so any page path is replaced by
                    // /index.html plus the fragment.
                    href = href.substring(href.indexOf("#"))
                    href = "/index.html" + href
                }
                // The parts are joined with no added separator, so the folder path must end with
                // its own slash.
                url = PackageUtil.getHybridModleFolderPath() + module + href
            }
        }
        return url
    }
}
