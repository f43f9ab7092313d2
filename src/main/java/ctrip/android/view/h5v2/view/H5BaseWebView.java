/*
 * A WebView that loads hybrid pages from locally installed offline packages and logs metrics for
 * each load. internalLoadRequestWithURL is the main entry: it merges headers and records loadURL.
 * For package URLs it installs the package or downloads it first, then hands off to
 * loadRequestWhenWorkDirExist, which logs the start and calls internalLoadUrl; internalLoadUrl
 * rewrites the URL and reaches the platform loader. loadURL, minPKGID and objFragment are shared
 * state: the version checks read loadURL, so it must be set before they run. On load timeout,
 * uploadWebViewContent snapshots the view to find a blank page, and wrapTraceInfo adds container
 * details to every metric.
 */
package ctrip.android.view.h5v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;

import ctrip.android.basebusiness.accessible.CTAccessibleManger;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.nqe.NqeManger;
import ctrip.android.pkg.PackageDownloadListener;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageCacheUtil;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.service.upload.CTCurrentWindowImageManager;
import ctrip.android.service.upload.CTUploadFileImageCallback;
import ctrip.android.service.upload.CTUploadFileImageModel;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.config.H5FixConfig;
import ctrip.android.view.h5v2.config.H5MobileConfig;
import ctrip.android.view.h5v2.debug.H5DebugTool;
import ctrip.android.view.h5v2.invoke.JsInvokeHolder;
import ctrip.android.view.h5v2.view.interfaces.ILoadingViewInterface;
import ctrip.business.proxy.HttpServiceProxyClient;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.BitmapUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The two-argument constructor is the only one that reads the location-fix config and installs the
 * download listener; the one-argument constructor only calls super.
 */
public class H5BaseWebView extends VideoEnabledWebView {
    private static final String TAG = "H5BaseWebView";
    /**
     * Created lazily in downloadPackageIgnoreError, at most once per view, and started there;
     * destroy detaches its load-success callback.
     */
    public H5Timeout h5Timeout = null;  //H5超时器
    /**
     * Needed to finish the screen on a suspicious URL, to show the debug alert and to upload the
     * timeout snapshot; when it is null, those steps are skipped.
     */
    public Activity currentActivity;
    public boolean bridgeInjectSuccess = false; // js bridge是否注入成功

    private JsInvokeHolder loadJsHolder;

    public H5BaseWebView(Context context) {
        super(context);
    }

    public H5BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after field initializers, so the config value overwrites the default false of
        // enableFixedLocation.
        getConfig();
        initDownload(context);
    }

    /**
     * Copies the config switch that decides whether load URLs get a location fix into
     * enableFixedLocation.
     */
    private void getConfig() {
        enableFixedLocation = H5FixConfig.fixLocationInvoke();
    }

    /**
     * get load js action holder
     */
    public JsInvokeHolder getLoadJsHolder() {
        // Created on first use and reused afterwards, so every JS callback from this view goes
        // through one holder bound to this view.
        if (loadJsHolder == null) {
            loadJsHolder = new JsInvokeHolder(this);
        }
        return loadJsHolder;
    }

    /** hands a native result to the page's callback of that tag */
    public void callBackToH5(String tagName, Object param) {
        // The middle argument is always null here; only the tag and the payload are forwarded.
        getLoadJsHolder().eventCallBackToH5(tagName, null, param);
    }


    /**
     * init download listener
     */
    private void initDownload(final Context context) {
        // Page downloads are not handled in the WebView: the URL goes to the system as an
        // ACTION_VIEW intent, so another app opens it.
        setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // With a null context nothing happens. Any exception from parsing or starting the
                // intent, such as no app being able to handle it, is only logged.
                if (context != null) {
                    try {
                        UBTLogUtil.logDevTrace("o_h5v2_download_start", null);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "H5Webview onDownloadStart exception. url:" + url);
                    }
                }
            }
        });
    }

    /**
     * True only when all three hold: a production environment, xlg logging off, and loadURL
     * containing "hapi/qunit" in any letter case. For example, ".../HAPI/QUnit/index.html" in
     * production with xlg off gives true.
     */
    boolean isDebugSwitchUrl() {
        boolean result = false;
        if (Env.isProductEnv() && !LogUtil.xlgEnabled() && !StringUtil.emptyOrNull(loadURL)) {
            String lowerUrl = loadURL.toLowerCase();
            if (lowerUrl.contains("hapi/qunit")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * loadurl
     */
    public void loadUrlWithPackageCheck(String url) {
        loadUrlWithPackageCheck(url, null);
    }

    /**
     * A null or empty URL is silently ignored. Otherwise the call goes straight to loadUrl without
     * any package check here.
     */
    public void loadUrlWithPackageCheck(String url, HashMap<String, String> headers) {
        if (StringUtil.emptyOrNull(url)) {
            return;
        }
        loadUrl(url, headers);
    }

    /**
     * The last step before the platform loader. It sets the text zoom from the raw URL, then
     * rewrites the URL through formatURLIfNeed. It either reloads the current page, ignoring url
     * and headers, or loads the rewritten URL.
     */
    private void internalLoadUrl(String url, Map<String, String> headers, boolean reload) {
        if (StringUtil.emptyOrNull(url)) {
            return;
        }
        LogUtil.d("load url " + url);
        handleTextZoom(url);
        url = formatURLIfNeed(url);
        // Fills loadURL only when no caller has set it yet. internalLoadRequestWithURL normally
        // sets it before this point, so the unformatted value usually stays.
        if (StringUtil.emptyOrNull(loadURL)) {
            loadURL = url;
        }
        if (reload) {
            super.reload();
        } else {
            if (url != null && url.startsWith("http")) {
                String authority = Uri.parse(url).getAuthority();
                if (null != authority && authority.endsWith(":80")) {
                    url = url.replaceFirst(":80", "");
                }
                // Only http and https URLs update mOriginalLoadUrl, after port stripping; other
                // schemes leave the previous value, which getOriginalLoadUrl and the traces
                // report.
                mOriginalLoadUrl = url;
            }
            super.loadUrl(url, headers);
        }
    }

    //------------------- monitor log ---------
    private void logStartLoad(String url, Map<String, String> headers) {
        // Skips empty URLs. It marks proxy mode when either the HTTP proxy client or this view's
        // flag asks for it. Header entries become tag keys, so a header named "useProxyMode" would
        // overwrite the mark.
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> logTag = new HashMap<String, String>();
            if (HttpServiceProxyClient.getInstance().needProxyWebViewResourceRequest(url) || enableProxyStrategy()) {
                logTag.put("useProxyMode", "true");
            }
            if (headers != null) {
                logTag.putAll(headers);
            }
            PackageLogUtil.logH5MetricsForURL(url, "o_hy_start_load", 1, wrapTraceInfo(logTag));
        }
    }

    /**
     * Timeout callbacks are attached unless the mobile config disables load timeout actions.
     */
    protected boolean enableTimeoutCheck() {
        return !H5MobileConfig.disableLoadTimeoutAction();
    }

    /**
     * Downloads the listed products before a load and goes on even if the download fails, because
     * errors are only logged. An empty URL returns without calling callback. Every other path
     * calls callback.onComplete exactly once. productNames must be non-null whenever the package
     * branch is taken.
     */
    protected void downloadPackageIgnoreError(String url, final List<String> productNames, final DownloadCallback callback) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the first call creates and starts the timer, for the URL of that call. Later calls
        // reuse it even for another URL.
        if (h5Timeout == null) {
            h5Timeout = new H5Timeout(url, new WeakReference<>(this));
            h5Timeout.start();
        }
        if (enableTimeoutCheck()) {
            if (timeoutCallback == null) {
                timeoutCallback = new TimeoutCallback();
            }
            h5Timeout.addTimeoutCallback(timeoutCallback);
        }

        // Checks packages when the UBT-injection config is on, or when the URL lies under the
        // hybrid module folder for that URL.
        if (H5MobileConfig.enableHttpSchemeInjectUBT() || url.startsWith(PackageUtil.getHybridModleFolderPath(url))) {
            List<String> shouldDownloadPkgs = new ArrayList<>();
            for (String name : productNames) {
                String path = PackageUtil.getHybridModuleDirectoryPath(name);
                // A product is fetched when its module directory path is known but missing on
                // disk, or when a newer package response is already cached for it.
                if ((StringUtil.isNotEmpty(path) && !FileUtil.isFileExist(path)) || (PackageManager.hasCachedResponsePackageModelFroProductName(name))) {
                    shouldDownloadPkgs.add(name);
                }
            }

            if (!shouldDownloadPkgs.isEmpty()) {
                showLoadingViewInActivity();
                PackageManager.downloadNewestPackageForProducts(shouldDownloadPkgs, true, new PackageDownloadListener() {
                    @Override
                    public void onPackagesDownloadCallback(final List<PackageModel> packageModels, final List<ctrip.android.pkg.Error> errors) {
                        hideLoadingViewInActivity();
                        if (errors != null && !errors.isEmpty()) {
                            // Only the last error in the list is logged.
                            ctrip.android.pkg.Error error = errors.get(errors.size()-1);
                            HashMap<String, String> traceMap = new HashMap<String, String>();
                            traceMap.put("errorInfo", error.toString());
                            traceMap.put("result", "failed");
                            traceMap.put("hybridVersion", "v2");
                            UBTLogUtil.logDevTrace("o_h5_package_download_result", traceMap);
                        } else if (packageModels != null && !packageModels.isEmpty()) {
                            for (PackageModel packageModel : packageModels) {
                                PackageInstallManager.installPackageForProduct(packageModel.productName);

                                HashMap<String, String> traceMap = new HashMap<String, String>();
                                traceMap.put("packageName", packageModel.productName);
                                traceMap.put("result", "success");
                                traceMap.put("hybridVersion", "v2");
                                UBTLogUtil.logDevTrace("o_h5_package_download_result", traceMap);
                            }
                        }
                        callback.onComplete();

                    }
                });
            } else {
                callback.onComplete();
            }
        } else {
            callback.onComplete();
        }

    }

    public interface DownloadCallback {
        void onComplete();
    }


    /**
     * Before a local package page loads, checks that the "lizard" and "advertisement" modules
     * exist on disk and downloads the missing ones. Online HTTP URLs skip the check. url must be
     * non-null, because startsWith runs when it is not an online URL.
     */
    void downloadLizardIfNeed(final String url, final Map<String, String> headers, final boolean reload) {
        if (!CtripURLUtil.isOnlineHTTPURL(url) && url.startsWith(PackageUtil.getHybridModleFolderPath(url))) {
            final String workDir = PackageUtil.getHybridModuleDirectoryPath("lizard");
            final String workDir2 = PackageUtil.getHybridModuleDirectoryPath("advertisement");
            List<String> check = new ArrayList<String>();
            if (StringUtil.isNotEmpty(workDir) && !FileUtil.isFileExist(workDir)) {
                check.add("lizard");
            }
            if (StringUtil.isNotEmpty(workDir2) && !FileUtil.isFileExist(workDir2)) {
                check.add("advertisement");
            }
            if (check.size() > 0) {
                showLoadingViewInActivity();
                PackageManager.downloadNewestPackageForProducts(check, true, new PackageDownloadListener() {
                    @Override
                    public void onPackagesDownloadCallback(final List<PackageModel> packageModels, final List<ctrip.android.pkg.Error> errors) {
                        hideLoadingViewInActivity();
                        if (null == errors || errors.size() < 1) {
                            // success
                            if (packageModels != null && packageModels.size() > 0) {
                                for (PackageModel model : packageModels) {
                                    // download ok & install
                                    PackageInstallManager.installPackageForProduct(model.productName);
                                }
                            }
                            // Loading continues only after a download with no errors; each
                            // returned model is installed first.
                            internalLoadRequestWithURL(url, headers, reload);
                        } else {
                            // failed
                            ctrip.android.pkg.Error error = errors.get(errors.size() - 1);
                            // Failure stops the load and shows the fail view instead. A null error
                            // or code 0 becomes -1011, so errors [code 0] show -1011 while errors
                            // [code 7] show 7.
                            int errorCode = 0;
                            if (null != error) {
                                errorCode = error.code;
                            }
                            if (errorCode == 0) {
                                errorCode = -1011;
                            }
                            showLoadFailViewWithCodeInActivity(errorCode);
                        }
                    }
                });
            } else {
                internalLoadRequestWithURL(url, headers, reload);
            }
        } else {
            internalLoadRequestWithURL(url, headers, reload);
        }
    }

    /**
     * the real load logic
     */
    void internalLoadRequestWithURL(final String url, final Map<String, String> headers, final boolean reload) {
        // Orders the load: javascript URLs are run in place; otherwise loadURL is set, and package
        // URLs are installed or downloaded before loadRequestWhenWorkDirExist loads them.
        if (StringUtil.emptyOrNull(url)) {
            return;
        }

        boolean blockLoadingView = url.toLowerCase().startsWith("javascript:");
        // Shows the loading view early when NqeManger's last quality value is below 3, except for
        // javascript URLs, which show no page.
        if (NqeManger.getInstance().getLastQuality() < 3 && !blockLoadingView) {
            LogUtil.d(TAG, "network="+NqeManger.getInstance().getLastQuality());
            showLoadingViewInActivity();
        }
        // Business-config headers go in first, so a caller header with the same key wins.
        final Map<String, String> usedHeaders = new HashMap<String, String>();
        Map<String, String> addHeaders = HybridConfigV2.getHybridBusinessConfig().getAdditionalHttpHeaders(url);
        if (null != addHeaders) {
            usedHeaders.putAll(addHeaders);
        }
        if (null != headers) {
            usedHeaders.putAll(headers);
        }

        if (blockLoadingView) {
            executeJavascriptByURL(url);
            return;
        }

        // Must come before the package checks below, because isPkgInWorkTooLow and minUseablePkgId
        // read loadURL, not url.
        loadURL = url;


        H5DebugTool.alertUsingOverSeaURLForTrip(url, currentActivity);


        if (!CtripURLUtil.isOnlineHTTPURL(url) && url.startsWith(PackageUtil.getHybridModleFolderPath(url))) {
            final String module = PackageUtil.getHybridModuleNameByURL(url);
            // The script-cache module bypasses installation, usage counting and start-load
            // logging, and goes straight to internalLoadUrl.
            if (StringUtil.equalsIgnoreCase(module, "flt_script_cache")) {
                internalLoadUrl(url, usedHeaders, reload);
                return;
            }
            // These three values are computed once, before any install below, and the runnable
            // sees those values even when it runs after installation.
            final boolean isProductInusing = PackageCacheUtil.isProductInUse(url);
            final boolean hasDownloaded = PackageManager.hasCachedResponsePackageModelFroProductName(module);
            final boolean isInuseLowerThanMinUseableVersion = isPkgInWorkTooLow();
            final Runnable gotoLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    // With a cached newer package or an in-use version below the minimum, only an
                    // in-use product loads directly. Otherwise a work directory on disk is enough.
                    // For example, when nothing is cached, the version is high enough and the
                    // directory exists, the page loads at once.
                    if (hasDownloaded || isInuseLowerThanMinUseableVersion) {
                        if (isProductInusing) {
                            loadRequestWhenWorkDirExist(url, usedHeaders, reload);
                        } else {
                            loadRequestWhenWorkDirNotExist(module, usedHeaders, loadURL);
                        }
                    } else {
                        if (PackageUtil.isExistWorkDirForProduct(module)) {
                            loadRequestWhenWorkDirExist(url, usedHeaders, reload);
                        } else {
                            loadRequestWhenWorkDirNotExist(module, usedHeaders, loadURL);
                        }
                    }
                }
            };
            // A product already in use loads synchronously. Otherwise installation runs first, and
            // the decision runs in its callback whatever the installed flag says, unless the view
            // was marked destroyed meanwhile.
            if (isProductInusing) {
                gotoLoadRunnable.run();
            } else {
                PackageInstallManager.installPackagesForURLV2(FoundationContextHolder.context, url, new PackageInstallManager.InstallPackageCallback() {
                    @Override
                    public void onInstallDone(boolean installed, String reason) {
                        if (destroyStatus) {
                            return;
                        }
                        gotoLoadRunnable.run();
                    }
                });
            }
        } else {
            // Online or non-package URLs skip every package step.
            loadRequestWhenWorkDirExist(url, usedHeaders, reload);
        }
    }

    /**
     * Downloads the module when no usable local copy exists, then loads the page from its work
     * directory. It shows the fail view when no usable copy results. An empty module name returns
     * without showing the loading view.
     */
    private void loadRequestWhenWorkDirNotExist(final String module, final Map<String, String> usedHeaders, final String loadUrl) {
        if (StringUtil.emptyOrNull(module))
            return;
        showLoadingViewInActivity();
        PackageDownloadListener listener = new PackageDownloadListener() {
            @Override
            public void onPackageDownloadCallback(PackageModel packageModel, ctrip.android.pkg.Error error) {
                // When isInvoked() reports true, the callback returns at once without hiding the
                // loading view or loading.
                if (isInvoked()) {
                    return;
                }
                super.onPackageDownloadCallback(packageModel, error);
                if (null != packageModel) {
                    // Clears the model's download callback reference once this result has arrived.
                    packageModel.downloadCallback = null;
                }
                hideLoadingViewInActivity();
                // Installs when the work directory is still missing or a fresh server download
                // succeeded, so an existing directory is not reinstalled after a failed download.
                boolean workDirExists = PackageUtil.isExistWorkDirForProduct(module);
                boolean downloadSuccess = packageModel != null && packageModel.isDownloadedFromServer && error == null;
                if (!workDirExists || downloadSuccess) {
                    // 此处需要安装并且更新sand box 状态
                    PackageInstallManager.installPackagesForURL(getContext(), loadUrl);
                }
                if (downloadSuccess) {
                    H5DebugTool.showDownloadTips(packageModel, error);
                }
                // Loads only if a work directory now exists and the in-use version is no longer
                // below the minimum. The fail code falls back to -1002, so a null error shows
                // -1002.
                if (PackageUtil.isExistWorkDirForProduct(module) && !isPkgInWorkTooLow()) {
                    loadRequestWhenWorkDirExist(loadUrl, usedHeaders, false);
                } else {
                    int errorCode = 0;
                    if (null != error && error.code != 0) {
                        errorCode = error.code;
                    }
                    if (errorCode == 0) {
                        errorCode = -1002;
                    }
                    showLoadFailViewWithCodeInActivity(errorCode);
                }
            }
        };

        // isPkgInWorkTooLow also sets minPKGID, so getMinPKGID returns the version it just found
        // too low, and the download asks for at least that package.
        if (isPkgInWorkTooLow()) {
            PackageManager.downloadNewestPackageForProduct(module, true, getMinPKGID(), listener);
        } else {
            int pkgDownloadTimeout = -1;
            // Reads an optional timeout from loadURL, so "...?pkgDownloadTimeout=5" passes 5. A
            // missing or non-integer value throws inside the try and leaves -1.
            if (!TextUtils.isEmpty(loadURL) && loadURL.contains("pkgDownloadTimeout")) {
                try {
                    Uri uri = Uri.parse(loadURL);
                    pkgDownloadTimeout = Integer.parseInt(uri.getQueryParameter("pkgDownloadTimeout"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PackageManager.downloadNewestPackageWithTimeoutForProduct(module, true, pkgDownloadTimeout, listener);
        }
    }


    /**
     * The final step for pages whose files are present. It records render start for UI watch,
     * counts package usage, resets the failure flag and start timestamp, and logs the start before
     * loading.
     */
    private void loadRequestWhenWorkDirExist(String url, Map<String, String> headers, boolean reload) {

        if (getContext() != null && getContext() instanceof Activity) {
            WatchEntry watchEntry = CTUIWatch.getInstance().getWatchEntry((Activity) getContext());
            if (watchEntry != null) {
                watchEntry.setStartRenderTime(System.currentTimeMillis());
            }
        }

        // Usage is reported for every non-online load, while the used-count below grows only on
        // the view's first load.
        if (!CtripURLUtil.isOnlineHTTPURL(url)) {
            String pkgName = PackageUtil.getHybridModuleNameByURL(url);
            PackageManager.reportPackageUsage(pkgName);
        }
        if (!isURLLoaded) {
            PackageCacheUtil.increaseProductUsedCount(loadURL);
            isURLLoaded = true;
        }

        isWebPageLoadFailed = false;
        startLoadTimestamp = System.currentTimeMillis();
        logStartLoad(url, null);
        internalLoadUrl(url, headers, reload);
    }

    /**
     * @param postUrl     The URL to be post to (it needs to be fully qualified)
     * @param postData    A byte array to sent to postUrl (e.g. provide a Base64 or URL-encoded byte array)
     */
    @Override
    public void postUrl(String postUrl, byte[] postData) {
        // POST loads skip package checks and URL formatting; only the start metric is logged,
        // tagged method=post.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "post");
        logStartLoad(postUrl, map);
        super.postUrl(postUrl, postData);
    }

    /**
     * An empty base URL is logged as "about:blank" so the start metric still has a URL.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            logStartLoad("about:blank", null);
        } else {
            logStartLoad(baseUrl, null);
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }


    /**
     * The host that owns this view. Loading, hide and fail views reach it only when it implements
     * ILoadingViewInterface, and getHostName names it in traces.
     */
    Object objFragment;

    /**
     * deal with the url, for example change http to https
     */
    protected String formatURLIfNeed(String url) {
        // Returns the URL to load, unchanged when null or empty.
        if (StringUtil.emptyOrNull(url)) {
            return url;
        }

        // A non-online URL containing "../" is logged as hijacked and finishes the current
        // activity. It returns "" instead of the URL, so the page path is never loaded.
        if (url.contains("../") && !CtripURLUtil.isOnlineHTTPURL(url)) {
            //如果包含..并且镜像域名错误的话 需要抛出异常的日志。 防止被hipje
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("hijackedURL", url);
            UBTLogUtil.logMetric("o_error_hijacked_url", 1, map);
            if (this.currentActivity != null) {
                currentActivity.finish();
            }
            url = "";
            return url;
        }

        // For file URLs, the part after the webapp work directory name is stored as the page path.
        // If the directory name W starts at index i, the path is url.substring(i + W.length()),
        // and lastLoadUrl gets the same value.
        if (url.startsWith("file://")) {
            int index = url.indexOf(PackageUtil.getWebappWorkDirNameByPageUrl(url));
            if (index != -1) {
                String pagePath = index + PackageUtil.getWebappWorkDirNameByPageUrl(url).length() > url.length() ? "" : url.substring(index + PackageUtil.getWebappWorkDirNameByPageUrl(url).length());
                HybridConfigV2.getHybridBusinessConfig().putUserData(getContext(), "URL", pagePath);
                lastLoadUrl = url.substring(index + PackageUtil.getWebappWorkDirNameByPageUrl(url).length());
            }
        }

        //disable_redirect_https=1就不强制https
        if (!url.contains("disable_redirect_https=1")) {
            // Adding disable_redirect_https=1 anywhere in the URL turns off the https upgrade
            // below.
            try {
                URL tempURL = new URL(url);

                String protocol = tempURL.getProtocol();
                String host = tempURL.getHost();

                if (protocol.toLowerCase().equals("http") && (host.endsWith("booking.example") || host.endsWith("c-booking.example") || host.endsWith("bookingtravel.example"))) {
                    url = url.replace("http://", "https://");
                }
            } catch (MalformedURLException myurlerr) {
                // A URL java.net.URL cannot parse, such as a custom scheme, is returned unchanged.
                myurlerr.printStackTrace();
            }
        }

        return url;
    }

    String lastLoadUrl = "";
    String mOriginalLoadUrl = null;
    String locationURL = null;
    /**
     * Set on the first load of this view, so the product used-count grows once per view.
     */
    boolean isURLLoaded = false;
    /**
     * Checked after package installation; when true, the pending load is dropped.
     */
    boolean destroyStatus = false;
    /**
     * Reset to false at the start of each load in loadRequestWhenWorkDirExist.
     */
    public boolean isWebPageLoadFailed = false;
    /**
     * Together with isWebPageTimeoutLogged, this makes hasReportResult true once either final
     * metric was logged.
     */
    boolean isWebPageLoadFinishLogged = false;
    public boolean isWebPageLoadTimeout = false;
    long startLoadTimestamp; // webview 开始加载的时间戳
    boolean isWebPageLoadStartLogged = false;
    long startInitTimestamp; // webview 开始初始化的时间戳
    boolean isWebPageTimeoutLogged = false;
    boolean enableFixedLocation = false; // 是否对loadurl进行url fix
    private int progress = 0;

    /**
     * Logs the timeout metric, using the timer's duration or 15 when no timer exists. pureColor
     * may be null, as when the snapshot check is disabled.
     */
    private void logTimeout(String pureColor) {
        int timeoutDuration = 15;
        if (h5Timeout != null) {
            timeoutDuration = h5Timeout.getTimeout();
        }
        HashMap<String, String> logTag = new HashMap<String, String>();
        logTag.put("loadTimeoutTime", "" + timeoutDuration);
        logTag.put("isWhiteScreen", pureColor);
        PackageLogUtil.logH5MetricsForURL(loadURL, "o_hy_load_timeout", 1, wrapTraceInfo(logTag));
        isWebPageTimeoutLogged = true;
    }

    /**
     * capture current webview content then upload
     */
    public void uploadWebViewContent() {
        // Runs when a load times out. It draws the view into a bitmap to find a blank page, logs
        // the timeout and may upload the snapshot. It shows the fail view only when the page is
        // confirmed blank or the snapshot check is disabled.
        if (H5MobileConfig.disableTimeoutSnapshotWhiteScreenCheck()) {
            logTimeout(null);
            showLoadFailViewWithCodeInActivity(0);
            return;
        }

        Bitmap bitmap = null;
        String isPureColor = null;
        int width = getWidth();
        int height = getHeight();
        // A view not yet laid out cannot be drawn. The timeout is logged as "unknown" and no fail
        // view is shown.
        if (width <= 0 || height <= 0) {
            logTimeout("unknown");
            return;
        }
        long t0 = System.currentTimeMillis();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        boolean pureColor = BitmapUtil.isBitmapPureColor(bitmap);
        LogUtil.d(TAG, "webview is white screen = " + pureColor + ", bitmap size=" + bitmap.getByteCount());

        // A single-color draw is checked again through the drawing cache. The snapshot then uses
        // the cache copy, and the fail view follows only if that copy is single-color too.
        if (pureColor) {
            setDrawingCacheEnabled(true);
            Bitmap tempBitmap = getDrawingCache();
            pureColor = BitmapUtil.isBitmapPureColor(tempBitmap);
            isPureColor = pureColor + "";
            bitmap = Bitmap.createBitmap(tempBitmap);
            setDrawingCacheEnabled(false);
            destroyDrawingCache();
            // The page is blank on both checks, so the view switches from loading to failed with
            // code 0.
            if (pureColor) {
                //从加载中 -> 失败
                showLoadFailViewWithCodeInActivity(0);
            } else {
                isPureColor = null;
            }
        }

        logTimeout(pureColor + "");
        String imageUrl = null;
        if (!H5MobileConfig.disableTimeoutSnapshotUpload() && bitmap != null && currentActivity != null) {

            CTUploadFileImageModel imageModel = new CTUploadFileImageModel();
            imageModel.bitmap = bitmap;
            imageModel.channel = "bbz_baseframework";
            imageModel.filename = CTCurrentWindowImageManager.createFileNameWithTag("hybridTimeoutCheck");
            // Built locally from the channel and file name, not read from the upload response, so
            // it is logged even if the upload fails.
            imageUrl = "https://files.example/files/7/" + imageModel.channel + "/" + imageModel.filename;

            CTCurrentWindowImageManager.doGetCurrentImageAndUpload(currentActivity, imageModel, new CTUploadFileImageCallback() {
                @Override
                public void onResult(ResultStatus status, JSONObject resultMap) {
                    if (null != resultMap) {
                        LogUtil.d(TAG, "upload url=" + resultMap.optString("url"));
                    }
                }
            });
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("isPureColor", pureColor + "");
        // Covers the drawing, the color checks and starting the upload, which finishes
        // asynchronously.
        map.put("checkTimeCost", (System.currentTimeMillis() - t0) + "");
        if (null != isPureColor) {
            map.put("isPureColor", isPureColor);
        }
        if (null != imageUrl) {
            map.put("imageUrl", imageUrl);
        }
        PackageLogUtil.logH5MetricsForURL(loadURL, "o_hy_load_timeout_snapshot_check", 1, wrapTraceInfo(map));
    }

    /**
     * Runs a script URL through the platform loader. Anything without the exact "javascript:"
     * prefix is ignored, and exceptions are only printed.
     */
    void executeJavascriptByURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return;
        }

        if (url.startsWith("javascript:")) {
            try {
                super.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The host shows its loading view. Without a matching host nothing happens, and host
     * exceptions are swallowed.
     */
    private void showLoadingViewInActivity() {
        if (objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).showLoadingView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The hide counterpart of showLoadingViewInActivity, with the same host check and swallowed
     * exceptions.
     */
    protected void hideLoadingViewInActivity() {
        if (objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).hideLoadingView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the host's fail view with the given code. Callers use 0 for a blank page, -1002 for a
     * failed module download and -1011 for a failed lizard download.
     */
    private void showLoadFailViewWithCodeInActivity(int error) {
        if (objFragment != null && objFragment instanceof ILoadingViewInterface) {
            try {
                ((ILoadingViewInterface) objFragment).showLoadFailViewWithCode(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds container fields to the given map itself and returns it, so the caller's map is
     * changed; null gives a new map. extMap entries go in last and override keys of the same name.
     */
    public HashMap<String, String> wrapTraceInfo(HashMap<String, String> traceInfo) {
        HashMap<String, String> infoMap = traceInfo;
        if (traceInfo == null) {
            infoMap = new HashMap<String, String>();
        }
        infoMap.put("h5_container", "v2");
        infoMap.put("webViewName", getClass().getName());
        infoMap.put("currentHost", getHostName());
        infoMap.put("webViewHashCode", hashCode() + "");
        infoMap.put("currentLoadUrl", loadURL);
        infoMap.put("originUrl", mOriginalLoadUrl);
        infoMap.put("progress", progress + "");
        if (getExtMap() != null) {
            infoMap.putAll(getExtMap());
        }
        return infoMap;
    }

    /**
     * Prefers the class name of a fragment's activity, falls back to the fragment's own class, and
     * gives "unknown" when no host is set.
     */
    private String getHostName() {
        Object hostObj = getObjFragment();
        String hostName = "unknown";
        if (hostObj != null) {
            if (hostObj instanceof Fragment) {
                FragmentActivity fragmentHost = ((Fragment) hostObj).getActivity();
                if (fragmentHost != null) {
                    hostName = fragmentHost.getClass().getName();
                } else {
                    hostName = hostObj.getClass().getName();
                }
            } else {
                hostName = hostObj.getClass().getName();
            }
        }
        return hostName;
    }

    /**
     * Detaches the timer's success callback before the WebView is torn down. destroyStatus is not
     * changed here.
     */
    @Override
    public void destroy() {
        if (h5Timeout != null) {
            h5Timeout.removeLoadSuccessCallback();
        }
        super.destroy();
    }

    /**
     * 设置zoom level， 仅在反芯部需要的地方进行设置
     */
    private void handleTextZoom(String url) {
        // Every load resets the zoom: 100 by default, or the accessibility manager's per-URL zoom
        // when its font scaling is enabled.
        int scale = 100;
        // 非反芯版本默认为100%级别
        if (CTAccessibleManger.INSTANCE.getFontScaleFactor().getEnable()) {
            scale = CTAccessibleManger.INSTANCE.getTextZoomWithUrl(getContext(), url);
        }
        getSettings().setTextZoom(scale);
    }

    public boolean enableProxyStrategy() {
        return enableProxyStrategy;
    }

    public String getCurrentLoadURL() {
        return loadURL;
    }

    public String getCurrentLocationURL() {
        return locationURL;
    }

    /**
     * Created once and reused, so every later timer registration passes the same instance.
     */
    private H5Timeout.Callback timeoutCallback;
    private boolean hasProxyStrategy = false; //是否已使用了域名或证书的proxy降级策略
    private boolean enableProxyStrategy = false;//是否使用proxy策略
    /**
     * setExtMap replaces this reference; a null map is tolerated, because wrapTraceInfo checks for
     * null.
     */
    private Map<String, String> extMap = new HashMap<String, String>(); //额外的trace信息，如BU定制的信息
    /**
     * Read by the package version checks and reported as currentLoadUrl. It is set before package
     * resolution and may still hold the unformatted URL.
     */
    String loadURL; // 当前加载的URL

    public String getLoadURL() {
        return loadURL;
    }


    public String getLocationURL() {
        return locationURL;
    }

    public Map<String, String> getExtMap() {
        return extMap;
    }

    public void setEnableProxyStrategy(boolean enable) {
        this.enableProxyStrategy = enable;
    }


    public boolean hasReportResult() {
        return isWebPageLoadFinishLogged || isWebPageTimeoutLogged;
    }

    public boolean hasProxyStrategy() {
        return hasProxyStrategy;
    }

    public void setHasProxyStrategy(boolean hasProxyStrategy) {
        this.hasProxyStrategy = hasProxyStrategy;
    }

    public void setExtMap(Map<String, String> monitorExt) {
        this.extMap = monitorExt;
    }

    public void setLoadURL(String loadURL) {
        this.loadURL = loadURL;
    }

    public void setLocationURL(String locationURL) {
        this.locationURL = locationURL;
    }

    public boolean isWebPageTimeoutLogged() {
        return isWebPageTimeoutLogged;
    }

    /**
     * 记录web loading进度
     *
     * @param newProgress 0-100
     */
    public void updateProgress(int newProgress) {
        // Stored without clamping and reported as "progress" in every trace.
        this.progress = newProgress;
    }

    /**
     * 最小的可用pkg版本
     */
    private int minPKGID = -1;

    /**
     * Returns the last version isPkgInWorkTooLow found required. It stays -1 until a too-low
     * package is found and is not reset afterwards.
     */
    int getMinPKGID() {
        return minPKGID;
    }

    public Object getObjFragment() {
        return objFragment;
    }

    public String getOriginalLoadUrl() {
        return mOriginalLoadUrl;
    }

    /**
     * A forced newest package makes its own id the minimum. Otherwise "minUseablePkgId" in loadURL
     * sets it, so "...?minUseablePkgId=120" gives 120. A missing value gives -1, and any parse or
     * lookup failure also returns -1.
     */
    private int minUseablePkgId() {
        int localPkgId = -1;
        try {
            PackageModel model = PackageUtil.getNewestPackageModelForProduct(PackageFilePath.getSandboxNameByPageURL(loadURL));
            if (model != null && model.isForce != null && model.isForce) {
                return model.getPkgIdAsInter();
            }

            if (!TextUtils.isEmpty(loadURL) && loadURL.contains("minUseablePkgId")) {
                Uri uri = Uri.parse(loadURL);
                localPkgId = Integer.parseInt(uri.getQueryParameter("minUseablePkgId"));
            }
        } catch (Exception e) {
            return -1;
        }
        return localPkgId;
    }

    /**
     * True when the in-use package of loadURL's sandbox is older than the required version. A null
     * in-use package gives false, and so does the global minimum-package switch.
     */
    private boolean isPkgInWorkTooLow() {

        if (PackageManager.isMinPkgDisable()) {
            return false;
        }

        String sand = PackageFilePath.getSandboxNameByPageURL(loadURL);
        PackageModel model = PackageUtil.getNewestPackageModelForProduct(sand);
        PackageModel inusing = PackageUtil.getInUsePackageIfo(sand);

        if (model != null && model.isForce != null && model.isForce) {
            // A forced newest package wins: with in-use 100 and forced newest 130, minPKGID
            // becomes 130.
            if (inusing != null && (inusing.getPkgIdAsInter() < model.getPkgIdAsInter())) {
                minPKGID = model.getPkgIdAsInter();
                return true;
            }
        }


        int pkgId = minUseablePkgId();
        // Without a forced upgrade, in-use 100 against a URL minimum of 120 sets minPKGID to 120.
        // A minimum of -1 never triggers.
        if (inusing != null && (inusing.getPkgIdAsInter() < pkgId)) {
            minPKGID = pkgId;
            return true;
        }
        return false;
    }

}
