package com.lantalio.faceverify.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the load progress to the page.
 */
class ProgressChromeClient extends WebChromeClient {
    private final WebPageListener listener;

    ProgressChromeClient(WebPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(view, newProgress);
    }
}
