/*
 * Bridges JavaScript URL-opening calls to native navigation. openURL looks at the URL's prefix and
 * path and sends it to a CRN container, an external viewer for PDFs, the H5 web container or the
 * phone dialer. openURLWithDefaultBrowser hands any non-empty URL to the system browser. The only
 * instance state is the callback kept from the latest openURL call.
 */
package ctrip.common.crn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.bus.Bus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;

public class CRNURLPlugin implements CRNPlugin {
    private Callback urlCallback;

    @Override
    public String getPluginName() {
        // The instance joins the event bus whenever its name is read, not when it is constructed.
        CtripEventBus.register(this);
        return "URL";
    }

    /**
     * openURL
     * 根据URL信息，自动处理成CRN/H5容器或唤起外部应用处理
     * 1.CRN URL, 自动处理成CRN容器展示
     * 2.http(s)的pdf地址, 启动外部应用处理
     * 3.tel开头, 自动唤起拨号
     * 4.HTTP/HTTPS，启动H5容器处理
     */
    @CRNPluginMethod("openURL")
    public void openUrl(Activity activity, String functionName, ReadableMap arguments, Callback callback) {

        String urlString = CRNPluginManager.checkValidString(arguments, "url");
        String title    = CRNPluginManager.checkValidString(arguments, "title");

        // A missing or empty url ends the call without invoking the callback, so JavaScript
        // receives no reply.
        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        if (StringUtil.emptyOrNull(urlString)) {
            return;
        }

        Uri openUri = Uri.parse(urlString);
        if (CtripURLUtil.isCRNURL(urlString)) {
            Object result = Bus.callData(activity, "reactnative/START_CRN_CONTAINER", urlString, arguments);
            if (result != null) {
                boolean handleResult = result instanceof Boolean && (Boolean) result;
                if (callback != null) {
                    callback.invoke(handleResult);
                }
            }
        } else if (urlString.toLowerCase().startsWith("ctrip://")) { }
        else if (openUri != null && urlString.toLowerCase().startsWith("http") && !StringUtil.emptyOrNull(openUri.getPath()) && openUri.getPath().endsWith(".pdf")) {
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
                activity.startActivity(intent);
            }
        } else if (urlString.toLowerCase().startsWith("http")){
            CtripH5Manager.goToH5Container(activity, urlString, "");
        } else if (urlString.toLowerCase().startsWith("/")) {
        } else if (urlString != null && urlString.toLowerCase().startsWith("tel")){
            // Opens the dialer with the number filled in rather than placing the call; NEW_TASK is
            // set on this intent only.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // Kept for every call that passes the empty check, replacing any earlier callback.
        this.urlCallback = callback;
    }

    /**
     * 唤起系统浏览器打开H5地址
     */
    @CRNPluginMethod("openURLWithDefaultBrowser")
    public void openURLWithDefaultBrowser(Activity activity, String functionName, ReadableMap arguments, Callback callback) {
        String urlStr = CRNPluginManager.checkValidString(arguments, "url");

        if (TextUtils.isEmpty(urlStr)) {
            return;
        }

        // Like openURL, this never replies on the callback.
        openURLWithDefaultBrowser(activity, urlStr);

    }

    private void openURLWithDefaultBrowser(Activity activity, String openUrl) {
        if (activity == null || TextUtils.isEmpty(openUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));

        activity.startActivity(intent);
    }

    /**
     * Lets native code start a CRN container without an arguments map; the bus result is
     * discarded.
     */
    public static void openCRNUrl(Activity activity, String urlString) {
        Bus.callData(activity, "reactnative/START_CRN_CONTAINER", urlString);
    }
}
