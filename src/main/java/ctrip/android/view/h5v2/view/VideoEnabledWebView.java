/*
 * The page's video-end call arrives through a JS interface that is registered lazily, on the first
 * call to any of the four load methods, and a flag keeps it to one registration per view. That
 * call is posted to the view's thread before the remembered chrome client hides the custom view.
 * The chrome client is remembered only when it is a VideoEnabledWebChromeClient, and
 * isVideoFullscreen is false without one.
 */
package ctrip.android.view.h5v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * A WebView whose page can tell its chrome client that an HTML5 video ended (through the
 * "_VideoEnabledWebView" JS interface), so the full-screen video view closes.
 */
public class VideoEnabledWebView extends WebView {

    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void notifyVideoEnd() {
            // JavaScript interface methods run off the UI thread; post moves the view change onto
            // it.
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
    private boolean addedJavascriptInterface;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // JavaScript is switched on whenever a chrome client is set, whatever the client's type.
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof VideoEnabledWebChromeClient) {
            // A client of another type does not clear a video client remembered earlier, so
            // notifyVideoEnd and isVideoFullscreen keep using that one.
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** runs a script in the page (javascript: URL or plain script) on the UI thread */
    public void executeJS(final String js) {
        if (js == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Example: "javascript:alert(1)" runs as "alert(1)", while a plain script runs
                // unchanged; the result callback is null, so the script's value is dropped.
                evaluateJavascript(js.startsWith("javascript:") ? js.substring("javascript:".length()) : js, null);
            }
        });
    }

    private void addJavascriptInterface() {
        if (!addedJavascriptInterface) {
            // After the first registration the flag makes every later load skip this call.
            addJavascriptInterface(new JavascriptInterface(), "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }
}
