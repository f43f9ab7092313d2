package ctrip.android.pay.scan.web

import android.content.Context
import android.util.AttributeSet

import ctrip.android.view.h5.view.H5WebView

class ScanPayWebView(context: Context, attributeSet: AttributeSet?) : H5WebView(context, attributeSet) {
    override fun initWebView(fragment: Any?, webView: H5WebView?, listener: IWebViewEventListener?) {
        super.initWebView(fragment, webView, listener)

        // 云闪付 ua 固定头带：UnionPay/1.0 Ctrip
        val settings = this.settings
        // Set after super so it replaces any agent the base sets; the default string is dropped,
        // not extended.
        settings.userAgentString = "UnionPay/1.0 Ctrip"
    }
}
