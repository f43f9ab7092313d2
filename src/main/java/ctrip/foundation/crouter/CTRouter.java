/*
 * Static entry point that routes a URL to registered handlers. init builds one shared
 * CTRouterHandlerCenter and global listener from a CTUrlHandlerConfig. Each openUri overload packs
 * its arguments into a CTUriRequest and funnels into openUri(CTUriRequest), which reports start,
 * success or error to that listener. An optional ISwitchHandler can take over the plain and
 * H5-container calls before any request is built. init must run first; until then every routed
 * request fails and the listener, if any, is told of an error.
 */
package ctrip.foundation.crouter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.crouter.core.CTRouterHandlerCenter;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CTUriRequestParams;
import ctrip.foundation.crouter.core.CTUrlHandlerConfig;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.crouter.core.ICTRouterCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class CTRouter {

    /**
     * Set once by init and shared by all routing calls; null until then.
     */
    private static CTRouterHandlerCenter handlerCenter;
    private static ICTRouterCompleteListener mGlobalCompleteListener;

    /**
     * Only the first call with a non-null config takes effect; later calls return at once, so
     * handlers, listener and interceptor cannot be replaced afterwards.
     */
    public static void init(CTUrlHandlerConfig config) {
        if (handlerCenter != null) {
            return;
        }
        if (config == null) {
            return;
        }
        mGlobalCompleteListener = config.getGlobalCompleteListener();
        handlerCenter = new CTRouterHandlerCenter();
        // Each handler key is registered with its mapped Integer as priority; entries with a null
        // handler are skipped.
        for (Map.Entry<CtripUriHandler, Integer> entry : config.getHandlers().entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            handlerCenter.addChildHandler(entry.getKey(), entry.getValue());
        }
        // A null interceptor leaves the center dispatching straight to its handlers.
        handlerCenter.setInterceptor(config.getPreHandleInterceptor());
    }

    public static boolean openUri(Context context, String url) {
        return openUri(context, url, "");
    }

    public static boolean openUri(Context context, String url, String webviewShowText) {
        // When a switch handler is installed and opts in, it gets the call and its result is
        // returned; no request is built and no listener callback fires.
        if (switchHandler != null && switchHandler.switchToOpenUrl()) {
            return switchHandler.switchOpenUrl(context, url, webviewShowText);
        }

        CTUriRequestParams params = new CTUriRequestParams();
        params.setTitle(webviewShowText);
        CTUriRequest.Builder builder = new CTUriRequest.Builder();
        CTUriRequest request = builder.context(context)
                .url(url)
                .params(params)
                .build();
        return openUri(request);
    }

    /**
     *
     * @param context               context
     * @param url                   url
     * @param webviewShowText       title
     * @param webViewPageName       pagename
     * @param webViewHideNav        whether to hide title
     * @param webviewShowLoading    whether to show loading
     * @param loadingDefaultTips    loading text
     * @param checkH5Permission     whether to check h5 permission
     * @return                      whether the uri was handled
     */
    public static boolean openUri(final Context context, final String url, String webviewShowText, String webViewPageName, boolean
            webViewHideNav, boolean webviewShowLoading, String
                                          loadingDefaultTips,boolean checkH5Permission){
        // Runs only when the check is requested, the URL starts with "http" and the base info
        // provider denies H5 permission; the URL is then offered to an outside app through the
        // provider's dialog instead of being routed.
        if (checkH5Permission && url.startsWith("http") && FoundationLibConfig.getBaseInfoProvider() != null && !FoundationLibConfig.getBaseInfoProvider().hasH5Permission(url)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            Map<String, String> appInfo = new HashMap<>();
            appInfo.put("ijaakey", "");
            appInfo.put("appName", "浏览器");
            // The view intent is started only on the positive button, yet the method already
            // returns true, so callers see the URI as handled either way.
            FoundationLibConfig.getBaseInfoProvider().openThirdApp(context, intent, appInfo, new FoundationLibConfig.DialogCallback() {
                @Override
                public void onPositiveClick() {
                    if (context != null){
                        context.startActivity(intent);
                    }
                }
                @Override
                public void onNegativeClick() {
                }
            });
            return true;
        }
        return openUri(context, url, webviewShowText, webViewPageName, webViewHideNav, webviewShowLoading, loadingDefaultTips);
    }

    public static boolean openUri(Context context, String url, String webviewShowText, String webViewPageName, boolean
            webViewHideNav, boolean webviewShowLoading, String
                                          loadingDefaultTips) {
        // When reached through the overload above, this runs only after its H5 permission test
        // passed or was skipped.
        if (switchHandler != null && switchHandler.switchToGoToH5Container()) {
            return switchHandler.switchGoToH5Container(context, url, webviewShowText, webViewPageName, webViewHideNav, webviewShowLoading, loadingDefaultTips);
        }
        CTUriRequestParams params = new CTUriRequestParams();
        params.setTitle(webviewShowText);
        params.setPageName(webViewPageName);
        params.setHideNav(webViewHideNav);
        params.setShowLoading(webviewShowLoading);
        params.setLoadingTips(loadingDefaultTips);

        CTUriRequest.Builder builder = new CTUriRequest.Builder();
        CTUriRequest request = builder.context(context)
                .url(url)
                .params(params)
                .build();
        return openUri(request);
    }


    public static boolean openUri(CTUriRequest request) {
        // A blocked request returns false before onStart, so the listener hears nothing about it.
        if (needInterRnReg(request)) {
            return false;
        }
        onStart(request);
        boolean success = false;
        if (request != null && handlerCenter != null && !request.isUriEmpty()) {
            success = handlerCenter.handleUri(request);
        } else {
            // 400 marks a request that could not be dispatched: null request, router not
            // initialized, or both URL and show text empty.
            onError(request, 400);
        }
        if (success) {
            onSuccess(request);
        } else {
            // 404 is reported whenever neither the interceptor nor any handler returned true.
            onError(request, 404);
        }
        return success;
    }

    private static boolean needInterRnReg(CTUriRequest request) {
        // In privacy restricted mode, URLs containing the RN register config path are refused and
        // the privacy dialog is shown instead.
        if (FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode() && request != null && !TextUtils.isEmpty(request.getUrl()) && request.getUrl().contains("/rn_register/_crn_config")) {
            FoundationLibConfig.getBaseInfoProvider().showPrivacyDialog(null);
            return true;
        }
        return false;
    }


    private static void onStart(CTUriRequest request) {
        if (mGlobalCompleteListener != null) {
            mGlobalCompleteListener.onStart(request);
        }
    }

    private static void onSuccess(CTUriRequest request) {
        if (mGlobalCompleteListener != null) {
            mGlobalCompleteListener.onSuccess(request);
        }
    }

    private static void onError(CTUriRequest request, int resultCode) {
        if (mGlobalCompleteListener != null) {
            mGlobalCompleteListener.onError(request, resultCode);
        }
    }

    /**
     * Static and read on every call, so setting or clearing it changes routing for all calls made
     * after that point.
     */
    private static ISwitchHandler switchHandler;

    public static void setSwitchHandler(ISwitchHandler handler) {
        switchHandler = handler;
    }

    /**
     * Each switchTo method decides whether the matching switch method takes over; the takeover
     * method's return value becomes openUri's result.
     */
    public interface ISwitchHandler {
        boolean switchToOpenUrl();

        boolean switchOpenUrl(Context context, String url, String browserTitle);

        boolean switchToGoToH5Container();

        boolean switchGoToH5Container(Context context, String url, String webviewShowText, String webViewPageName, boolean
                webViewHideNav, boolean webviewShowLoading, String
                                              loadingDefaultTips);
    }


}
