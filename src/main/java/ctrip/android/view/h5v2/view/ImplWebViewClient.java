/*
 * Acts as the WebViewClient of one H5WebView. Each WebView callback resets the page-load timeout
 * watcher, writes navigation or load metrics, and forwards to up to two listeners: a global one
 * from HybridConfigV2's business config and the per-view one. Navigation callbacks decide whether
 * native plugins are attached. For URLs that pass the permission checks, they also inject the
 * bridge script and write init parameters into window.name. Resource requests are answered in this
 * order: the per-view listener, the global listener, local files, a direct PDF download, and then
 * the HTTP service proxy. Load state lives in fields of the shared h5WebView; once
 * isWebPageLoadFinishLogged is set, neither the success path nor the failure path writes its
 * outcome metrics again.
 */
package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.nqe.NqeManger;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.view.H5SourceEnum;
import ctrip.android.view.h5v2.H5APIPermissionManager;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.config.H5MobileConfig;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.invoke.H5JsInvoke;
import ctrip.android.view.h5v2.invoke.H5JsManager;
import ctrip.android.view.h5v2.plugin.interfaces.JavaScriptExecuteResultListener;
import ctrip.android.view.h5v2.util.DepercatedApiTraceUtil;
import ctrip.android.view.h5v2.util.H5CacheUtil;
import ctrip.android.view.h5v2.util.H5PdfUtil;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.business.malfunctioncenter.CTMalfunctionCenter;
import ctrip.business.performance.CTAbnormalUtils;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.business.proxy.IBaseServiceProxyPolicy;
import ctrip.business.proxy.IWebViewResourceRequestProxy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Callbacks read and write the wrapped h5WebView's fields directly instead of using the WebView
 * argument. The exception is the two window.name helpers, which cast their argument to H5WebView.
 */
public class ImplWebViewClient extends WebViewClient {
    private static final String TAG = "H5WebView";

    protected H5WebView h5WebView;

    /**
     * Fetched from HttpServiceProxyClient on the first call to shouldProxyResourceRequest and
     * reused for every later proxied request of this client.
     */
    private IWebViewResourceRequestProxy mWebResourceRequestProxy;
    /**
     * CORS headers that wrapResponse sets on every locally served response. The map is built once
     * on first use, and all those responses then share that same instance.
     */
    private Map<String, String> resourceHeaders;

    /**
     * The config map is filled once here. A later change to H5MobileConfig's local-file switch
     * does not affect a client that already exists.
     */
    public ImplWebViewClient(H5WebView h5WebView) {
        this.h5WebView = h5WebView;

        initConfigMap();
    }

    /**
     * Registers a UI-watch event on the current activity so the page timeout is stopped when the
     * UI check finishes. It runs only for views whose source is Native, and it is called again on
     * every onPageStarted. The instanceof test on an Activity-typed field only rules out null.
     */
    private void initTTI(){
        Activity currentActivity = h5WebView.currentActivity;

        if (currentActivity != null && currentActivity instanceof Activity && h5WebView.getH5SourceEnum().equals(H5SourceEnum.Native)) {
            CTUIWatch.getInstance().getWatchEntry(currentActivity).setWatchEvent(new WatchEntry.WatchEntryEvent() {
                @Override
                public void onCheckFinish(double time, WatchEntry watchEntry) {
                    if(h5WebView.h5Timeout != null) {
                        h5WebView.h5Timeout.stop();
                    }
                }
            });
        }
    }

    /**
     * Maps a substring of a request path to a file path under the hybrid webapp directory;
     * shouldInterceptResourceRequest serves the local file for the first key it finds in the path.
     * Several beta and minified keys lead to the same local file. The map is filled in the
     * constructor and read from shouldInterceptRequest, which WebView calls on a background
     * thread. If a path contained two keys, the winner would depend on the map's iteration order.
     */
    protected ConcurrentHashMap<String, String> configMap = new ConcurrentHashMap<>();
    /**
     * Set by onPageStarted for http(s) URLs or URLs carrying isServerRender=YES.
     * onPageCommitVisible consumes it to hide the loading view early, then resets it.
     */
    private boolean isServerRender = false;
    /**
     * Makes the first onPageStarted skip LogUtil.endPageView. Every later page start ends the
     * previous page view first.
     */
    boolean isFirstPage = true;
    /**
     * If H5MobileConfig reports the local file map as closed, configMap stays empty. The remap
     * loop in shouldInterceptResourceRequest then matches nothing and goes straight to the PDF
     * check.
     */
    private void initConfigMap() {
        if (!H5MobileConfig.isCloseLocalFileConfigMap()) {
            configMap.put("/code/lizard/2.2/web/lizard.seed.js", "/lizard/webresource/code/lizard/2.2/web/lizard.seed.js");
            configMap.put("/code/lizard/2.2/beta/lizard.seed.js", "/lizard/webresource/code/lizard/2.2/web/lizard.seed.js");
            configMap.put("/code/lizard/2.2/web/lizard.common.js", "/lizard/webresource/code/lizard/2.2/web/lizard.common.js");
            configMap.put("/code/lizard/2.2/beta/lizard.common.js", "/lizard/webresource/code/lizard/2.2/web/lizard.common.js");
            configMap.put("/code/lizard/libs/lizard.libs.js", "/lizard/webresource/code/lizard/libs/lizard.libs.js");
            configMap.put("/code/lizard/2.2/web/lite/lizard.lite.js", "/lizard/webresource/code/lizard/2.2/web/lizard.lite.js");
            configMap.put("/code/lizard/2.2/web/lizard.lite.js", "/lizard/webresource/code/lizard/2.2/web/lizard.lite.js");
            configMap.put("/code/lizard/2.2/web/lizard.lite.min.js", "/lizard/webresource/code/lizard/2.2/web/lizard.lite.js");

            // Both bridge paths resolve to the locally installed bridgejs module. This is the same
            // module that doUpdateVisitedHistory deletes and reinstalls when bridge injection
            // fails.
            configMap.put("/code/lizard/libs/bridge.js", "/bridgejs/bridge.js");
            configMap.put("/code/lizard/2.2/web/3rdlibs/bridge.js", "/bridgejs/bridge.js");

            //UBTSDK本地化
            configMap.put("/code/ubt/_mubt.min.js",  "/ubt/_mubt.min.js");

            LogUtil.d(TAG, "H5Webview CloseLocalFileMap is false");
        }else {
            LogUtil.d(TAG, "H5Webview CloseLocalFileMap is true");
        }
    }


    /**
     * True only for about:blank in a CRN-sourced view. This lets that blank page receive the
     * bridge script even though it has no host for the permission checks.
     */
    private boolean isCRNBlankPageLoaded(String url) {
        return "about:blank".equals(url) && h5WebView != null && h5WebView.getH5SourceEnum() == H5SourceEnum.CRN;
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        LogUtil.d(TAG, "doUpdateVisitedHistory:" + url);
        LogUtil.e("hybrid cqpoint: doUpdateVisitedHistory" + System.currentTimeMillis());
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("recordUrl", url);
        // Counted as a navigation callback (isNav true), so it both resets the timeout watcher and
        // writes an o_hy_nav_trace record containing the URL.
        receiveCallback("doUpdateVisitedHistory", extMap, true);

        if (url != null && (url.startsWith("file://") ||
                StringUtil.isCtripURL(url) ||
                H5APIPermissionManager.getInstance().urlHasPermission(url) ||isCRNBlankPageLoaded(url))
                || Env.isTestEnv()) {

            final String bridgeJsCode = H5JsManager.getBridgeJsCode();


            // h5执行bridgejs，并注入JSBridge
            view.evaluateJavascript(bridgeJsCode,
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            String logExtra = "";
                            // Success requires the script's final value to be the string true. Any
                            // other result, including null, takes the failure path, and
                            // bridgeInjectSuccess is left unchanged.
                            if(!"true".equalsIgnoreCase(result)) {
                                Map<String, Object> bridgejsErrorMap = new HashMap<>();
                                bridgejsErrorMap.put("result", result);
                                bridgejsErrorMap.put("url", url);
                                bridgejsErrorMap.put("isReload", isReload + "");
                                // Worked example: a 1200-character script logs code_length 1200
                                // and a sample of its last 300 characters, starting at index 900.
                                // A 200-character script is sent whole, and an empty script logs
                                // length 0 with no sample.
                                int codeLength = TextUtils.isEmpty(bridgeJsCode) ? 0 : bridgeJsCode.length();
                                bridgejsErrorMap.put("code_length", codeLength);
                                logExtra = ";url:" + url + ";code_length:" + codeLength;
                                if (codeLength > 0) {
                                    // bridge_end_index is -1 when that text is absent from the
                                    // script.
                                    int endIndex = bridgeJsCode.indexOf("window.__isBridgeLoaded=0");
                                    bridgejsErrorMap.put("bridge_end_index", endIndex);
                                    String lastCodeSample = bridgeJsCode;
                                    if (codeLength > 300) {
                                        lastCodeSample = bridgeJsCode.substring(codeLength - 300);
                                    }
                                    bridgejsErrorMap.put("code_sample_last300", lastCodeSample);
                                }
                                UBTLogUtil.logMetric("o_hy_bridgejs_execute_error", 1, bridgejsErrorMap);
                                // Deletes the installed ubt and bridgejs modules and reinstalls
                                // them. The page whose injection failed is not reinjected by this
                                // callback.
                                FileUtil.delDir(PackageUtil.getHybridModuleDirectoryPath("ubt"));
                                FileUtil.delDir(PackageUtil.getHybridModuleDirectoryPath("bridgejs"));
                                PackageInstallManager.installPackageForProduct("ubt");
                                PackageInstallManager.installPackageForProduct("bridgejs");
                            }else{
                                // Set inside the JavaScript result callback, which arrives
                                // asynchronously after evaluateJavascript has returned.
                                h5WebView.bridgeInjectSuccess = true;
                            }
                            LogUtil.d(TAG, "doUpdateVisitedHistory-evaluateJavascript:" + result);
                            H5ConsoleUtils.sendConsoleLog("执行bridgejs success? " + result + logExtra);
                        }
                    }
            );

            //当出现DNS劫持时，才在h5执行hook代码
            hookWebRequestWhenDNSHijacked(url);
        }

        super.doUpdateVisitedHistory(view, url, isReload);
        if(h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LogUtil.d(TAG, "onLoadResource---" + url);

        // Resources other than the initial loadURL only reset the timeout watcher. Because isNav
        // is false, no nav trace is written for them.
        if(url != null && !url.equals(h5WebView.loadURL)) {
            //不是进入h5首次请求的URL，首次URL请求已经在doVisitedHistory callback处理
            this.receiveCallback("onLoadResource", null , false);
        }

        if(HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onLoadResource(view, url);
        }
        if(h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onLoadResource(view, url);
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        LogUtil.e("hybrid cqpoint: onPageCommitVisible" + System.currentTimeMillis());
        LogUtil.d(TAG, "onPageCommitVisible---");

        HashMap<String, String> extMap = new HashMap<>();
        extMap.put("recordUrl", url);
        receiveCallback("onPageCommitVisible", extMap, true);
        if(HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onPageCommitVisible(view, url);
        }
        // Server-rendered pages hide the loading view at the first content commit instead of
        // waiting for onPageFinished. Clearing the flag stops a later commit from doing it again.
        if (isServerRender) {
            h5WebView.hideLoadingViewInActivity();
            isServerRender = false;
        }
        if(h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onPageCommitVisible(view, url);
        }
        super.onPageCommitVisible(view, url);
    }

    /**
     * Handles plugin attachment for the target URL and records it as locationURL. Then the global
     * listener, the per-view listener and the proxy check each get a chance to claim the
     * navigation, in that order; the first to return true stops the rest.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d(TAG, "shouldOverrideUrlLoading:" + url);
        //不进入自身页面
        if (url != null && !url.equals(h5WebView.loadURL)) {
            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("recordUrl", url);
            receiveCallback("shouldOverrideUrlLoading", extMap, true);
        }

        // With fixed location on, plugin handling moves to onPageStarted, which compares the
        // started URL with the locationURL recorded below.
        if (!h5WebView.enableFixedLocation) {
            //在是否合法的weburl里，判断是否插入插件
            if (H5Util.isLegalURLForAddPlugin(h5WebView.loadURL,
                    url, h5WebView.getH5SourceEnum())) {
                //说明是合法的url，添加plugin
                h5WebView.addPlugins(h5WebView.objFragment ,h5WebView);
            } else {
                //说明不是合法的url
                h5WebView.removePlugins();
                // Moving to a URL that fails the plugin check also sets window.name to an empty
                // JSON object string, so the previous page's init data is not carried over.
                clearWindowNameIfNeed(view);
            }
        }

        // Recorded even when a listener later claims the navigation. onPageStarted, onPageFinished
        // and setWindowNameIfNeed all read this value.
        h5WebView.locationURL = url;

        final String consoleLogInfo = "加载URL :" + url;
        H5ConsoleUtils.printLogInfo(consoleLogInfo);
        H5ConsoleUtils.sendConsoleLog(consoleLogInfo);

        // 优先使用订制链接处理
        if(HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null && HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        // 优先使用订制链接处理
        if(h5WebView.getH5WebViewClientListener() != null && h5WebView.getH5WebViewClientListener().shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        // http and https URLs that the proxy client wants proxied are reloaded through
        // h5WebView.loadUrl instead of being followed by WebView itself. The original load URL is
        // excluded and falls through to the default handling.
        if (url != null && url.startsWith("http") && !url.equals(h5WebView.mOriginalLoadUrl) && HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)) {
            h5WebView.loadUrl(url);
            return true;
        }

        // 默认是调用系统自身的跳转方法，重定向站内外链接
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        //在xlg环境下，直接放过https请求
        receiveCallback("onReceivedSslError", null , true);
        addJsErrorToUIWatch("1");
        if (error != null && LogUtil.xlgEnabled()) {
            LogUtil.f("SSL_ERROR", error.toString());
        }
        boolean ignored = false;
        // The business config receives the error with a false flag before the per-view listener
        // gets a chance to claim it by returning true.
        HybridConfigV2.getHybridBusinessConfig().handleWebViewSSLError(handler, false);
        if (h5WebView.getH5WebViewClientListener() != null) {
            ignored = h5WebView.getH5WebViewClientListener().onReceivedSslError(view, handler, error);
        }
        // Seconds since startLoadTimestamp. For example, a load started 2500 ms earlier gives 2.5.
        double timeByLoadQuey = (System.currentTimeMillis() - h5WebView.startLoadTimestamp) / 1000.0f;
        HashMap<String, String> errorParam = new HashMap<>();
        errorParam.put("errorReason", error.toString());
        errorParam.put("errorCode", "-10014");
        errorParam.put("isIgnored", String.valueOf(ignored));
        PackageLogUtil.logH5MetricsForURL(h5WebView.loadURL,
                "o_hy_receive_ssl_error", timeByLoadQuey, errorParam);

        // An unclaimed error gets WebViewClient's default handling, which cancels the load. When
        // xlg logging is enabled, the request proceeds instead.
        if (!ignored) {
            if (!LogUtil.xlgEnabled()) {
                super.onReceivedSslError(view, handler, error);
            } else {
                handler.proceed();
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // With fixed location on, plugins are attached only when the started page is exactly the
        // URL recorded by shouldOverrideUrlLoading and that URL passes the plugin check. Otherwise
        // locationURL is cleared, so setWindowNameIfNeed below checks against a null location.
        if (h5WebView != null && h5WebView.enableFixedLocation) {
            if (StringUtil.isNotEmpty(h5WebView.locationURL) && h5WebView.locationURL.equals(url) &&
                    H5Util.isLegalURLForAddPlugin(h5WebView.loadURL, h5WebView.locationURL, h5WebView.getH5SourceEnum())) {
                h5WebView.addPlugins(h5WebView.objFragment, h5WebView);
            } else {
                h5WebView.locationURL = null;
            }
        }
        initTTI();

        LogUtil.d(TAG, "onPageStarted:" + url);
        LogUtil.e("hybrid cqpoint: onPageStarted" + System.currentTimeMillis());
        // Calls logCallback directly, so a page start writes a nav trace but does not reset the
        // timeout watcher.
        this.logCallback("onPageStarted", null);

        if (isFirstPage) {
            isFirstPage = false;
        } else {
            LogUtil.endPageView();
        }

        // window.name is written on every page start whose URLs pass the plugin check. This
        // happens before either listener is notified.
        this.setWindowNameIfNeed(view);
        if(HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onPageStarted(view, url, favicon);
        }

        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onPageStarted(view, url, favicon);
        }
        if (url.contains("isServerRender=YES") || url.startsWith("http://") || url.startsWith("https://")) {
            isServerRender = true;

        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        receiveCallback("onReceivedHttpError", null , true);
        addJsErrorToUIWatch("1");
        if(HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onReceivedHttpError(view, request, errorResponse);
        }
        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onReceivedHttpError(view, request, errorResponse);
        }
        // Any exception while building the trace, for example from a null header map, is printed
        // and swallowed, so the callback still completes after the listeners have run.
        try {
            LogUtil.e(TAG, "onReceivedHttpError: " + "req" + request.toString() + ", errorResponse:" + errorResponse.getReasonPhrase());
            Map<String, Object> traceMap = new HashMap<>();
            traceMap.put("errorDesc", errorResponse.getReasonPhrase());
            traceMap.put("requestURL", request.getUrl().toString());
            traceMap.put("responseHeader", errorResponse.getResponseHeaders().toString());
            traceMap.put("loadURL", h5WebView.loadURL);
            // The HTTP status code, for example 404, is used as the metric value.
            UBTLogUtil.logMetric("o_hy_received_http_error", errorResponse.getStatusCode(), traceMap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles main-frame load failure. It logs the failure (once per load), hides the loading view
     * and stops the timeout. It then marks the page as failed before the per-view listener is
     * called, so that listener already sees isWebPageLoadFailed as true.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        receiveCallback("onReceivedError", null , false);
        addJsErrorToUIWatch("1");
        // The platform error code is converted by PackageLogUtil before it goes into the failure
        // record, together with the description.
        logPageLoadFailed(failingUrl, new ctrip.android.pkg.Error(PackageLogUtil.formatNetworkErrorCode(errorCode), description));
        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onReceivedError(view, errorCode, description, failingUrl);
        }

        h5WebView.isWebPageLoadFailed = true;
        h5WebView.isWebPageLoadFinished = false;

        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    // 只处理非主框架的资源请求错误
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // WebViewClient's base implementation forwards main-frame errors to the four-argument
        // overload above, where page failure is handled. The rest of this method only traces
        // subresource errors.
        super.onReceivedError(view, request, error);
        if (request == null) return;
        if (request.isForMainFrame()) return;

        receiveCallback("onReceivedError", null , false);
        addJsErrorToUIWatch("1");

        Uri requestUri = request.getUrl();
        // String concatenation turns a null Uri into the text null instead of throwing.
        String requestUrl = "" + requestUri;
        String errorDescription = "";
        // Stays -1 when no error object is supplied.
        int errorCode = -1;
        if (error != null) {
            errorDescription = "" + error.getDescription();
            errorCode = error.getErrorCode();
        }
        LogUtil.d(TAG, "receive error: url=" + requestUrl + ",code=" + errorCode + ",desc=" + errorDescription);

        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("errorDesc", errorDescription);
        infoMap.put("requestURL", requestUrl);
        infoMap.put("errorCode", errorCode);
        UBTLogUtil.logDevTrace("o_h5v2_received_error", infoMap);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d(TAG, "onPageFinished-url：" + url);
        LogUtil.e("hybrid cqpoint: onPageFinished" + System.currentTimeMillis());
        super.onPageFinished(view, url);

        receiveCallback("onPageFinished", null , false);
        if(h5WebView.h5Timeout != null) {
            h5WebView.h5Timeout.removeLoadSuccessCallback();
        }

        //页面已超时则不再处理
        if (h5WebView.isWebPageLoadTimeout) {
            return;
        } else {
            checkBridgeJSIsSupportNew();
        }

        //页面加载完成后做的事情都放到这里

        H5JsInvoke.eventWebViewLoadFinishedLoad(h5WebView, h5WebView.getContext());

        // On devices matched by DeviceUtil's vendor check, plugins are attached again at page
        // finish, using the locationURL recorded during navigation.
        if (DeviceUtil.isNubia()) {
            // 在是否合法的weburl里，判断是否插入插件
            if (H5Util.isLegalURLForAddPlugin(h5WebView.loadURL,
                    h5WebView.locationURL, h5WebView.getH5SourceEnum())) {
                // 说明是合法的url，添加plugin
                h5WebView.addPlugins(h5WebView.objFragment ,h5WebView);
            }
        }

        logPageLoadSuccess(url);

        printWindowNameLogIfNeed(view);

        if (HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener().onPageFinished(view, url);
        }
        final String consoleLogInfo = "页面加载完成: " + url;
        if (h5WebView.getH5WebViewClientListener() != null) {
            h5WebView.getH5WebViewClientListener().onPageFinished(view, url);
        }
        H5ConsoleUtils.printLogInfo(consoleLogInfo);
        H5ConsoleUtils.sendConsoleLog(consoleLogInfo);

        // Set last, so the listeners notified above still see the previous values of both flags.
        h5WebView.isWebPageLoadFinished = true;
        h5WebView.isWebPageLoadFailed = false;
    }

    /**
     * Asks the page whether __bridge_callback is a function, and sets isBridgeSupport from the
     * asynchronous result. Once the flag is true, this method returns early. A false result means
     * the probe runs again at the next page finish.
     */
    private void checkBridgeJSIsSupportNew() {
        if (h5WebView.isBridgeSupport) {
            return;
        }
        if (h5WebView != null) {
            // checking jsbridge if is work
            h5WebView.getLoadJsHolder().asyncExcuteJS("typeof __bridge_callback === \"function\"", new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    if ("true".equalsIgnoreCase(result)) {
                        h5WebView.isBridgeSupport = true;
                    } else {
                        h5WebView.isBridgeSupport = false;
                    }
                }
            });
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            return super.shouldInterceptRequest(view, request);
        }
        // Every intercepted URL, main frame included, is recorded with the timeout watcher unless
        // H5MobileConfig disables the recordRequestUrl function.
        if (h5WebView.h5Timeout != null && H5MobileConfig.isFunctionEnable("recordRequestUrl", true)) {
            h5WebView.h5Timeout.recordUrl(request.getUrl().toString());
        }
        //主框架请求不加入receiveCallback
        if (!request.isForMainFrame()) {
            receiveCallback("shouldInterceptRequest", null, false);
        }

        final H5WebViewClientListener h5WebViewClientListener = h5WebView.getH5WebViewClientListener();
        if (h5WebViewClientListener != null) {
            final WebResourceResponse webResourceResponse = h5WebViewClientListener
                    .shouldInterceptRequest(view, request);

            if (webResourceResponse != null) {
                return webResourceResponse;
            }
        }

        if(HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener() != null) {
            final WebResourceResponse webResourceResponse = HybridConfigV2.getHybridBusinessConfig().getH5WebviewClientListener()
                    .shouldInterceptRequest(view, request);

            if (webResourceResponse != null) {
                return webResourceResponse;
            }
        }


        // The steps below run only when neither listener supplied a response. A non-null response
        // from either listener is returned unchanged.
        final String requestUrl = request.getUrl().toString();

        WebResourceResponse webResourceResponse = shouldInterceptResourceRequest(view, requestUrl);

        if (webResourceResponse != null) {
            return webResourceResponse;
        }

        // When the view's proxy strategy is on, a policy that matches exactly this request URL is
        // registered with HttpServiceProxyClient before the proxy call. A removal is requested
        // right after that call.
        if (h5WebView.enableProxyStrategy()) {
            HttpServiceProxyClient.getInstance().addBaseServiceProxyPolicy(new IBaseServiceProxyPolicy() {

                @Override
                public boolean shouldProxyServiceRequest(String serviceUrl) {
                    return StringUtil.isNotEmpty(requestUrl) && StringUtil.isNotEmpty(serviceUrl) && requestUrl.equals(serviceUrl);
                }

                @Override
                public String getServiceProxyPolicyTag() {
                    return requestUrl;
                }
            });
        }

        final String method = request.getMethod();
        Map<String, String> requestHeaders = request.getRequestHeaders();

        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }

        // The header carries the personal-recommendation setting as 1 or 0. It goes to the proxy
        // together with the request's own headers.
        requestHeaders.put("x-ctx-personal-recommend", FoundationLibConfig.getBaseInfoProvider().getPersonRecommendConfig() ? "1" : "0");

        // Returns null for POST requests, non-http URLs and empty methods. Those requests, like an
        // unanswered proxy call, fall back to the WebView's own loading.
        WebResourceResponse proxyWebResourceResponse = shouldProxyResourceRequest(requestUrl, requestHeaders, method);

        if (h5WebView.enableProxyStrategy()) {
            HttpServiceProxyClient.getInstance().removeBaseServiceProxyPolicy(new IBaseServiceProxyPolicy() {

                @Override
                public boolean shouldProxyServiceRequest(String serviceUrl) {
                    return StringUtil.isNotEmpty(requestUrl) && StringUtil.isNotEmpty(serviceUrl) && requestUrl.equals(serviceUrl);
                }

                @Override
                public String getServiceProxyPolicyTag() {
                    return requestUrl;
                }
            });
        }


        if (proxyWebResourceResponse != null) {
            return proxyWebResourceResponse;
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Runs only when the proxy client says the page URL needs proxying. The hook script is posted
     * to the view's thread and evaluated there. An empty script skips the whole step.
     */
    private void hookWebRequestWhenDNSHijacked(final String url) {
        if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url)) {
            //当出现DNS劫持时，才在h5执行hook代码
            final String ajaxHookJSCode = H5JsManager.getAjaxHookJSCode();
            if (!TextUtils.isEmpty(ajaxHookJSCode)) {
                //在WebView所在线程执行
                h5WebView.post(new Runnable() {
                    @Override
                    public void run() {
                        h5WebView.evaluateJavascript(ajaxHookJSCode,
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String result) {
                                        LogUtil.d(TAG, "hookWebRequestWhenDNSHijacked-evaluateJavascript:" + result);
                                    }
                                }
                        );
                    }
                });
            }
        }
    }

    /**
     * Always hides the loading view and stops the timeout. The metrics block runs only if no
     * outcome has been logged yet for this load.
     */
    private void logPageLoadFailed(String url, ctrip.android.pkg.Error error) {
        LogUtil.d(TAG, "load error：" + url + "," + error.desc);
        h5WebView.hideLoadingViewInActivity();

        if(h5WebView.h5Timeout != null) {
            h5WebView.h5Timeout.stop();
        }

        double pkgLoadTime = 0.0f;
        double pageLoadTime = 0.0f;

        // 只需要记录一次加载结果的LOG
        if (!h5WebView.isWebPageLoadFinishLogged) {
            // Example: a load that started 3200 ms ago gives a pageLoadTime of 3.2 seconds.
            pageLoadTime = (System.currentTimeMillis() - h5WebView.startLoadTimestamp) / 1000.0f;
            HashMap<String, String> traceInfoMap = new HashMap<>();
            traceInfoMap.put("errorCode", error.code + "");
            traceInfoMap.put("errorReason", error.domain);

            if (url.startsWith("file://")) {
                traceInfoMap.put("isFileURL", "true");

                if (h5WebView.startInitTimestamp != 0) {
                    // Package preparation time is the gap between init and load start. For
                    // example, init at 1000 ms and load start at 1750 ms gives 0.75.
                    pkgLoadTime = (h5WebView.startLoadTimestamp - h5WebView.startInitTimestamp) / 1000.0f;
                    traceInfoMap.put("pkgLoadTime", pkgLoadTime + "");

                    //这样防止多次加载的时候pkgLoadTime多次用startInitTimestamp的时间计算
                    h5WebView.startInitTimestamp = 0;
                }

                // 在file域下，出现ERR_FILE_NOT_FOUND错误时，删掉文件
                if (error.domain != null && error.domain.contains("ERR_FILE_NOT_FOUND")) {
                    // 文件损坏，删掉文件
                    String productName = "";
                    String dirPath = "";
                    // If no module name is found for the URL, dirPath stays empty and delDir is
                    // called with that empty path.
                    productName = PackageUtil.getHybridModuleNameByURL(url);

                    Map<String, Object> errorInfoMap = new HashMap<>();
                    errorInfoMap.put("errorReason", error.domain);
                    errorInfoMap.put("productName", productName);
                    if (!StringUtil.emptyOrNull(productName)) {
                        dirPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                        //记录文件列表相关信息
                        HashMap<String, Number> fileListMap = new HashMap<>();
                        FileUtil.listFiles(new File(dirPath), fileListMap);
                        errorInfoMap.put("fileList", fileListMap);
                    }
                    UBTLogUtil.logMetric("o_hy_not_found_error", pageLoadTime, errorInfoMap);
                    FileUtil.delDir(dirPath);
                }
            }

            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url) || h5WebView.enableProxyStrategy()) {
                traceInfoMap.put("useProxyMode", "true");
            }
            traceInfoMap.put("isStartLoadLogged", h5WebView.isWebPageLoadStartLogged + "");

            //网络状态
            traceInfoMap.put("qualityType", NqeManger.getInstance().getLastQuality() + "");

            PackageLogUtil.logH5MetricsForURL(url, "o_hy_load_failed", pageLoadTime, h5WebView.wrapTraceInfo(traceInfoMap));

            Map<String, String> attrsToAbnormal = new HashMap<>();
            // The abnormal-collection record reuses only the code and the reason from the trace
            // map.
            attrsToAbnormal.put("errorCode", traceInfoMap.get("errorCode"));
            attrsToAbnormal.put("errorReason", traceInfoMap.get("errorReason"));
            CTAbnormalUtils.collect("PageLoad", pageLoadTime, attrsToAbnormal);

            //新异常捕获
            if (CTMalfunctionCenter.INSTANCE.isEnable()) {
                CTMalfunctionCenter.INSTANCE.collect("o_hy_load_failed", pageLoadTime, "PageLoad", Collections.<String, String>emptyMap(), traceInfoMap);
            }

            // Once this flag is set, logPageLoadSuccess and any later failure skip their metrics
            // blocks.
            h5WebView.isWebPageLoadFinishLogged = true;
        }

        // When the block above was skipped, both times print as 0.00.
        LogUtil.e(String.format("H5WebView-loadFailed:pkgLoadTime=%.2f, page load time==%.2f", pkgLoadTime, pageLoadTime));
    }

    private void logPageLoadSuccess(String url) {
        h5WebView.hideLoadingViewInActivity();

        // The timeout is stopped on success except for an empty URL or the bundled PDF viewer
        // page, which keeps its watcher running.
        if(h5WebView.h5Timeout != null && StringUtil.isNotEmpty(url) && !url.contains("CtripAppPDFWebApp/web/viewer.html")) {
            h5WebView.h5Timeout.stop();
        }

        // 只需要记录一次加载结果的LOG
        if (!h5WebView.isWebPageLoadFinishLogged) {
            // Measured at onPageFinished, in seconds since startLoadTimestamp.
            double domReadyTime = (System.currentTimeMillis() - h5WebView.startLoadTimestamp) / 1000.0f;
            double pkgLoadTime = 0.0f;
            HashMap<String, String> traceInfoMap = new HashMap<>();

            if(url.startsWith("file://")) {
                traceInfoMap.put("isFileURL", "true");

                if(h5WebView.startInitTimestamp != 0) {
                    pkgLoadTime = (h5WebView.startLoadTimestamp - h5WebView.startInitTimestamp) / 1000.0f;
                    traceInfoMap.put("pkgLoadTime", pkgLoadTime + "");

                    //这样防止多次加载的时候pkgLoadTime多次用startInitTimestamp的时间计算
                    h5WebView.startInitTimestamp = 0;
                }
            }

            traceInfoMap.put("domReadyTime", domReadyTime + "");
            traceInfoMap.put("ua", "" + DeviceUtil.getUserAgent());
            if(HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url) || h5WebView.enableProxyStrategy()) {
                traceInfoMap.put("useProxyMode", "true");
            }
            traceInfoMap.put("isStartLoadLogged", h5WebView.isWebPageLoadStartLogged +"");

            PackageLogUtil.logH5MetricsForURL(url, "o_hy_load_success",
                    domReadyTime, h5WebView.wrapTraceInfo(traceInfoMap));

            LogUtil.e(String.format("H5WebView-loadSuccess:pkgLoadTime=%.2f, page load time==%.2f", pkgLoadTime, domReadyTime));
            h5WebView.isWebPageLoadFinishLogged = true;
        }
    }

    //清空windowname
    public synchronized void clearWindowNameIfNeed(WebView webview) {
        try {
            // An empty JSONObject serialises to {}, so the page ends up with window.name equal to
            // the two-character string {}. The cast below requires the WebView argument to be an
            // H5WebView; if it is not, the exception is caught and printed.
            JSONObject hybridInitParam = new JSONObject();
            String windowNameJSCode = "window.name=JSON.stringify(" + hybridInitParam.toString() + ")";
            final String consoleMsg = "设置window.name:" + windowNameJSCode;

            H5ConsoleUtils.printLogInfo(consoleMsg);
            H5ConsoleUtils.sendConsoleLog(consoleMsg);

            LogUtil.d("windowName-start js execute---:" + windowNameJSCode);

            ((H5WebView)webview).getLoadJsHolder().asyncExcuteJS(windowNameJSCode, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    LogUtil.d(TAG, "setwindowname success:" + result);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //setwindowname
    private synchronized void setWindowNameIfNeed(WebView webview) {
        //合法URL才向window.name中写入初始化数据
        boolean shouldPrepareNative;
        // Init data is written when loadURL is empty, or when the load and location URLs pass the
        // plugin check. For any other page, window.name is left as it is.
        shouldPrepareNative = StringUtil.emptyOrNull(h5WebView.loadURL) || H5Util
                .isLegalURLForAddPlugin(h5WebView.loadURL, h5WebView.locationURL, h5WebView.getH5SourceEnum());

        if (!shouldPrepareNative) {
            return;
        }
        try {
            JSONObject hybridInitParam = HybridConfigV2.getHybridBusinessConfig().getHybridInitParams(FoundationContextHolder.context);

            hybridInitParam.put("startLoadTimestamp", h5WebView.startInitTimestamp);
            // The JSON text is embedded as a JavaScript object literal, and JSON.stringify turns
            // it back into a string, so window.name holds JSON that the page can parse.
            String windowNameJSCode = "window.name=JSON.stringify(" + hybridInitParam.toString() + ")";

            final String consoleMsg = "设置window.name:" + windowNameJSCode;

            H5ConsoleUtils.printLogInfo(consoleMsg);
            H5ConsoleUtils.sendConsoleLog(consoleMsg);

            LogUtil.d("windowName-start js execute---:" + windowNameJSCode);

            ((H5WebView)webview).getLoadJsHolder().asyncExcuteJS(windowNameJSCode, new JavaScriptExecuteResultListener() {
                @Override
                public void onResult(String result) {
                    LogUtil.d(TAG, "setwindowname success:" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void printWindowNameLogIfNeed(final WebView webview) {
        LogUtil.xlgEnabled();
    }

    protected WebResourceResponse shouldInterceptResourceRequest(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Only the URL path is matched; host and query are ignored, so the same path on any host
        // reaches the same local file.
        String urlPath = Uri.parse(url).getPath();
        // The URL's path is used directly as a file-system path.
        if (url.startsWith("sdcard://")) {//读取SDcard文件
            H5SourceEnum h5SourceEnum = H5SourceEnum.Native;

            String currentLoadURL = "";
            String currentLocationURL = "";
            if (h5WebView != null) {
                currentLoadURL = h5WebView.getCurrentLoadURL();
                currentLocationURL = h5WebView.getCurrentLocationURL();

                h5SourceEnum = h5WebView.getH5SourceEnum();
            }

            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("currentLoadUrl", currentLoadURL);
            infoMap.put("currentLocationUrl", currentLocationURL);
            infoMap.put("path", urlPath);
            infoMap.put("type", "sdcard");

            UBTLogUtil.logDevTrace("o_h5_sdcard_visit", infoMap);

            // The visit is logged above whether or not it is served. Serving requires the current
            // load or location URL to pass H5Util.isLegalURL, or either one to be on the SD-card
            // allow list.
            boolean isLegalUrl = H5Util.isLegalURL(currentLoadURL, currentLocationURL, h5SourceEnum);

            if (H5MobileConfig.isSDCardWhiteList(currentLoadURL) || H5MobileConfig.isSDCardWhiteList(currentLocationURL)) {
                isLegalUrl = true;
            }

            File file = new File(urlPath);
            if (file.exists() && isLegalUrl) {
                try {
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(urlPath));
                    InputStream is = new FileInputStream(file);
                    // If the file cannot be opened, the exception is printed and the lookup
                    // continues to the caching table.
                    return wrapResponse(new WebResourceResponse(mime, "utf-8", is));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Keys are request paths. A value such as /a/b.js loses its leading slash, becoming
        // a/b.js, before it is resolved under the hybrid webapp directory.
        Map<String, String> cacheCfg = H5CacheUtil.getCachingSupportedSchemes();
        final String cached = cacheCfg.get(urlPath);
        if (!TextUtils.isEmpty(cached)) {
            String cachedUrl = cached;
            // A value of just / keeps its slash because of the length check.
            if(cachedUrl.startsWith("/") && cachedUrl.length() > 1) {
                cachedUrl = cachedUrl.substring(1, cachedUrl.length());
            }

            String fPath = H5V2UrlUtil.getHybridWebappAbsolutePath(cachedUrl);
            fPath += cachedUrl;
            File file = new File(fPath);
            if (file.exists()) {
                try {
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fPath));
                    InputStream is = new FileInputStream(file);
                    return wrapResponse(new WebResourceResponse(mime, "utf-8", is));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (urlPath != null) {
            if (configMap != null && configMap.size() > 0) {
                for (Map.Entry<String, String> values : configMap.entrySet()) {
                    String key = values.getKey().toString();
                    String value = values.getValue().toString();

                    if (!StringUtil.emptyOrNull(key) && urlPath.contains(key)) {
                        String fPath = H5V2UrlUtil.getHybridWebappAbsolutePath(value);
                        fPath += value;
                        File file = new File(fPath);
                        if (file.exists()) {
                            try {
                                if(h5WebView != null) {
                                    //部分版本的seed
                                    DepercatedApiTraceUtil.devLizardJsTrace(value, h5WebView.loadURL);
                                }
                                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fPath));


                                InputStream is = new FileInputStream(file);
                                return wrapResponse(new WebResourceResponse(mime, "utf-8", is));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 只处理第一个匹配项
                        break;
                    }
                }
            }

            // .pdf 优化
            if (!StringUtil.emptyOrNull(urlPath)
                    && urlPath.endsWith(".pdf")
                    && (Env.isTestEnv() || H5MobileConfig.isOpenPDFWrap())) {

                // When a test environment or the PDF config switch allows it, a PDF is fetched
                // directly with HttpURLConnection. The request uses the WebView cookies for that
                // URL and has a 15 s connect timeout and a 20 s read timeout.
                long startTime = System.currentTimeMillis();
                String originUrl = "";
                if (h5WebView != null) {
                    originUrl = h5WebView.mOriginalLoadUrl;
                }
                Map<String, String> extMap = new HashMap<>();
                extMap.put("originUrl", originUrl);
                extMap.put("url", url);
                HttpURLConnection httpUrlConnection = null;
                try {
                    httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpUrlConnection.setConnectTimeout(15 * 1000);
                    httpUrlConnection.setReadTimeout(20 * 1000);
                    httpUrlConnection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
                    InputStream inputStream = httpUrlConnection.getInputStream();
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
                    long costTime = System.currentTimeMillis() - startTime;
                    extMap.put("costTime", String.valueOf((double) costTime));
                    // Success is logged, and the timeout stopped, only if the page has not already
                    // logged a timeout.
                    if(h5WebView != null && !h5WebView.isWebPageTimeoutLogged()) {
                        //stop前记录
                        if(this.h5WebView.h5Timeout != null) {
                            this.h5WebView.h5Timeout.stop();
                        }
                        if (this.h5WebView.getExtMap() != null) {
                            extMap.putAll(this.h5WebView.getExtMap());
                        }

                        PackageLogUtil.logH5MetricsForURL(url, "o_h5_pdf_success", 0, extMap);
                    }

                    // The open stream is handed to WebView for reading. The connection is
                    // disconnected only on the failure path.
                    return wrapResponse(new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension), "utf-8", inputStream));
                } catch (Exception e) {
                    LogUtil.e(TAG, "webview load pdf file error. url:" + url);
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                    if(h5WebView != null && !h5WebView.isWebPageTimeoutLogged()) {
                        if(this.h5WebView.h5Timeout != null) {
                            this.h5WebView.h5Timeout.stop();
                        }

                        long costTime = System.currentTimeMillis() - startTime;
                        extMap.put("error", e.toString());
                        if (h5WebView.getExtMap() != null) {
                            extMap.putAll(this.h5WebView.getExtMap());
                        }
                        extMap.put("costTime", String.valueOf((double) costTime));
                        PackageLogUtil.logH5MetricsForURL(url, "o_h5_pdf_fail", 0, extMap);
                    }

                    e.printStackTrace();
                    // A failed download returns null, so shouldInterceptRequest moves on to the
                    // proxy step.
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Sends non-POST http(s) requests through the service proxy, always as GET. If the response's
     * reason phrase is not OK, it is relabelled OK with its status code kept. Then, for the
     * original page URL, a redirect Location is loaded on the view. For any other URL, a proxied
     * redirect request replaces the response when that request returns one.
     */
    protected WebResourceResponse shouldProxyResourceRequest(final String url, final Map<String, String> headers, final String method) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || TextUtils.isEmpty(method) || method.equalsIgnoreCase("post")) {
            return null;
        }

        if (mWebResourceRequestProxy == null) {
            mWebResourceRequestProxy = HttpServiceProxyClient.getInstance().getWebViewResourceRequestProxy();
        }

        Map<String, String> requestHeaders = headers;
        if (requestHeaders == null) {
            requestHeaders = new HashMap<>();
        }

        // A separate copy of the headers is kept for the redirect request below.
        Map<String, String> externalHeaders = new HashMap<>(requestHeaders);

        WebResourceResponse webResourceResponse = mWebResourceRequestProxy.proxyWebViewResourceRequest(url, requestHeaders, "GET");

        // Example: a 302 response with reason Found becomes 302 with reason OK. When no redirect
        // location is found for the original URL, this relabelled response is what gets returned.
        if (webResourceResponse != null && !"OK".equals(webResourceResponse.getReasonPhrase())) {
            webResourceResponse.setStatusCodeAndReasonPhrase(webResourceResponse.getStatusCode(), "OK");
            
            // Applies only to the page's original URL. The Location target is loaded through a
            // Runnable posted with ThreadUtils, and this request thread waits on the latch until
            // loadUrl has been called.
            if (url.equals(h5WebView.mOriginalLoadUrl)) {
                final CountDownLatch latch = new CountDownLatch(1);
                final String locationUrl = HttpServiceProxyClient.getRedirectLocationUrl(url, webResourceResponse.getResponseHeaders());
                if (!TextUtils.isEmpty(locationUrl)) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse(locationUrl);
                            String url = locationUrl;
                            if (!StringUtil.emptyOrNull(locationUrl) && locationUrl.toLowerCase().startsWith("http")) {
                                // A Location whose path ends in .pdf is rewritten through
                                // H5PdfUtil before it is loaded.
                                if (!StringUtil.emptyOrNull(uri.getPath()) && uri.getPath().endsWith(".pdf")) {
                                    url = H5PdfUtil.genPDFRequestUrl(locationUrl);
                                }
                            }
                            
                            h5WebView.loadUrl(url);
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        //do nothing
                    }

                    // The proxied body is returned as text/html so that this request completes
                    // while the new URL loads.
                    return new WebResourceResponse("text/html", "UTF-8", webResourceResponse.getData());
                }
            } else {
                WebResourceResponse redirectWebResourceResponse = mWebResourceRequestProxy.proxyWebViewRedirectRequest(url, externalHeaders, "GET");

                if (redirectWebResourceResponse != null) {
                    webResourceResponse = redirectWebResourceResponse;
                }
            }
        }


        return webResourceResponse;
    }

    /**
     * Every callback routed here resets the timeout watcher. Only navigation-type callbacks (isNav
     * true) with a non-empty action also write an o_hy_nav_trace record.
     */
    private void receiveCallback(String action, HashMap<String, String> extMap, boolean isNav) {
        LogUtil.d(TAG, "receiveCallback:" + action);
        if(h5WebView.h5Timeout != null) {
            h5WebView.h5Timeout.receiveCallback();
        }
        if(isNav && !TextUtils.isEmpty(action)) {
            this.logCallback(action, extMap);
        }
    }

    /**
     * Adds navAction and the proxy flag to extMap, modifying the caller's map in place when one is
     * given. The trace is logged against loadURL, not the URL of the event.
     */
    private void logCallback(String action, HashMap<String, String> extMap) {
        LogUtil.d(TAG, "logCallback:" + action);

        if(extMap == null) {
            extMap = new HashMap<>();
        }
        extMap.put("navAction", action);
        if(h5WebView != null && h5WebView.enableProxyStrategy()) {
            extMap.put("useProxyMode", "true");
        }
        PackageLogUtil.logH5MetricsForURL(this.h5WebView.loadURL, "o_hy_nav_trace", 1, h5WebView.wrapTraceInfo(extMap));
    }

    /**
     * 通知UIWATCH网页js报错
     * @param errorCount jserror标记
     */
    private void addJsErrorToUIWatch(String errorCount) {
        // Only an Activity context gets the flag; a view whose context is not an Activity is
        // skipped.
        Context context = h5WebView.getContext();
        if (context instanceof Activity) {
            WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry((Activity)context);
            HashMap<String, String> exparam = new HashMap<>();
            exparam.put("hasJsError", errorCount);
            watchEntry.setExtParams(exparam);
        }
    }

    /**
     * Sets the shared CORS header map, which allows any origin, on a locally built response. The
     * same response object is returned.
     */
    private WebResourceResponse wrapResponse(WebResourceResponse response) {
        response.setResponseHeaders(getResourceHeaders());

        return response;
    }

    private Map<String, String> getResourceHeaders() {
        if (resourceHeaders == null) {
            resourceHeaders = new HashMap<>();
            resourceHeaders.put("Access-Control-Allow-Origin", "*");
            resourceHeaders.put("Access-Control-Allow-Headers", "*");
        }
        return resourceHeaders;
    }
}
