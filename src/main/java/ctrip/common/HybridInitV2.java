/*
 * Builds and registers the hybrid WebView setup in one startup call, handing HybridConfigV2.init a
 * view config (dialogs), a business config (plugins, user agent, URL interception, file picking,
 * PDF download) and a URL config that delegates navigation. The business config's single
 * firstWebViewRef field is written by onPageStarted in any listener it hands out, and read by
 * shouldOverrideUrlLoading to tell the first WebView from later ones. Camera and download flows
 * first request a runtime permission, then hop between the UI thread and a background thread. A
 * single AtomicBoolean per file-chooser request makes sure the page's upload callback receives
 * exactly one value.
 */
package ctrip.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.DownloadFileManager;
import ctrip.android.bus.Bus;
import ctrip.android.pay.common.hybird.H5PayPluginV2;
import ctrip.android.view.h5v2.HybridConfigV2;
import ctrip.android.view.h5v2.HybridDefaultBusinessConfigV2;
import ctrip.android.view.h5v2.PreloadWebView;
import ctrip.android.view.h5v2.interfaces.H5WebViewClientListener;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5UBTPlugin;
import ctrip.android.view.h5v2.util.ThirdAppJumpSchemaUtils;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtil;
import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.plugin.h5.H5AlbumPluginV2;
import ctrip.business.plugin.h5.H5VideoPluginV2;
import ctrip.business.plugin.h5.calendar.H5CalendarPluginV2;
import ctrip.common.h5.H5UrlRedirectHandle;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.hybrid.SSLUtil;
import ctrip.common.hybrid.pluginv2.H5BusinessPlugin;
import ctrip.common.hybrid.pluginv2.H5EventPlugin;
import ctrip.common.hybrid.pluginv2.H5HyAppPlugin;
import ctrip.common.hybrid.pluginv2.H5HySharePlugin;
import ctrip.common.hybrid.pluginv2.H5HyWebViewPlugin;
import ctrip.common.hybrid.pluginv2.H5LocatePlugin;
import ctrip.common.hybrid.pluginv2.H5NavBarPlugin;
import ctrip.common.hybrid.pluginv2.H5PagePlugin;
import ctrip.common.hybrid.pluginv2.H5PermissionPlugin;
import ctrip.common.hybrid.pluginv2.H5SharePlugin;
import ctrip.common.hybrid.pluginv2.H5StoragePlugin;
import ctrip.common.hybrid.pluginv2.H5UBTEnvPlugin;
import ctrip.common.hybrid.pluginv2.H5UserPlugin;
import ctrip.common.hybrid.pluginv2.H5UtilPlugin;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.common.view.dialog.CtripDialogCallBackContainer;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class HybridInitV2 {
    /**
     * Call once during app startup, before any hybrid page opens. The business config keeps state
     * (firstWebViewRef) across every WebView it serves.
     */
    public static void initHybrid() {

        PreloadWebView.getInstance().preload();
        ThirdAppJumpSchemaUtils.setOpenDefaultDialog(true);
        // The three config objects are passed in a fixed order: view config, then business config,
        // then URL config; each is an anonymous class, so everything below lives only in these
        // instances.
        HybridConfigV2.init(new HybridConfigV2.HybridViewConfig() {
            @Override
            public int getHybridErrorLayoutResId() {
                return -1;
            }

            @Override
            public int getHybridLoadingLayoutResId() {
                return -1;
            }

            @Override
            public void showDialog(Fragment fragment, String title, String content, String positiveBtnName, String negativeBtnName, final HybridConfigV2.DialogClickListener listener) {
                // With no fragment there is no FragmentManager to host the dialog, so nothing is
                // shown and neither listener method is ever called.
                if (fragment == null)
                    return;
                CtripDialogType dialogType = CtripDialogType.EXCUTE;
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(dialogType, title);
                builder.setDialogContext(content).setPostiveText(positiveBtnName).setNegativeText(negativeBtnName);
                CtripDialogCallBackContainer dialogCallBackContainer = new CtripDialogCallBackContainer();
                // The listener is null-checked inside each callback, so a null listener still
                // shows the dialog; pressing a button just calls nothing.
                dialogCallBackContainer.negativeClickCallBack = new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        if (listener != null)
                            listener.onNegative();
                    }
                };
                dialogCallBackContainer.positiveClickCallBack = new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        if (listener != null)
                            listener.onPositive();
                    }
                };
                CtripDialogManager.showDialogFragment(fragment.getFragmentManager(), builder.creat(), dialogCallBackContainer, null, null);
            }

            @Override
            public String getLoadingFailedText() {
                return null;
            }
        }, new HybridDefaultBusinessConfigV2() {
            // Set once, by the first WebView whose page starts through this config object. It is
            // never reset, so later WebViews are always compared against that same instance, which
            // firstWebViewRef holds weakly so a closed page can be collected.
            private WeakReference<WebView> firstWebViewRef;

            @Override
            public List<H5Plugin> getH5Plugins(Object pageContext, H5WebView webView) {
                // Every call creates fresh plugin instances, so no plugin object is shared between
                // two WebViews or two pages.
                H5BusinessPlugin h5BusinessPlugin = new H5BusinessPlugin();
                H5EventPlugin h5EventPlugin = new H5EventPlugin();
                H5HyAppPlugin h5HyAppPlugin = new H5HyAppPlugin();
                H5HySharePlugin h5HySharePlugin = new H5HySharePlugin();
                H5HyWebViewPlugin h5HyWebViewPlugin = new H5HyWebViewPlugin();
                H5LocatePlugin h5LocatePlugin = new H5LocatePlugin();
                H5NavBarPlugin h5NavBarPlugin = new H5NavBarPlugin();
                H5PagePlugin h5PagePlugin = new H5PagePlugin();
                H5SharePlugin h5SharePlugin = new H5SharePlugin();
                H5UserPlugin h5UserPlugin = new H5UserPlugin();
                H5StoragePlugin h5StoragePlugin = new H5StoragePlugin();
                H5UBTEnvPlugin h5ubtEnvPlugin = new H5UBTEnvPlugin();
                H5UtilPlugin h5UtilPlugin = new H5UtilPlugin();
                H5CalendarPluginV2 h5CalendarPluginV2 = new H5CalendarPluginV2();
                H5UBTPlugin h5UBTPlugin = new H5UBTPlugin();
                // Both permission bridges are registered: CheckPermission_a (this one) and
                // Permission_a (below).
                H5PermissionPlugin h5PermissionPluginOld = new H5PermissionPlugin();
                ctrip.common.hybrid.plugin.H5PermissionPlugin2 h5PermissionPlugin = new ctrip.common.hybrid.plugin.H5PermissionPlugin2();
                H5PayPluginV2 h5PayPluginV2 = new H5PayPluginV2();
                List<H5Plugin> list = new ArrayList<H5Plugin>();
                // The context is resolved in order: a Fragment's host activity, then the page
                // itself if it is an Activity, and otherwise the WebView's own context.
                Context context;
                if (pageContext instanceof Fragment) {
                    context = ((Fragment) pageContext).getActivity();
                } else if (pageContext instanceof Activity) {
                    context = (Activity) pageContext;
                } else {
                    context = webView.getContext();
                }
                // This plugin is looked up through the bus by the path key rather than constructed
                // here, and the resolved context, WebView and page are passed along so it can bind
                // to this page.
                H5Plugin h5Plugin = (H5Plugin) Bus.callData(context, "liveness/H5LivenessPluginV2", webView, pageContext);
                // The bus-provided plugin is added first, and the rest follow in a fixed order;
                // both permission plugins are added near the end.
                list.add(h5Plugin);
                list.add(h5BusinessPlugin);
                list.add(h5EventPlugin);
                list.add(h5HyAppPlugin);
                list.add(h5HySharePlugin);
                list.add(h5HyWebViewPlugin);
                list.add(h5LocatePlugin);
                list.add(h5NavBarPlugin);
                list.add(h5PagePlugin);
                list.add(h5SharePlugin);
                list.add(h5UserPlugin);
                list.add(h5StoragePlugin);
                list.add(h5ubtEnvPlugin);
                list.add(h5UtilPlugin);
                list.add(h5CalendarPluginV2);
                list.add(new H5AlbumPluginV2());
                list.add(new H5VideoPluginV2());
                list.add(h5UBTPlugin);
                list.add(h5PermissionPluginOld);
                list.add(h5PermissionPlugin);
                list.add(h5PayPluginV2);
                return list;
            }

            @Override
            public String getUserAgent() {
                return getCustomUserAgent();
            }

            // Starts from the app-wide user agent; a null or empty value is returned as is,
            // without replacement.
            public String getCustomUserAgent() {
                String ua = AppInfoConfig.getAppUserAgent();
                if (!StringUtil.emptyOrNull(ua)) {
                    // Order matters: the longer token is replaced first, and then every remaining
                    // occurrence of the shorter token is deleted. Reversed, the deletion would cut
                    // the shorter token out of the longer one, and the first replace would then
                    // never match.
                    ua = ua.replace("CtripWireless", "CBP_Wireless CBP (null)").replace("Ctrip", "");
                }
                return ua;
            }


            @Override
            public boolean handleWebViewSSLError(SslErrorHandler handler, boolean enable) {
                if (BaseLibInit.getEnv() != BaseLibInit.EnvType.PRO) {
                    handler.proceed();
                } else {
                    SSLUtil.handleWebViewSSLError(handler, enable);
                }
                return false;
            }

            @Override
            public H5WebViewClientListener getH5WebviewClientListener() {
                // A new listener is returned on each call, but all of them share this config's
                // firstWebViewRef field.
                return new H5WebViewClientListener() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                        // Four conditions must all hold. First, this WebView is not the recorded
                        // first one; if the ref is null or cleared the comparison is against null,
                        // so any WebView qualifies. Second, the URL has no h5forward=true
                        // anywhere. Third, the URL is an http(s) URL whose path is
                        // /webapp/welfare..., /webapp/cw/welfare..., /webapp/giftcard/xct... or
                        // /webapp/cw/giftcard/xct..., or it contains from=back4xctapp anywhere.
                        // Fourth, more than one activity is on the stack. For example, a path
                        // /webapp/cw/welfare/home in a second WebView with two activities open
                        // triggers the script, unless h5forward=true is present.
                        if (webView != (firstWebViewRef == null ? null : firstWebViewRef.get()) &&
                                !Pattern.compile("^.*h5forward=true.*", Pattern.CASE_INSENSITIVE).matcher(url).matches() &&
                                Pattern.compile("^https?://[^/]+/webapp(/cw)?/(welfare|giftcard/xct).*|.*from=back4xctapp.*", Pattern.CASE_INSENSITIVE).matcher(url).matches() && ActivityStack.getActivityStackList().size() > 1) {
                            // 如果是非首个webivew（新开webview 同时url满足某些规则，调用backTOLast）
                            webView.loadUrl("javascript:window.Util_a.backToLast('{\"callbackString\":\"\",\"service\":\"Util\",\"action\":\"backToLast\",\"callback_tagname\":\"back_to_last_page\"}')");
                        }

                        // The script injection above does not return, so a matching URL still goes
                        // through this login-redirect check.
                        if (H5UrlRedirectHandle.getInstance().enableH5LoginRedirect()) {
                            // The redirect target comes from the current URL. An empty result
                            // means no redirect, and the method falls through to return false.
                            String redirectUrl = H5UrlRedirectHandle.getInstance().h5LoginUrlRedirectHandle(url);
                            if (!TextUtils.isEmpty(redirectUrl)) {
                                // The redirect is opened with the application context rather than
                                // the WebView's, then logged with both the original and the target
                                // URL.
                                CTRouter.openUri(FoundationContextHolder.getContext(), redirectUrl);
                                H5UrlRedirectHandle.getInstance().logRedirect(url, redirectUrl);
                                // true is returned only after the redirect target has been opened.
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Only the first page start through this config writes the field,
                        // whichever listener instance gets it. Before that happens, even the first
                        // WebView's own URL checks see a null ref and count it as a later WebView.
                        if (firstWebViewRef == null) {
                            firstWebViewRef = new WeakReference<WebView>(view);
                        }

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                    }
                };
            }

            @Override
            public boolean onShowFileChooser(final Activity currentActivity, WebView webView,
                                             final ValueCallback<Uri[]> uploadMessageAboveL, final WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }

            @Override
            public void openImageChooser(final Activity currentActivity, final ValueCallback<Uri[]> uploadMessageAboveL) {
                // The album config is tagged with a fixed biz type and set to use the system
                // camera. Opening the camera needs a permission request first.
                AlbumFilterConfig filterConfig = new AlbumFilterConfig();
                filterConfig.setBizType("hybridv2_welfare");
                filterConfig.setSystemCamera(true);
                // Every exit path below checks this flag with compareAndSet(false, true), so the
                // upload callback gets exactly one value. That value is either a single file URI
                // or an empty array, even if several callbacks fire.
                AtomicBoolean fileChooserResultDelivered = new AtomicBoolean(false);
                // The permission request and the camera start run on the UI thread, whatever
                // thread this method was called on.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] permissions = CTMediaToolsPermissionsUtil.getOpenCameraPermissions();
                        CTPermissionHelper.requestPermissions(currentActivity, permissions, new CTPermissionHelper.CTPermissionCallback() {
                            @Override
                            public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                                // Grant state is checked again against the same permission list,
                                // rather than read from the permissionResults array. If any
                                // permission is still missing, the empty-array branch below is
                                // taken.
                                if (CTMediaToolsPermissionsUtil.checkHasPermissions(permissions)) {
                                    // The camera start is only reached once permission is held.
                                    // The result and cancel callbacks below each settle the upload
                                    // callback.
                                    CameraStartManager.start(currentActivity, filterConfig, new CameraFilterCallback() {

                                        @Override
                                        public void onResult(TakePhotoResultInfo info) {
                                            super.onResult(info);
                                            // A null result info counts as a failure, and an empty
                                            // array is delivered.
                                            if (info != null) {
                                                try {
                                                    // If the image path is null, the File constructor
                                                    // throws a NullPointerException. That lands in the
                                                    // catch below, which logs it and delivers an empty
                                                    // array instead of a URI.
                                                    File file = new File(info.getOriginalImagePath());
                                                    if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {

                                                        Uri[] uris = new Uri[]{Uri.fromFile(file)};
                                                        uploadMessageAboveL.onReceiveValue(uris);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    LogUtil.d("onPickSuccess", "hybridv2 error " + e);
                                                    if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                                        uploadMessageAboveL.onReceiveValue(new Uri[0]);
                                                    }
                                                }
                                            } else {
                                                if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                                    uploadMessageAboveL.onReceiveValue(new Uri[0]);
                                                }
                                            }

                                        }

                                        // Cancelling the camera delivers an empty array, so the
                                        // page is not left waiting for a result.
                                        @Override
                                        public void onCancel() {
                                            if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                                uploadMessageAboveL.onReceiveValue(new Uri[0]);
                                            }
                                        }
                                    });
                                } else {
                                    // Permission was not granted after the request, so an empty
                                    // array is delivered and the camera is never opened.
                                    if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                        uploadMessageAboveL.onReceiveValue(new Uri[0]);
                                    }
                                }

                            }

                            @Override
                            public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                                // A permission error is settled the same way as a denial: the
                                // upload callback gets an empty array.
                                if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                    uploadMessageAboveL.onReceiveValue(new Uri[0]);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void downloadFile(final String downUrl, final String cacheDir, final String noExistFileName) {

                // The activity is read from the application's currentActivityReference and cast to
                // CtripBaseActivity. It serves both as the permission-request host and later as
                // the dialog host.
                final CtripBaseActivity currentActivity = (CtripBaseActivity) ((MainApplication) MainApplication.getInstance()).currentActivityReference.get();

                // A single storage write permission is requested. The extra false argument is
                // passed straight to CTPermissionHelper.
                CTPermissionHelper.requestPermissions(currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, new CTPermissionHelper.CTPermissionCallback() {

                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                        // The grant is confirmed with PermissionChecker rather than the callback's
                        // result array. If it is not granted, this callback does nothing at all,
                        // with no toast.
                        if (PermissionChecker.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {

                            // A URL that is still downloading shows a toast and returns. This
                            // keeps a second tap from starting a duplicate download of the same
                            // file.
                            if (DownloadFileManager.getInstance().isDownloading(downUrl)) {
                                CommonUtil.showToast("PDF文件正在下载中");
                                return;
                            }
                            // The existence check and the save path both use the same three
                            // arguments (URL, cache dir, fallback file name), so the path shown in
                            // the toast is the one that was checked.
                            if (DownloadFileManager.getInstance().downloadFileIsExist(downUrl, cacheDir, noExistFileName)) {
                                //文件存在
                                CommonUtil.showToast("PDF文件已存在\r\n" + DownloadFileManager.getInstance().getSavePath(downUrl, cacheDir, noExistFileName));
                            } else {
                                //文件不存在
                                ThreadUtils.runOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The WebView's cookies for this URL are sent as a Cookie
                                        // header. This lets the download request carry the same
                                        // session the page has. The cookie lookup and the download
                                        // both run off the UI thread.
                                        DownloadFileManager.HeaderBean headerBean = new DownloadFileManager.HeaderBean("Cookie", CookieManager.getInstance().getCookie(downUrl));
                                        DownloadFileManager.getInstance().downloadFile(downUrl, cacheDir, noExistFileName, new DownloadFileManager.DownloadFileCallback() {
                                            @Override
                                            public void beginDownload(final String url) {
                                                // Download callbacks may arrive off the UI thread,
                                                // so each toast or dialog is posted to the UI
                                                // thread.
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtil.showToast("开始下载PDF文件");
                                                    }
                                                });

                                            }

                                            // On success, the file path is first passed to the
                                            // media scanner so the system indexes the new file.
                                            // The scan-completed callback is left empty, and the
                                            // dialog does not wait for it.
                                            @Override
                                            public void downloadSucceed(final String file) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //通知系统文件改变
                                                        MediaScannerConnection.scanFile(FoundationContextHolder.getContext(), new String[]{file}, null,
                                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                                    @Override
                                                                    public void onScanCompleted(String path, Uri uri) {
                                                                    }
                                                                });
                                                        // The success message joins a fixed prompt and the
                                                        // saved file path with a CRLF, so the path shows on
                                                        // its own line.
                                                        String message = "PDF文件下载成功,请到系统文档中查看\r\n" + file;

                                                        // The captured activity, if present, hosts a
                                                        // non-cancellable single-button dialog; without one,
                                                        // the same message falls back to a toast.
                                                        if (currentActivity != null) {
                                                            ctrip.common.view.dialog.CtripDialogType dialogType = ctrip.common.view.dialog.CtripDialogType.SINGLE;
                                                            ctrip.common.view.dialog.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new ctrip.common.view.dialog.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(dialogType, "HYBRIDPDFDOWNLOADSUCCEED");
                                                            builder.setDialogContext(message).setBackable(false).setSpaceable(true).setSingleText("知道了");
                                                            ctrip.common.view.dialog.CtripDialogManager.showDialogFragment(currentActivity.getSupportFragmentManager(), builder.creat(), null, currentActivity);
                                                        } else {
                                                            CommonUtil.showToast(message);
                                                        }
                                                    }
                                                });

                                            }

                                            @Override
                                            public void downloadFail(String reason, String description) {
                                                // Failure reason and description are not shown; the
                                                // user only sees a fixed retry toast.
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtil.showToast("PDF文件下载失败，请重试");
                                                    }
                                                });

                                            }
                                        }, headerBean);

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        Log.e("TAG", "onPermissionsError: " + s);
                    }
                });

            }
        }, new HybridConfigV2.HybridUrlConfig() {

            /**
             * 第三方app跳转
             */
            @Override
            public boolean jumpByUrl(String appSchema) {
                // Whether a schema is handled as a third-party app jump is left entirely to
                // IntentHandlerUtil.
                return IntentHandlerUtil.isJumpByUrl(appSchema);
            }


            @Override
            public void openUrl(Context context, String url, String bizType) {
                // Both openUrl and goToH5Container pass their arguments unchanged to the matching
                // CtripH5Manager method.
                CtripH5Manager.openUrl(context, url, bizType);
            }

            @Override
            public void goToH5Container(Context context, String url, String bizType) {
                CtripH5Manager.goToH5Container(context, url, bizType);
            }

            @Override
            public boolean webviewUrlHandler(String url) {

                // Always returns false for every URL; this config adds no URL handling of its own
                // here.
                return false;
            }
        });
        // This flag is set after HybridConfigV2.init has registered the three configs above.
        HybridConfigV2.setOpenPermissionDialog(true);
    }
}
