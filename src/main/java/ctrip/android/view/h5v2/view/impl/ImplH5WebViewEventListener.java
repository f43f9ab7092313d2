package ctrip.android.view.h5v2.view.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;

/**
 * The container's own reaction to page loading: URLs a page subclass takes itself, the failure
 * view once a page finished, the network error code of a failed load.
 */
public class ImplH5WebViewEventListener implements H5WebViewClientListener {
    private final Activity activity;
    private final H5Fragment h5Fragment;
    private final H5WebView webView;
    private int netErrorCode;

    public ImplH5WebViewEventListener(Activity activity, H5Fragment h5Fragment, H5WebView webView) {
        this.activity = activity;
        this.h5Fragment = h5Fragment;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return h5Fragment != null && h5Fragment.shouldOverrideUrlLoadingForSubClass(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        netErrorCode = 0;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (h5Fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        h5Fragment.hideLoadingView();
        h5Fragment.onPageFinishedForSubClass(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        netErrorCode = errorCode;
        if (webView != null) {
            webView.isWebPageLoadFailed = true;
        }
    }

    /** the WebView error code of the last failed load, 0 when it did not fail */
    public int getNetErrorCode() {
        return netErrorCode;
    }
}
