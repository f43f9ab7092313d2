/*
 * Forwards page start and finish events from a WebView to the activity so it can show and hide its
 * progress bar; load errors and navigation get fixed handling.
 */
package com.lantalio.faceverify.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FaceWebViewClient extends WebViewClient {

    private final WebPageListener callback;

    public FaceWebViewClient(WebPageListener callback) {
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        ((WebActivity) callback).onPageFinished(webView, s);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        ((WebActivity) callback).onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load each navigated URL itself instead of handing it to
        // the app.
        return false;
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        // Defers to the base class, which cancels the load by default, so a page with a
        // certificate error does not continue.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }
}
