/*
 * Turns WebView events into calls on one WebProgressListener. The chrome client forwards each
 * loading percentage. The view client shows the progress bar when a page starts and hides it when
 * the page finishes.
 */
package com.lantalio.atom.meglive.facekit.activity.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The agreement page's web clients, which drive its progress bar.
 */
class WebClients {

    /**
     * Implemented by the agreement page; getContext is part of the contract but is not called by
     * these clients.
     */
    interface WebProgressListener {
        void updateProgress(int progress);

        void showProgress();

        void hideProgress();

        Context getContext();
    }

    static WebChromeClient createChromeClient(final WebProgressListener listener) {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView's 0 to 100 value is passed on unchanged.
                listener.updateProgress(newProgress);
            }
        };
    }

    static WebViewClient createViewClient(final WebProgressListener listener) {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.hideProgress();
            }
        };
    }
}
