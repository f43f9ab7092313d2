/*
 * Result listener that writes each JavaScript execution result to the error log with a fixed
 * prefix.
 */
package ctrip.android.view.h5.view;

import ctrip.foundation.util.LogUtil;

/**
 *js execute result
 */
class JsExecuteResultLogger implements H5WebView.JavaScriptExecuteResultListener {
    final H5WebView webView;

    public JsExecuteResultLogger(H5WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResult(String value) {
        String logMsg = "windowName- js execute:" + value;
        LogUtil.e(logMsg);
    }
}
