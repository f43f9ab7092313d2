package ctrip.android.view.h5v2;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;

import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;

/**
 * Keeps one WebView made ahead of time (creating the first WebView is slow), so the next page
 * starts faster; a page takes it and a new one is made when the main thread is idle.
 */
public class PreloadWebView {
    private static final PreloadWebView INSTANCE = new PreloadWebView();
    private H5WebView cachedWebView;

    public static PreloadWebView getInstance() {
        return INSTANCE;
    }

    /** makes the spare WebView once the main thread is idle */
    public void preload() {
        Looper.myQueue().addIdleHandler(() -> {
            if (cachedWebView == null && FoundationContextHolder.context != null) {
                cachedWebView = new H5WebView(new MutableContextWrapper(FoundationContextHolder.context), true);
            }
            return false;
        });
    }

    /** the spare WebView moved to the page's context, else a new one */
    public H5WebView acquireWebViewInternal(Context context) {
        H5WebView webView = cachedWebView;
        cachedWebView = null;
        if (webView != null && webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            preload();
            return webView;
        }
        preload();
        return new H5WebView(context);
    }
}
