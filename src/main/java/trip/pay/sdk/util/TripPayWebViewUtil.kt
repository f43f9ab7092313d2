package trip.pay.sdk.util

import android.webkit.WebSettings
import android.webkit.WebView

/**
 * Sets a 3-D Secure web view up for issuer pages: scripts, DOM storage, no cache.
 */
fun WebView?.tripPayInitWebViewSetting() {
    val settings = this?.settings ?: return
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.cacheMode = WebSettings.LOAD_NO_CACHE
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = true
}
