package ctrip.android.pay.scan.web

import android.content.Context
import android.util.AttributeSet

import ctrip.android.view.h5.view.H5WebView

class ScanPayWebView(context: Context, attributeSet: AttributeSet?) : H5WebView(context, attributeSet) {
    // The v1 H5WebView here has no initWebView hook; its base sets the web settings (user agent
    // included) in the constructor, so this runs after them.
    init {
        // 云闪付 ua 固定头带：UnionPay/1.0 Ctrip
        val settings = this.settings
        // Set after super so it replaces any agent the base sets; the default string is dropped,
        // not extended.
        settings.userAgentString = "UnionPay/1.0 Ctrip"
    }
}
