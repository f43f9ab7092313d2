/*
 * Handles the H5 load timeout by flagging the web view, stopping its load, hiding the loading view
 * and uploading its content.
 */
package ctrip.android.view.h5v2.view

class TimeoutCallback : H5Timeout.Callback {
    override fun invoke(webView: H5BaseWebView?) {
        webView?.run {
            isWebPageLoadTimeout = true
            stopLoading()
            hideLoadingViewInActivity()
            try {
                uploadWebViewContent()
            } catch (e: Exception) {

            }
        }
    }
}
