/*
 * Configures a WebView for hybrid pages, exposes native plugins to page JavaScript and manages the
 * plugin lifecycle. The constructor applies settings and the user agent. An init overload then
 * stores the host, installs the plugins, each exposed under its public TAG field value, and sets
 * an ImplWebViewClient built from the self reference that plugin installation records. loadUrl and
 * reload first run downloadPackageIgnoreError and call downloadLizardIfNeed only in its completion
 * callback, so loading is asynchronous. clear releases the plugins and then destroys the view,
 * which drops the host references.
 */
package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ctrip.apm.uiwatch.CTUIWatchCustomerScanInfo;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.view.h5.view.H5SourceEnum;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.debug.H5ConsoleUtils;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5BusinessEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5CalendarEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5LocateEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5NavEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5UtilEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyAppEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyBusinessEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyGeoLocationEventListener;
import ctrip.android.view.h5v2.plugin.interfaces.hy.H5HyToolEventListener;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.common.view.dialog.CtripHandleDialogFragmentEventBase;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class H5WebView extends H5BaseWebView implements CTUIWatchCustomerScanInfo {
    private static final String TAG = "H5WebView";
    public static final String kAutoReloadWebviewCallbackTagName = "auto_x_reloadCurrentPage";
    /**
     * Self reference set only by addPlugins. It is null before the first init and after destroy,
     * and loadUrl skips its plugin check while it is null.
     */
    private H5WebView h5WebView;
    /**
     * Replaced wholesale by the list the hybrid business config builds in addPlugins, and set to
     * null by destroyWebViewPlugin.
     */
    protected List<H5Plugin> pluginList = new ArrayList<>();
    public boolean isWebPageLoadFinished = false;
    /**
     * Makes addPlugins install plugins only once. removePlugins resets it so a later addPlugins
     * can rebuild the list.
     */
    private boolean h5PluginsAdded = false;
    /**
     * Returned unchanged by getCustomerScanInfo, and empty until other code assigns it.
     */
    public String ttiCheckedInfo = "";
    private CtripHandleDialogFragmentEventBase mDialogFragmentEventHandler;
    public boolean isBridgeSupport = false;
    /**
     * Set only by the two-argument constructor, after initWebViewSetting has already run with it
     * still false.
     */
    public boolean isCached = false;
    private boolean isThirdH5PageSkipDialogFlag = false;
    private H5WebViewClientListener h5WebViewClientListener;
    private H5SourceEnum h5SourceEnum = H5SourceEnum.Native;
    /**
     * Event listener slots that this class only stores and hands back through the accessors below.
     */
    private H5LocateEventListener mLocateEventListener;
    private H5BusinessEventListener mBusinessEventListener;
    private H5NavEventListener mNavEventListener;
    private H5CalendarEventListener mCalendarEventListener;
    private H5UtilEventListener mUtilEventListener;
    private H5HyBusinessEventListener mHyBusinessEventListener;
    private H5HyToolEventListener mHyToolEventListener;
    private H5HyGeoLocationEventListener mHyGeoLocationEventListener;
    private H5HyAppEventListener mHyAppEventListener;

    public H5WebView(Context context) {
        this(context, null);
    }

    public H5WebView(Context context, boolean isCached) {
        this(context, null);
        this.isCached = isCached;
    }

    /**
     * The other constructors route here, so every instance gets its settings and user agent before
     * any init call. startInitTimestamp is recorded after that setup.
     */
    public H5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebViewSetting();
        setBackgroundColor(-657931);
        H5Util.disableHardwareAccOnMiui6(this);
        startInitTimestamp = System.currentTimeMillis();
    }

    /**
     * addPlugins must run before setWebViewClient because it is what stores this.h5WebView, which
     * ImplWebViewClient receives. A null fragment leaves currentActivity unchanged. On a second
     * init the plugin guard keeps the first host and self reference, while loadURL and the
     * listener are still overwritten.
     */
    public void init(Fragment fragment, String loadURL, H5WebViewClientListener h5WebViewClientListener) {
        if (fragment != null) {
            this.currentActivity = fragment.getActivity();
        }
        this.loadURL = loadURL;
        addPlugins(fragment, this);
        this.h5WebViewClientListener = h5WebViewClientListener;
        setWebViewClient(new ImplWebViewClient(this.h5WebView));
    }

    /**
     * Works like the fragment overload, but the activity itself is both the plugin host and
     * currentActivity. A null activity still reaches addPlugins as the host.
     */
    public void init(Activity activity, String loadURL, H5WebViewClientListener h5WebViewClientListener) {
        if (activity != null) {
            this.currentActivity = activity;
        }
        this.loadURL = loadURL;
        addPlugins(activity, this);
        this.h5WebViewClientListener = h5WebViewClientListener;
        setWebViewClient(new ImplWebViewClient(this.h5WebView));
    }

    /**
     * Runs once from the constructor, before any URL or plugin exists. Remote debugging is enabled
     * only in the test environment or when either log flag is set.
     */
    private void initWebViewSetting() {
        WebSettings settings = getSettings();
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        if (Env.isTestEnv() || LogUtil.xlgEnabled() || LogUtil.toastLgEnable()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // 2 is View.OVER_SCROLL_NEVER.
        setOverScrollMode(2);
        // Records the system default user agent before the branches below can replace it.
        DeviceUtil.setUserAgentWebview(settings.getUserAgentString());
        // User agent precedence works as follows. A non-empty business-config value wins.
        // Otherwise the stored app user agent is reused only if it contains CtripWireless_.
        // Failing both, the system string is wrapped, saved to AppInfoConfig and applied. For
        // example, with no business value and an empty app user agent, the wrapped string is
        // stored, so later instances take the final else branch and reuse it.
        if (HybridConfigV2.getHybridBusinessConfig() != null && StringUtil.isNotEmpty(HybridConfigV2.getHybridBusinessConfig().getUserAgent())) {
            settings.setUserAgentString(HybridConfigV2.getHybridBusinessConfig().getUserAgent());
        } else if (StringUtil.emptyOrNull(AppInfoConfig.getAppUserAgent()) || !AppInfoConfig.getAppUserAgent().contains("CtripWireless_")) {
            String wrapSystemUA = DeviceUtil.wrapSystemUA(settings.getUserAgentString());
            AppInfoConfig.setAppUserAgent(wrapSystemUA);
            settings.setUserAgentString(wrapSystemUA);
        } else {
            settings.setUserAgentString(AppInfoConfig.getAppUserAgent());
        }
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (getContext() != null) {
            // Mode 0 is Context.MODE_PRIVATE. The application context keeps the path independent
            // of the hosting activity.
            settings.setDatabasePath(getContext().getApplicationContext().getDir("database", 0).getPath());
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Enables pinch zoom while keeping the on-screen zoom buttons hidden.
        if (HybridConfigV2.getHybridBusinessConfig().getEnableWebviewZoom()) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> headers) {
        // Before each load, when the view is bound and fixed location is enabled, the plugins'
        // JavaScript interfaces are removed if H5Util rejects the stored loadURL and locationURL
        // for the source type. The check uses the URL stored by init, not the url argument.
        H5WebView currentWebView = this.h5WebView;
        if (currentWebView != null && currentWebView.enableFixedLocation && !H5Util.isLegalURLForAddPlugin(this.h5WebView.loadURL, this.h5WebView.locationURL, this.h5WebView.getH5SourceEnum())) {
            this.h5WebView.removePlugins();
        }
        H5ConsoleUtils.sendConsoleLog(3, "进入页面");
        // The actual load happens later. Once downloadPackageIgnoreError finishes with the ubt
        // list, onComplete passes the original url and headers to downloadLizardIfNeed with false,
        // whereas reload passes true.
        downloadPackageIgnoreError(url, List.of("ubt"), new H5BaseWebView.DownloadCallback() {
            @Override
            public void onComplete() {
                H5WebView.this.downloadLizardIfNeed(url, headers, false);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * Does not call WebView.reload. An H5Fragment host first reloads its own state, with any
     * exception printed and ignored. The stored loadURL then takes the same download path as
     * loadUrl, with no headers and the flag set to true.
     */
    @Override
    public void reload() {
        try {
            if (this.objFragment instanceof H5Fragment) {
                ((H5Fragment) this.objFragment).reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadPackageIgnoreError(this.loadURL, List.of("ubt"), new H5BaseWebView.DownloadCallback() {
            @Override
            public void onComplete() {
                H5WebView.this.downloadLizardIfNeed(H5WebView.this.loadURL, null, true);
            }
        });
    }

    /**
     * Skipped entirely once plugins are installed, so repeat calls keep the first host. Otherwise
     * the list comes from the hybrid business config for this host and view, and each plugin is
     * then attached and registered.
     */
    public void addPlugins(Object objFragment, H5WebView h5WebView) {
        if (!this.h5PluginsAdded) {
            this.objFragment = objFragment;
            this.h5WebView = h5WebView;
            this.pluginList.clear();
            this.pluginList = HybridConfigV2.getHybridBusinessConfig().getH5Plugins(objFragment, h5WebView);
            addPluginAttachedViewAndInit(objFragment, h5WebView);
            this.h5PluginsAdded = true;
        }
    }

    /**
     * Removes each plugin's JavaScript interface but keeps the list and the plugin objects. It
     * then clears the guard so addPlugins can install a fresh list. A plugin whose TAG lookup
     * fails is skipped without stopping the rest, and a null or empty list just resets the guard.
     */
    public void removePlugins() {
        List<H5Plugin> list = this.pluginList;
        if (list != null && list.size() > 0) {
            for (H5Plugin h5Plugin : this.pluginList) {
                if (h5Plugin != null) {
                    try {
                        // each plugin exposes its JS interface name through a public TAG field
                        removeJavascriptInterface(h5Plugin.getClass().getField("TAG").get(h5Plugin).toString());
                    } catch (Exception e) {
                        System.out.println("e");
                    }
                }
            }
        }
        this.h5PluginsAdded = false;
    }

    /**
     * Attaches each non-null plugin to the host and view, then registers it on the given view
     * under its TAG value. If reading TAG fails, the plugin stays attached but gets no JavaScript
     * interface.
     */
    public void addPluginAttachedViewAndInit(Object objFragment, H5WebView h5WebView) {
        for (H5Plugin h5Plugin : this.pluginList) {
            if (h5Plugin != null) {
                h5Plugin.setAttachedView(objFragment, h5WebView);
                try {
                    h5WebView.addJavascriptInterface(h5Plugin, h5Plugin.getClass().getField("TAG").get(h5Plugin).toString());
                } catch (Exception e) {
                    System.out.println("e");
                }
            }
        }
    }

    public void clear() {
        PackageCacheUtil.decreaseProductUsedCount(this.loadURL);
        destroyWebViewPlugin();
        this.currentActivity = null;
    }

    /**
     * Plugins are cleared before destroy, so they run while the host references are still set. The
     * list is then emptied and nulled and the client listener dropped. destroyStatus is set here
     * and again in destroy.
     */
    private void destroyWebViewPlugin() {
        List<H5Plugin> list = this.pluginList;
        if (list != null) {
            for (int i = 0; i < this.pluginList.size(); i++) {
                H5Plugin h5Plugin = this.pluginList.get(i);
                if (h5Plugin != null) {
                    h5Plugin.clear();
                }
            }
            this.pluginList.clear();
            this.pluginList = null;
        }
        this.destroyStatus = true;
        this.h5WebViewClientListener = null;
        removeAllViews();
        destroy();
        LogUtil.d("ZZ", "destroyWebViewPlugin ");
    }

    /**
     * Calls the platform destroy first, then stops the page timeout if present and drops the
     * activity, host and self references. destroyStatus is set even when destroy is called
     * directly rather than through clear.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (h5Timeout != null) {
            h5Timeout.stop();
        }
        this.mOriginalLoadUrl = null;
        this.currentActivity = null;
        this.objFragment = null;
        this.h5WebView = null;
        this.destroyStatus = true;
    }

    @Override
    public String getCustomerScanInfo() {
        return this.ttiCheckedInfo;
    }

    public boolean isThirdH5PageSkipDialogFlag() {
        return this.isThirdH5PageSkipDialogFlag;
    }

    public void setThirdH5PageSkipDialogFlag(boolean isThirdH5PageSkipDialogFlag) {
        this.isThirdH5PageSkipDialogFlag = isThirdH5PageSkipDialogFlag;
    }

    public H5WebViewClientListener getH5WebViewClientListener() {
        return this.h5WebViewClientListener;
    }

    public void setH5WebViewClientListener(H5WebViewClientListener h5WebViewClientListener) {
        this.h5WebViewClientListener = h5WebViewClientListener;
    }

    public H5SourceEnum getH5SourceEnum() {
        return this.h5SourceEnum;
    }

    public void setH5SourceEnum(H5SourceEnum h5SourceEnum) {
        this.h5SourceEnum = h5SourceEnum;
    }

    public H5LocateEventListener getLocateEventListener() {
        return this.mLocateEventListener;
    }

    public void setLocateEventListener(H5LocateEventListener h5LocateEventListener) {
        this.mLocateEventListener = h5LocateEventListener;
    }

    public H5BusinessEventListener getBusinessEventListener() {
        return this.mBusinessEventListener;
    }

    public void setBusinessEventListener(H5BusinessEventListener h5BusinessEventListener) {
        this.mBusinessEventListener = h5BusinessEventListener;
    }

    public H5NavEventListener getNavEventListener() {
        return this.mNavEventListener;
    }

    public void setNavEventListener(H5NavEventListener h5NavEventListener) {
        this.mNavEventListener = h5NavEventListener;
    }

    public H5CalendarEventListener getCalendarEventListener() {
        return this.mCalendarEventListener;
    }

    public void setCalendarEventListener(H5CalendarEventListener h5CalendarEventListener) {
        this.mCalendarEventListener = h5CalendarEventListener;
    }

    public H5UtilEventListener getUtilEventListener() {
        return this.mUtilEventListener;
    }

    public void setUtilEventListener(H5UtilEventListener h5UtilEventListener) {
        this.mUtilEventListener = h5UtilEventListener;
    }

    public H5HyBusinessEventListener getHyBusinessEventListener() {
        return this.mHyBusinessEventListener;
    }

    public void setHyBusinessEventListener(H5HyBusinessEventListener h5HyBusinessEventListener) {
        this.mHyBusinessEventListener = h5HyBusinessEventListener;
    }

    public H5HyToolEventListener getHyToolEventListener() {
        return this.mHyToolEventListener;
    }

    public void setHyToolEventListener(H5HyToolEventListener h5HyToolEventListener) {
        this.mHyToolEventListener = h5HyToolEventListener;
    }

    public H5HyGeoLocationEventListener getHyGeoLocationEventListener() {
        return this.mHyGeoLocationEventListener;
    }

    public void setHyGeoLocationEventListener(H5HyGeoLocationEventListener h5HyGeoLocationEventListener) {
        this.mHyGeoLocationEventListener = h5HyGeoLocationEventListener;
    }

    public H5HyAppEventListener getHyAppEventListener() {
        return this.mHyAppEventListener;
    }

    public void setHyAppEventListener(H5HyAppEventListener h5HyAppEventListener) {
        this.mHyAppEventListener = h5HyAppEventListener;
    }

    public CtripHandleDialogFragmentEventBase getDialogFragmentEventHandler() {
        return this.mDialogFragmentEventHandler;
    }

    public void setDialogFragmentEventHandler(CtripHandleDialogFragmentEventBase ctripHandleDialogFragmentEventBase) {
        this.mDialogFragmentEventHandler = ctripHandleDialogFragmentEventBase;
    }
}
