package ctrip.business.proxy;

import android.webkit.WebResourceResponse;

import java.util.Map;

/** Loads a WebView resource for it; null lets the WebView load it itself. */
public interface IWebViewResourceRequestProxy {
    WebResourceResponse proxyWebViewResourceRequest(String url, Map<String, String> headers, String method);

    /** Loads the follow-up request of a redirect; null lets the WebView load it itself. */
    WebResourceResponse proxyWebViewRedirectRequest(String url, Map<String, String> headers, String method);
}
