/*
 * A static registry for three host-supplied interfaces covering views, business hooks and URL
 * routing. H5 code reads them through the getters, which return null until init has run. init also
 * registers a page-flow provider that describes H5Container activities by their class name and
 * loaded URL.
 */
package ctrip.android.view.h5;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.view.H5Container;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.CtripURLUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HybridConfig {

    /**
     * Stores the three configs, replacing any earlier ones, then registers the page-flow provider.
     */
    public static void init(final HybridViewConfig hybridViewConfig, HybridBusinessConfig hybridBusinessConfig, HybridUrlConfig hybridUrlConfig) {
        mHybridViewConfig = hybridViewConfig;
        mHybridBusinessConfig = hybridBusinessConfig;
        mHybridUrlConfig = hybridUrlConfig;
        CTUserPageFlow.INSTANCE().addPageFlowInfoProvider(new CTUserPageFlow.PageFlowInfoProvider() {
            @Override
            public String getPageInfo(Activity activity) {
                // Returns null for activities that are not H5Container or have no URL yet.
                if (activity instanceof H5Container && ((H5Container) activity).getLoadURL() != null) {
                    String url = ((H5Container) activity).getLoadURL();
                    // Long URLs are cut to their first 128 characters. For example, a
                    // 300-character URL contributes only 128, which keeps the summary near the
                    // builder's initial capacity.
                    if (url.length() > 128) url = url.substring(0, 128);
                    StringBuilder content = new StringBuilder(128);
                    // The result has the form "<canonical class name> <url>".
                    content.append(activity.getClass().getCanonicalName()).append(" ").append(url);
                    return content.toString();
                }
                return null;
            }

            @Override
            public CTUserPageFlow.PageFlowExtInfo getPageExtInfo(Activity activity) {
                if (activity instanceof H5Container && ((H5Container) activity).getLoadURL() != null) {
                    String url = ((H5Container) activity).getLoadURL();
                    CTUserPageFlow.PageFlowExtInfo extInfo = new CTUserPageFlow.PageFlowExtInfo();
                    extInfo.url = CtripURLUtil.miniUrl(url);
                    extInfo.pageType = "H5";
                    extInfo.className = activity.getClass().getCanonicalName();
                    // An online HTTP URL uses its formatted URL as the product name. Other URLs
                    // are mapped to a hybrid package module, and its in-use package ID is
                    // recorded.
                    if (CtripURLUtil.isOnlineHTTPURL(url)) {
                        extInfo.productName = CtripURLUtil.formatUrl(url);
                    } else {
                        extInfo.productName = PackageUtil.getHybridModuleNameByURL(url);
                        PackageModel model = PackageUtil.getInUsePackageIfo(extInfo.productName);
                        // The package ID is an empty string when no in-use package is found for
                        // the module.
                        extInfo.pkgId = model != null ? model.packageID : "";
                    }
                    return extInfo;
                }
                return null;
            }
        });

    }

    /**
     * Supplies the layout resource IDs for loading and error screens, the failure text, and a
     * two-button dialog whose choice is reported through DialogClickListener.
     */
    public interface HybridViewConfig {
        int getHybridLoadingLayoutResId();
        int getHybridErrorLayoutResId();
        String getLoadingFailedText();
        void showDialog(Fragment fragment, String title, String message, String positiveText, String negativeText, DialogClickListener dialogClickListener);
    }

    public interface DialogClickListener{
        void onPositive();
        void onNegative();
    }

    //javascript相关回调信息
    public interface HybridBusinessConfig {
        /**
         * Hooks the host app provides for WebView clients, plugins, user state, sharing, file
         * choosing, headers and logging inside the H5 container.
         */
        H5Fragment.IH5FragmentWebChromeClientListener getH5FragmentChromeClientListener();
        H5WebView.IH5WebViewClientListener getH5WebviewClientListener();
        void addPlugins(Object context, H5WebView webView, List<H5Plugin> plugins) ;
        String getUserId();
        boolean isMemberLogin();
        void downloadFile(String url, String contentDisposition, String mimetype);
        boolean getEnableWebviewZoom();
        Class getH5TestClazz();
        String useragentAppName();
        H5BusinessJob getBusinessJob(int jobID);
        boolean defaultHideNavBar();
        void commonShare(Activity activity, String shareUrl, String shareTitle, String shareContent, String shareImage);
        /**
         * The result is delivered asynchronously through MessageBoxStatusCallback rather than
         * returned.
         */
        void getMessageBoxMsgStatus(Context context, boolean isSharePageOpen, MessageBoxStatusCallback callback);
        void clearMessageBoxMsg();
        Map<String, String> getAdditionalHttpHeaders(String url);
        boolean handleWebViewSSLError(SslErrorHandler handler, boolean proceed);
        JSONObject getHybridInitParams(Context context);
        String getExtSourceId();
        boolean onShowFileChooser(H5Fragment activity, WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams);
        void openImageChooser(Activity activity, ValueCallback<Uri[]> uploadMessage);

        /**
         * 黑名单不记录UBT
         */
        boolean blockUBTLogByProductName(Map<String, ?> kvLog);
        void putUserData(Context context, String key, String value);
        boolean isHomeCreated();
        Activity getCurrentActivity();
        void checkToSetCookie();
    }

    /**
     * Routing hooks for opening URLs in a container or elsewhere. The boolean methods report
     * whether the host handled the URL.
     */
    public interface HybridUrlConfig {
        void goToH5Container(Context context, String url, String title);
        void openUrl(Context context, String url, String title);
        boolean jumpByUrl(String url);
        boolean webviewUrlHandler(String url);
    }

    public interface MessageBoxStatusCallback {
        void onHandle(String customMessage, int count);
    }

    /**
     * Returns null until init has been called.
     */
    public static HybridViewConfig getHybridViewConfig() {
        return mHybridViewConfig;
    }

    public static HybridBusinessConfig getHybridBusinessConfig() {
        return mHybridBusinessConfig;
    }

    public static HybridUrlConfig getHybridUrlConfig() {
        return mHybridUrlConfig;
    }

    /**
     * These three fields are assigned only in init.
     */
    private static HybridViewConfig mHybridViewConfig;
    private static HybridBusinessConfig mHybridBusinessConfig;
    private static HybridUrlConfig mHybridUrlConfig;
}
