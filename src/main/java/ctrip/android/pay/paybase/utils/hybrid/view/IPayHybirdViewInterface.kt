package ctrip.android.pay.paybase.utils.hybrid.view

import android.content.Context
import android.webkit.WebView
import androidx.fragment.app.Fragment

interface IPayHybirdViewInterface {

    /**
     * Loads the url inside the fragment the caller supplies.
     */
    fun loadUrlWithFragment(h5Fragment: Fragment?, url: String?)

    /**
     * A web view for a pay page to show an H5 page in (null without a context).
     */
    fun getWebView(context: Context?): WebView?

    /**
     * Prepares the web view (scripts, storage) and reports its load and SSL errors to the listener.
     */
    fun initWebView(webView: WebView?, listener: IPayWebViewListener?)

    /**
     * Stops and releases the web view when its page closes.
     */
    fun clearWebView(webView: WebView?)
}
