package ctrip.android.view.h5v2.interfaces;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * What a host hears of a page's loading; each method is optional.
 */
public interface H5WebViewClientListener {
    /** true: the host handled the URL and the WebView does not load it */
    default boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** a response for the request, or null to load it normally */
    default WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    default void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    default void onPageFinished(WebView view, String url) {
    }

    default void onPageCommitVisible(WebView view, String url) {
    }

    default void onLoadResource(WebView view, String url) {
    }

    default void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    default void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    default void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    /** true: the host answered the certificate error itself */
    default boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        return false;
    }
}
