package ctrip.common.crn.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.fbreact.specs.NativeURLSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.events.ToggleUrlCallbackEvent;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.android.view.h5.util.H5Global;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CTUriRequestParams;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description:打开URL的native模块
 */

@ReactModule(name = NativeURLModule.NAME)
public class NativeURLModule extends NativeURLSpec {
    public static final String NAME = "URL";

    public NativeURLModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registers for ToggleUrlCallbackEvent. This pairs with the unregister in invalidate,
        // without which the bus would keep the module alive after the bridge is torn down.
        CtripEventBus.register(this);
    }

    @Override
    public void canOpenURL(String url, Callback callback) {

    }

    @Override
    public void openURL(String url, String title) {
        handleOpenURL(url, title, null);
    }

    /**
     * An empty or null URL is ignored. Every error inside the runnable is caught as a Throwable
     * and only logged, so this method never reports failure to JavaScript.
     */
    private void handleOpenURL(final String url, final String title, final ReadableMap extrasMap) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    String originUrl = url;
                    Activity reactActivity = getCurrentActivity();
                    // Prefers the React context's activity and falls back to the foundation
                    // holder's activity.
                    Activity currentActivity =
                            reactActivity != null ? reactActivity : FoundationContextHolder.getCurrentActivity();
                    Uri uri = Uri.parse(originUrl);
                    String type = "";
                    String base64Url = "";
                    // getQueryParameter throws on non-hierarchical URIs such as "mailto:x". When
                    // that happens the values stay "" and the URL takes the router branch.
                    try {
                        type = uri.getQueryParameter("type");
                        base64Url = uri.getQueryParameter("url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing parameter gives null, which isEmpty and equalsIgnoreCase both
                    // accept, so only a URL with both type=4 and a non-empty url parameter takes
                    // the browser branch.
                    if (url.startsWith("ctrip://wireless") && !TextUtils.isEmpty(base64Url) && "4".equalsIgnoreCase(type)) {
                        // Invalid base64 throws IllegalArgumentException, which the outer catch
                        // logs, and in that case no trace is written either.
                        byte[] result = Base64.decode(base64Url, Base64.DEFAULT);
                        if (result != null) {
                            String openUrl = new String(result, "UTF-8");
                            openURLWithDefaultBrowser(currentActivity, openUrl);
                        }

                        // The trace records the original encoded URL, and it is logged even when
                        // there is no activity to open the browser.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("url",url);
                        UBTLogUtil.logDevTrace("o_crn_openurl", map);
                    } else {
                        //原生打开页面CTRouter方式
                        CTUriRequestParams params = new CTUriRequestParams();
                        params.setTitle(title);
                        params.setExtParams(getExtendDataFromReadableMap(extrasMap));
                        // openUri returns false when no route accepts the URL. The fallback intent
                        // then uses the parsed original URI, and a null activity here throws
                        // inside the outer catch.
                        boolean canOpen = CTRouter.openUri(
                                new CTUriRequest.Builder()
                                        .context(currentActivity)
                                        .url(originUrl)
                                        .params(params).build());
                        if (!canOpen) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            currentActivity.startActivity(intent);
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.e("error when open url", e);
                }
            }
        });
    }

    /**
     * Returns an empty map for null extras or when conversion fails, so the router always gets a
     * map from this method.
     */
    private Map<String, String> getExtendDataFromReadableMap(ReadableMap extendData) {
        Map<String, String> extendDataMap = new HashMap<>();
        if (extendData != null) {
            try {
                extendDataMap = ReactNativeJson.toStringHashMap(extendData);
            } catch (Throwable e) {
                LogUtil.e("NativeURLModule", "getExtendDataFromReadableMap exception", e);
            }
        }
        return extendDataMap;
    }

    @Override
    public void openURLWithCallback(String url, String title, Callback openURLCallback) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        openURL(url, title);

        Activity currentActivity = getCurrentActivity();
        if (currentActivity instanceof CRNBaseActivity) {
            ((CRNBaseActivity) currentActivity).setOpenURLCallback(openURLCallback);
        } else if (currentActivity instanceof CRNBaseActivityV2) {
            ((CRNBaseActivityV2) currentActivity).setOpenURLCallback(openURLCallback);
        }
    }

    @Override
    public void openURLWithDefaultBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openURLWithDefaultBrowser(getCurrentActivity(), url);
    }

    /**
     * Does nothing for a null activity or an empty URL. The private overload lets handleOpenURL
     * pass the activity it has already resolved.
     */
    private void openURLWithDefaultBrowser(Activity currentActivity, String url) {
        if (currentActivity == null || TextUtils.isEmpty(url)) {
            return;
        }
        currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Subscribe
    public void onEvent(ToggleUrlCallbackEvent event) {
        if (event == null || event.openURLCallback == null) {
            return;
        }

        WritableMap dataMap = new WritableNativeMap();
        dataMap.putString("data", H5Global.h5WebViewCallbackString);
        CRNPluginManager.gotoCallback(event.openURLCallback, CRNPluginManager.buildSuccessMap(), dataMap);
        H5Global.h5WebViewCallbackString = "";
    }

    @Override
    public void openURLWithPreloadKey(final String url, String title, final String preloadKey) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = getCurrentActivity();
                if (currentActivity == null) {
                    return;
                }
                CTUriRequestParams params = new CTUriRequestParams();
                params.setInstanceKey(preloadKey);
                CTRouter.openUri(
                        new CTUriRequest.Builder()
                                .context(getCurrentActivity())
                                .url(url + "&usepreloadv2=yes")
                                .params(params).build());
            }
        });
    }

    @Override
    public void openURLWithExtend(String url, ReadableMap extrasMap) {
        // The title comes from the extras' "title" key, or is "" when the extras are null or lack
        // that key. The same extras also become the router's extra parameters.
        String title = extrasMap != null && extrasMap.hasKey("title") ? extrasMap.getString("title") : "";
        handleOpenURL(url, title, extrasMap);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Unregisters from the bus so the registration made in the constructor does not outlive
        // the bridge.
        CtripEventBus.unregister(this);
    }

}
