/*
 * A starting implementation of the business config that a host subclasses, overriding only the
 * hooks it needs. Most hooks answer with null, false or an empty collection, or do nothing. A few
 * do real work: certificate errors follow the proceed flag, sharing goes through the share library
 * with its result ignored, cookies are turned on, the page's init params carry app and device
 * details, and the image chooser answers with no files. The class is abstract but declares no
 * abstract methods, so it is used only through a subclass.
 */
package ctrip.android.view.h5v2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.android.view.h5v2.interfaces.H5FragmentWebChromeClientListener;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;

/**
 * The business config a host starts from: no plugins, the system user agent, certificate errors
 * cancelled, and the app's version and device in the page's init params.
 */
public abstract class HybridDefaultBusinessConfigV2 implements HybridConfigV2.HybridBusinessConfig {

    @Override
    public List<H5Plugin> getH5Plugins(Object pageContext, H5WebView webView) {
        // A new empty list on each call, so a caller can add plugins for one page without touching
        // another page's list.
        return new ArrayList<>();
    }

    @Override
    public H5WebViewClientListener getH5WebviewClientListener() {
        return null;
    }

    @Override
    public H5FragmentWebChromeClientListener getH5FragmentChromeClientListener() {
        return null;
    }

    @Override
    public String getUserAgent() {
        // null: this config supplies no user agent of its own.
        return null;
    }

    @Override
    public boolean handleWebViewSSLError(SslErrorHandler handler, boolean proceed) {
        // The handler must not be null; proceed true calls proceed() and returns true, false calls
        // cancel() and returns false.
        if (proceed) {
            handler.proceed();
        } else {
            handler.cancel();
        }
        return proceed;
    }

    @Override
    public boolean getEnableWebviewZoom() {
        return false;
    }

    @Override
    public boolean defaultHideNavBar() {
        return false;
    }

    @Override
    public boolean isNeedThirdPartyLoadingTips() {
        return false;
    }

    @Override
    public void commonShare(Activity activity, String shareTitle, String shareContent, String shareUrl, String shareImage) {
        // The share result callback is empty, so the outcome of the share is not reported
        // anywhere.
        new CTShare(activity, null).doCommonShare(new CTShareModel(shareTitle, shareContent, shareUrl, shareImage),
                (result, type, message) -> { });
    }

    @Override
    public Map<String, String> getAdditionalHttpHeaders(String url) {
        // A fresh empty mutable map, so no extra headers are added unless a subclass puts some.
        return new HashMap<>();
    }

    @Override
    public JSONObject getHybridInitParams(Context context) {
        JSONObject params = new JSONObject();
        // Android's JSONObject.put removes the key when the value is null, so a null version or
        // device value leaves that key out, not stored as null.
        try {
            params.put("version", AppInfoConfig.getAppVersionName());
            params.put("platform", "2");
            // platform is a fixed string; the other three values come from the app and device at
            // call time.
            params.put("osVersion", DeviceUtil.getRomVersion());
            params.put("deviceModel", DeviceUtil.getDeviceModel());
        } catch (JSONException ignored) {
        }
        // If put throws, the keys written before it stay in the object and it is still returned.
        return params;
    }

    @Override
    public boolean blockUBTLogByProductName(Map<String, ?> kvLog) {
        // false: no UBT record is blocked.
        return false;
    }

    @Override
    public void putUserData(Context context, String key, String value) {
    }

    @Override
    public void checkToSetCookie() {
        // CookieManager is app-wide, so this turns on cookie acceptance for every WebView of the
        // app, not only this page.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public boolean onShowFileChooser(Activity activity, WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        // false: the chooser is left unhandled by this config.
        return false;
    }

    @Override
    public void openImageChooser(Activity activity, ValueCallback<Uri[]> uploadMessage) {
        if (uploadMessage != null) {
            // An empty array reports that no file was picked, so the waiting callback is completed
            // instead of left pending; a null callback is skipped.
            uploadMessage.onReceiveValue(new Uri[0]);
        }
    }

    /**
     * Does nothing; a host that supports downloads must override it.
     */
    @Override
    public void downloadFile(String url, String cacheDir, String fileName) {
    }
}
