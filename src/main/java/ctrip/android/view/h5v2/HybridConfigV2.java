/*
 * Keeps the host app's three configs and a permission-dialog flag in static fields, for the web
 * container's other classes to read. init sets all three configs together and replaces any earlier
 * ones, so code that reads them before init gets null and must check. The nested interfaces are
 * what a host supplies: loading, error and dialog views; per-page plugins and web hooks; and URL
 * routing. The dialog flag is set apart from init and starts as false.
 */
package ctrip.android.view.h5v2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ctrip.android.view.h5v2.interfaces.H5FragmentWebChromeClientListener;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.view.H5WebView;

/**
 * Static holder for the three configs the host app gives the web container (views, business
 * hooks, URL routing). The getters return null until init has run.
 */
public class HybridConfigV2 {
    /**
     * Process-wide static state with no locking, so init is expected to run before pages read
     * these fields.
     */
    private static HybridViewConfig mHybridViewConfig;
    private static HybridBusinessConfig mHybridBusinessConfig;
    private static HybridUrlConfig mHybridUrlConfig;
    /**
     * false until setOpenPermissionDialog(true) is called.
     */
    private static boolean openPermissionDialog;

    /**
     * Stores each argument as given, nulls included, so a later call with null clears that config.
     */
    public static void init(HybridViewConfig hybridViewConfig, HybridBusinessConfig hybridBusinessConfig, HybridUrlConfig hybridUrlConfig) {
        mHybridViewConfig = hybridViewConfig;
        mHybridBusinessConfig = hybridBusinessConfig;
        mHybridUrlConfig = hybridUrlConfig;
    }

    public static HybridViewConfig getHybridViewConfig() {
        return mHybridViewConfig;
    }

    public static HybridBusinessConfig getHybridBusinessConfig() {
        return mHybridBusinessConfig;
    }

    public static HybridUrlConfig getHybridUrlConfig() {
        return mHybridUrlConfig;
    }

    /** whether a page's permission request first shows the explaining dialog */
    public static void setOpenPermissionDialog(boolean open) {
        openPermissionDialog = open;
    }

    public static boolean isOpenPermissionDialog() {
        return openPermissionDialog;
    }

    public interface HybridViewConfig {
        /**
         * Layout resource id shown while a page loads; the next method gives the one for a failed
         * load.
         */
        int getHybridLoadingLayoutResId();

        int getHybridErrorLayoutResId();

        String getLoadingFailedText();

        /**
         * The host draws the dialog itself and reports the chosen button through the given
         * listener.
         */
        void showDialog(Fragment fragment, String title, String message, String positiveText, String negativeText, DialogClickListener dialogClickListener);
    }

    /**
     * The dialog's result: one of the two methods answers the positive or the negative button.
     */
    public interface DialogClickListener {
        void onPositive();

        void onNegative();
    }

    public interface HybridBusinessConfig {
        /**
         * Asked per page, with that page's context and WebView, so each page can get its own
         * plugin instances.
         */
        List<H5Plugin> getH5Plugins(Object pageContext, H5WebView webView);

        H5WebViewClientListener getH5WebviewClientListener();

        H5FragmentWebChromeClientListener getH5FragmentChromeClientListener();

        String getUserAgent();

        /**
         * Given the handler and a proceed flag; the default implementation proceeds or cancels by
         * the flag and returns the flag.
         */
        boolean handleWebViewSSLError(SslErrorHandler handler, boolean proceed);

        boolean getEnableWebviewZoom();

        boolean defaultHideNavBar();

        boolean isNeedThirdPartyLoadingTips();

        void commonShare(Activity activity, String shareTitle, String shareContent, String shareUrl, String shareImage);

        /**
         * Extra request headers chosen per URL.
         */
        Map<String, String> getAdditionalHttpHeaders(String url);

        JSONObject getHybridInitParams(Context context);

        /** true: the UBT record of this product is not sent */
        boolean blockUBTLogByProductName(Map<String, ?> kvLog);

        void putUserData(Context context, String key, String value);

        void checkToSetCookie();

        /**
         * A true answer means the host took over the file chooser; the default config answers
         * false.
         */
        boolean onShowFileChooser(Activity activity, WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams);

        void openImageChooser(Activity activity, ValueCallback<Uri[]> uploadMessage);

        void downloadFile(String url, String cacheDir, String fileName);
    }

    public interface HybridUrlConfig {
        /**
         * Returns whether the host handled the URL itself.
         */
        boolean jumpByUrl(String url);

        void openUrl(Context context, String url, String bizType);

        void goToH5Container(Context context, String url, String bizType);

        boolean webviewUrlHandler(String url);
    }
}
