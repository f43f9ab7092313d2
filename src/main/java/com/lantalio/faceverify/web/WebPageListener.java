package com.lantalio.faceverify.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page events the agreement page shows in its progress bar.
 */
public interface WebPageListener {
    void onProgressChanged(WebView webView, int progress);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);
}
