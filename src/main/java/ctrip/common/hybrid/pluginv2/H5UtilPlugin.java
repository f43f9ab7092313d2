/*
 * Bridges JavaScript calls from hybrid web pages to native features: dialling with the call-phone
 * permission, navigation and URL opening, photo galleries, QR scanning, a panorama viewer, the
 * installed-app list and the system font scale. Most bridge methods parse the raw argument string
 * into an H5URLCommand, post the work to mHandler, and answer the page through callBackToH5 with
 * the command's callback tag name. init must run before the gallery events can arrive, because it
 * registers the plugin on CtripEventBus so that onGalleryLoadMore receives load-more events and
 * relays them as an event-center message. clear unregisters it. Static helpers outside the bridge
 * scale and Base64-encode picked images, download a file synchronously and save a bitmap to shared
 * storage.
 */
package ctrip.common.hybrid.pluginv2;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;


import ctrip.android.basebusiness.appinfo.AppInfoManager;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.view.h5v2.plugin.H5BaseUtilPlugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.plugin.interfaces.event.H5UtilEventListener;
import ctrip.android.view.h5v2.util.H5V2UrlUtil;
import ctrip.android.view.h5v2.util.URLMappingUtil;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.module.NativePhotoBrowserModule;
import ctrip.business.plugin.crn.photobrowser.CRNImageItem;
import ctrip.business.plugin.task.OpenNativePhotoViewDetailPageTask;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.pic.imagepick.ImagePicker;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.common.view.SettingSystemPermissionActivity;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * （H5Util插件）提供H5与Native常用交机制，包括页面跳转/拨打电话等
 */
public class H5UtilPlugin extends H5BaseUtilPlugin implements H5UtilEventListener {

    public static final String KEY_NET_UNCONNECT_DIALOG = "H5UtilPlugin_NetWork_Unconnect";
    public static final String TAG_COPY_STRING_BROADCAST = "TAG_COPY_STRING_BROADCAST";
    public static final String TAG_UPDATE_NATIVE_PAGE = "TAG_UPDATE_NATIVE_PAGE";
    private static final String kHomeURLSchemaKey = "ctrip://wireless/";
    /**
     * 200 * 1024 = 204800, passed as the size limit to ImagePickerUtil.createScaleImage for every
     * picked image in handlerPicInfoList.
     */
    private static final int kMaxChoosePhotoSize = 200 * 1024;
    private static final int MSG_UPGRADE_APP = 0x10006;//更新app

    private Notification mNotification;
    private NotificationManager mNotificationManager;

    /**
     * Log tag for the LogUtil.e calls in the permission error callbacks and the exception
     * handlers.
     */
    public String TAG = "Util_a";

    private String mSavefilepath = "";
    /**
     * PDF打开错误的路径
     */
    private String errorPDFUrl = "";
    public static final String TAG_GO_SYSTEM_BROWSE_DIALOG = "PDF_error_go_systembrowse";
    public static final String TAG_UPDATE_VERSION_DIALOG = "update_version_dialog";
    public static final String TAG_NEW_VERSION_ZERO = "NEW_VERSION_ZERO_TAG";
    public static final String TAG_MD5CHECK_FAIL="md5_check_fail";
    public static final String TAG_DOWNLOAD_FOR_ABOUT = "TAG_DOWNLOAD_FOR_ABOUT";
    /**
     * 新版本的下载链接
     */
    private String mNewVersionDownUrl = "";

    /**
     * hybrid plugin callback
     */
    private String imagePickerCallbackTagName = "";

    /**
     * 选择微信提示对话框
     */
    public static final String TAG_GO_WEIXIN_DIALOG = "H5UtilPlugin_go_weixin";

    /**
     * Calls the base cleanup first and then unregisters from CtripEventBus, so onGalleryLoadMore
     * stops receiving events after this point.
     */
    @Override
    public void clear() {
        super.clear();
        CtripEventBus.unregister(this);
    }

    @Override
    public void init(H5WebView webView) {
        // Registration is what lets the @Subscribe handler onGalleryLoadMore receive events;
        // without it, hybrid pages get no gallery scroll callbacks.
        CtripEventBus.register(this);
        webView.setUtilEventListener(this);
    }

    /**
     * JS拨打电话
     */
    @JavascriptInterface
    public void callPhone(String info) {
        // The command is stored both in the shared urlCommand field and in a local final copy, so
        // the permission callback uses this call's tag even if a later call replaces the field.
        writeLog(info);
        final H5URLCommand cmd = this.urlCommand = new H5URLCommand(info);
        //进行权限判断
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Activity != null) {
                    CTPermissionHelper.requestPermissions(h5Activity, new String[]{Manifest.permission.CALL_PHONE}, true, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                            // When either array is null or empty, nothing reaches the page at all,
                            // whether success or "No Permissions"; onPermissionsError below also
                            // only logs.
                            if(strings!=null && strings.length > 0 && permissionResults!=null && permissionResults.length >0){
                                if(Manifest.permission.CALL_PHONE.equalsIgnoreCase(strings[0]) && permissionResults[0].grantResult== PackageManager.PERMISSION_GRANTED) {
                                    //该权限允许使用
                                    callPhoneAfterPermission(cmd);
                                }
                                else {
                                    callBackToH5(cmd.getCallbackTagName(), "No Permissions", null);
                                }
                            }
                        }

                        @Override
                        public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                            LogUtil.e(TAG, "request permission error:" +s);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads phone, pageId and businessCode, each defaulting to "" when missing, and hands them to
     * the "call/goCall" bus action. The page gets its callback even when there is no activity and
     * no call is made.
     */
    @Override
    public void callPhoneAfterPermission(final H5URLCommand cmd) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String businessCode = "";
                String pageId = "";
                String phone = "";
                JSONObject arguments = cmd.getArgumentsDict();
                if (arguments != null) {
                    phone = arguments.optString("phone", "");
                    pageId = arguments.optString("pageId", "");
                    businessCode = arguments.optString("businessCode", "");
                }
                if (h5Activity != null) {
                    Bus.callData(h5Activity, "call/goCall", h5Activity, phone, businessCode, pageId);
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * 返回到首页
     */
    @JavascriptInterface
    public void backToHome(String info) {
        // Only finishes the hosting activity, which returns to the page below it; no callback is
        // sent to the page.
        writeLog(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("HOME_Back_Home_JS_API");
                if (h5Activity != null) {
                    h5Activity.finish();
                }
            }
        });
    }

    /**
     * JS刷新Native
     */
    @JavascriptInterface
    public void refreshNativePage(String info) {
        // Broadcasts an Intent with action TAG_UPDATE_NATIVE_PAGE that carries the whole argument
        // JSON as "info" and its "pageName". The callback fires even if the broadcast throws.
        writeLog(info);
        final H5URLCommand cmd = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arguments = cmd.getArgumentsDict();
                try {
                    Intent intent = new Intent(TAG_UPDATE_NATIVE_PAGE);
                    if (arguments != null) {
                        intent.putExtra("info", arguments.toString());
                        intent.putExtra("pageName", arguments.optString("pageName", ""));
                    }
                    // the page's fragment hears it through its activity (H5Fragment.registerActionReceiver)
                    mContext.sendBroadcast(intent);
                } catch (Exception e) {

                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Runs on the JavaScript bridge thread rather than through mHandler, and passes the fragment
     * and the raw info string to the liveness bus action.
     */
    @JavascriptInterface
    public void startLiveNess(String info) {
        Bus.callData(null,"liveness/H5Start", h5Fragment, info);
    }

    /**
     * Sends the callback and prints any exception instead of throwing it.
     */
    private void backToLiveness(String callBackName,String params){
        try{
            callBackToH5(callBackName, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 在当前h5页面打开另一个url
     */
    @JavascriptInterface
    public void openUrl(String info) {
        // Dispatches on targetMode, which optInt reads as 0 when the key is missing. Any
        // exception, for example from null arguments, is printed and the callback is still sent
        // with null data.
        writeLog(info);
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arguments = urlCommand.getArgumentsDict();
                try {
                    String openUrl = arguments.optString("openUrl", "");
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("url", openUrl);
                    UBTLogUtil.logDevTrace("dev_h5_openurl", hashMap);
                    int targetMode = arguments.optInt("targetMode");//跳转方式:0--当前webview跳转,1--native新页面跳转
                    String pageName = arguments.optString("pageName", "");
                    boolean isShowLoadingPage = arguments.optBoolean("isShowLoadingPage", true);
                    JSONObject meta = arguments.optJSONObject("meta");
                    boolean closeCurrentPage = false;
                    if (!StringUtil.emptyOrNull(openUrl)) {
                        // Matches case-insensitively anywhere in the URL, so
                        // "...?closeCurrentPage=YES" closes the page after a native jump in modes
                        // 1, 2 and 4.
                        closeCurrentPage = openUrl.toLowerCase().contains("closecurrentpage=yes");
                    }
                    boolean isHideNavBar = false;
                    String tipsMessage = "";
                    boolean isDeleteCurrentPage = false;
                    if (meta != null) {
                        isHideNavBar = meta.optBoolean("isHideNavBar");
                        tipsMessage = meta.optString("tipsMessage");
                        isDeleteCurrentPage = meta.optBoolean("isDeleteCurrentPage");
                    }
                    String openPageUrl = CtripH5Manager.urlHandler(openUrl);
                    // Mode 4 gets the hybrid module folder prefix here, before the switch; mode 5
                    // adds the same prefix inside its own case.
                    if (4 == targetMode) {
                        openPageUrl = H5V2UrlUtil.getHybridModleFolderPathByUrl(openPageUrl) + openPageUrl;
                    }
                    String title = arguments.optString("title", "");
                    // 处理跳转
                    switch (targetMode) {
                        case 0: {
                            if (h5Fragment != null) {
                                h5Fragment.mWebView.loadUrlWithPackageCheck(openPageUrl, null);
                            }
                            break;
                        }
                        case 1: {
                            String url = URLMappingUtil.getMappingUrl(openPageUrl);
                            if (!StringUtil.isEmpty(url) && CtripURLUtil.isCRNURL(url)) {
                                Bus.callData(h5Activity, "reactnative/START_CRN_CONTAINER", url);
                                break;
                            }
                            if (openPageUrl.startsWith("ctripxct") && openPageUrl.contains("common")) {
                                Intent intent = new Intent(h5Activity, SettingSystemPermissionActivity.class);
                                h5Activity.startActivity(intent);
                                break;
                            }
                            if (openPageUrl.startsWith("ctripxct://wireless")) {
                                CTRouter.openUri(mContext, openPageUrl);
                                break;
                            }
                            if (openPageUrl.startsWith("ctrip")) {
                                if (openPageUrl.equalsIgnoreCase(kHomeURLSchemaKey)) {
                                    LogUtil.e("HOME_CTRIP_WIRELESS");
                                    //发送首页
                                    IntentHandlerUtil.isJumpByUrl(kHomeURLSchemaKey);
                                    if (h5Activity != null && !h5Activity.isFinishing()) {
                                        h5Activity.finish();
                                    }
                                } else {
                                    if (h5Activity != null) {
                                        Uri uri = Uri.parse(openPageUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.putExtra("show_loading", isShowLoadingPage);
                                        IntentHandlerUtil.handleUri(h5Activity, intent, false);

                                        if ((isDeleteCurrentPage || closeCurrentPage) && h5Activity != null && !h5Activity.isFinishing()) {
                                            h5Activity.finish();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            // Only URLs ending in ".pdf" go to an outside viewer through
                            // ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK; every other mode-2 URL goes
                            // through CTRouter with the title and meta options.
                            if (StringUtil.isNotEmpty(openPageUrl) && openPageUrl.endsWith(".pdf")) {
                                Uri uri = Uri.parse(openPageUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.putExtra("show_loading", isShowLoadingPage);
                                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (h5Activity != null)
                                    h5Activity.startActivity(intent);
                            } else {
                                CTRouter.openUri(getActivityContextIfNeed(), openPageUrl, title, pageName, isHideNavBar, isShowLoadingPage, tipsMessage);

                                if ((isDeleteCurrentPage || closeCurrentPage) && h5Activity != null && !h5Activity.isFinishing()) {
                                    h5Activity.finish();
                                }
                            }
                            break;
                        }
                        case 4: {
                            CTRouter.openUri(getActivityContextIfNeed(), openPageUrl, title, pageName, isHideNavBar, isShowLoadingPage, tipsMessage);

                            if ((isDeleteCurrentPage || closeCurrentPage) && h5Activity != null && !h5Activity.isFinishing()) {
                                h5Activity.finish();
                            }
                            break;
                        }
                        case 5: {
                            String path = H5V2UrlUtil.getHybridModleFolderPathByUrl(openPageUrl) + openPageUrl;
                            if (h5Fragment != null) {
                                h5Fragment.mWebView.loadUrlWithPackageCheck(path, null);
                            }
                            break;
                        }
                        default: {
                            if (!openPageUrl.startsWith("weixin")) {
                                Intent intent;
                                if (openPageUrl.startsWith("file://")) {
                                    intent = new Intent(Intent.ACTION_VIEW, FileUtil.getFileUri(new File(Uri.parse(openPageUrl).getPath())));
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openPageUrl));
                                }
                                intent.putExtra("show_loading", isShowLoadingPage);
                                if (h5Activity != null)
                                    h5Activity.startActivity(intent);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBackToH5(urlCommand.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Prefers the hosting activity and falls back to the plugin's mContext when no activity is
     * attached, so CTRouter gets an activity context whenever one exists.
     */
    private Context getActivityContextIfNeed() {
        if (h5Activity != null) {
            return h5Activity;
        }
        return mContext;
    }

    /**
     * App打开指定内置H5模块的URL地址。
     * <p/>
     * 参数说明：
     * path：模块包的路径
     * param：H5包内具体页面的param参数，不包含path
     * <p/>
     * 使用者必须保证传入的URL地址合法且能够打开（包信息是否正确，集成SDK的容器jar包中是否有),
     * 并且native机制确定集成者必须正确集成SDK和容器的jar包
     */
    @Override
    @JavascriptInterface
    public void crossPackageJumpUrl(String info) {
        // Builds the target as the module base URL for "path" followed by "param" as it stands,
        // then loads it in the current web view. Exceptions are printed and the callback still
        // fires.
        writeLog(info);
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arguments = urlCommand.getArgumentsDict();
                try {
                    String path = arguments.optString("path");
                    String param = arguments.optString("param");
                    String url = H5V2UrlUtil.getHybridModuleURL(path) + param;
                    //打开指定的URL
                    h5Fragment.mWebView.loadUrlWithPackageCheck(url, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBackToH5(urlCommand.getCallbackTagName(), null);
            }
        });
    }

    /**
     * JS调用系统分享
     */
    @JavascriptInterface
    public void callSystemShare(String info) {
        // Delegates to a new H5SharePlugin on the calling thread and only when a fragment is
        // attached; this method sends no callback itself.
        writeLog(info);
        if (h5Fragment != null) {
            new H5SharePlugin().callSystemShare(info);
        }
    }

    /**
     * Opens "advUrl", or "" when it is missing, in the H5 advertisement container, then answers
     * the page.
     */
    @JavascriptInterface
    public void openAdvPage(String info) {
        writeLog(info);
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String advUrl = "";
                JSONObject arguments = urlCommand.getArgumentsDict();
                advUrl = arguments.optString("advUrl", "");
                CtripH5Manager.goToH5AdvContainer(mContext, advUrl);
                callBackToH5(urlCommand.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Returns silently when the tag or the URL is empty; otherwise sends {"downloadUrl",
     * "error_code"}. If a put fails, the object is sent with whatever fields were already set.
     */
    private void callbackForDownloadFaild(String downLoadUrl, String error_code, String callBackTagName) {
        if (StringUtil.emptyOrNull(callBackTagName) || StringUtil.emptyOrNull(downLoadUrl)) {
            return;
        }
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("downloadUrl", downLoadUrl);
            result.put("error_code", error_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackToH5(callBackTagName, result);
    }

    /**
     * Maps each photoList entry to an ImageItem: imageUrl becomes largeUrl, imageThumbnailUrl
     * becomes smallUrl, imageTitle becomes name. Thumbnail mode shows a grid without the start
     * index; otherwise large images open at showPhotoIndex, which defaults to 0.
     */
    @JavascriptInterface
    public void showPhotoBroswer(String info) {
        writeLog(info);
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arguments = urlCommand.getArgumentsDict();
                //浏览图片
                JSONArray photoArray = arguments.optJSONArray("photoList");
                ArrayList<ImageItem> imageItemArrayList = new ArrayList<>();
                for (int i = 0; photoArray != null && i < photoArray.length(); i++) {
                    JSONObject photo = photoArray.optJSONObject(i);
                    ImageItem image = new ImageItem();
                    image.category = photo.optString("category", "");
                    image.description = photo.optString("imageDescription", "");
                    image.name = photo.optString("imageTitle", "");
                    image.largeUrl = photo.optString("imageUrl", "");
                    image.smallUrl = photo.optString("imageThumbnailUrl", "");
                    image.titleJumpUrl = photo.optString("titleJumpUrl", "");
                    imageItemArrayList.add(image);
                }
                JSONArray shareDataList = arguments.optJSONArray("shareDataList");
                int showPhotoIndex = arguments.optInt("showPhotoIndex", 0);
                boolean isThumbnailModel = false;
                String businessCode = "";
                boolean hideSaveImageButton = false;
                JSONArray rightCustomImageStrings = null;

                JSONObject metaInfo = arguments.optJSONObject("meta");
                if (metaInfo != null) {
                    isThumbnailModel = metaInfo.optBoolean("isThumbnailModel", false);
                    businessCode = metaInfo.optString("businessCode", "");
                    hideSaveImageButton = metaInfo.optBoolean("hideSaveImageButton", false);
                    rightCustomImageStrings = metaInfo.optJSONArray("rightCustomImageStrings");
                }
                if (shareDataList != null && shareDataList.length() > 0) {
                    // Share data reaches Gallery twice: as the static hybridShareDataList here,
                    // and as a string passed to the show call.
                    Gallery.hybridShareDataList = shareDataList;
                }
                String shareData = null;
                if (shareDataList != null && shareDataList.length() > 0) {
                    try {
                        JSONArray sharedInfo = new JSONArray(shareDataList.toString());
                        shareData = sharedInfo.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String rightCustomImageString = null;
                // Only the first entry of rightCustomImageStrings is used; later entries are
                // dropped.
                if (rightCustomImageStrings != null && rightCustomImageStrings.length() > 0) {
                    try {
                        rightCustomImageString = rightCustomImageStrings.get(0).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Static field, so it stays set for later galleries until another call overwrites
                // it.
                Gallery.galleryBusinessCode = businessCode;
                if (h5Activity != null) {
                    if (isThumbnailModel) {
                        Gallery.showSmallImages(h5Activity, imageItemArrayList, shareData, rightCustomImageString);
                    } else {
                        Gallery.showLargeImages(h5Activity, imageItemArrayList, showPhotoIndex, hideSaveImageButton, shareData, rightCustomImageString);
                    }
                }
                callBackToH5(urlCommand.getCallbackTagName(), null);
            }
        });
    }

    /**
     * Unlike showPhotoBroswer, this parses the arguments into the same GalleryShowParams used by
     * the CRN module, sends no callback to the page, and returns quietly on a missing activity,
     * arguments or photoList.
     */
    @JavascriptInterface
    public void showPhotoBroswerWithScrollCallback(String info) {
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Activity == null) {
                    return;
                }
                JSONObject arguments = urlCommand.getArgumentsDict();
                if (arguments == null) {
                    return;
                }
                NativePhotoBrowserModule.GalleryShowParams galleryShowParams = ReactNativeJson.parse(arguments.toString(),
                        NativePhotoBrowserModule.GalleryShowParams.class);
                if (galleryShowParams == null || galleryShowParams.photoList == null) {
                    LogUtil.e("galleryShowParams or images null");
                    return;
                }
                OpenNativePhotoViewDetailPageTask.open(h5Activity, galleryShowParams, InvokFromPlatform.HYBRID);
            }
        });
    }

    /**
     * Replaces the images of an open detail page by posting RefreshImageItemsEvent. A missing
     * photoList posts an empty list rather than returning. No callback is sent.
     */
    @JavascriptInterface
    public void addPhotos(String info) {
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Activity == null) {
                    return;
                }
                JSONObject arguments = urlCommand.getArgumentsDict();
                if (arguments == null) {
                    return;
                }
                NativePhotoBrowserModule.GalleryShowParams galleryShowParams = ReactNativeJson.parse(arguments.toString(),
                        NativePhotoBrowserModule.GalleryShowParams.class);
                ArrayList<ImageItem> galleryImages = new ArrayList<>();
                if (galleryShowParams.photoList != null) {
                    List<ImageItem> images = new ArrayList<>();
                    for (CRNImageItem imageItem : galleryShowParams.photoList) {
                        images.add(imageItem.toImageItem());
                    }
                    galleryImages.addAll(images);
                }
                PhotoViewDetailActivity.RefreshImageItemsEvent refreshImageItemsEvent = new PhotoViewDetailActivity.RefreshImageItemsEvent();
                refreshImageItemsEvent.photoList = galleryImages;
                CtripEventBus.post(refreshImageItemsEvent);
            }
        });
    }

    /**
     * 插入数据到图片详情页头部
     */
    @JavascriptInterface
    public void insertFrontPhotos(final String info){
        // Posts InsertFrontPhotoEvent so that an open detail page puts these photos at its front.
        // It stops early when the parsed parameters or their photoList are null.
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (h5Activity == null) {
                    return;
                }
                JSONObject arguments = urlCommand.getArgumentsDict();
                if (arguments == null) {
                    return;
                }
                NativePhotoBrowserModule.GalleryShowParams galleryShowParams = ReactNativeJson.parse(arguments.toString(),
                        NativePhotoBrowserModule.GalleryShowParams.class);
                if (galleryShowParams == null || galleryShowParams.photoList == null) {
                    LogUtil.e("galleryShowParams or images null");
                    return;
                }

                ArrayList<ImageItem> galleryImages = new ArrayList<>();
                for (CRNImageItem imageItem : galleryShowParams.photoList) {
                    galleryImages.add(imageItem.toImageItem());
                }
                PhotoViewDetailActivity.InsertFrontPhotoEvent insertFrontPhotoEvent = new PhotoViewDetailActivity.InsertFrontPhotoEvent();
                insertFrontPhotoEvent.photoList = galleryImages;
                CtripEventBus.post(insertFrontPhotoEvent);
            }
        });
    }

    /**
     * Events flagged fromCRN are skipped, so only non-CRN gallery scrolls reach hybrid pages, as
     * {"scrollCallbackInfo": {"listIndex", "imageItem"}} under the message name
     * "hy_inner_photo_browser_scroll".
     */
    @Subscribe
    public void onGalleryLoadMore(PhotoViewDetailActivity.LoadMoreGalleryEvent event) {
        if (event == null || event.fromCRN) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject scrollObj = new JSONObject();
            scrollObj.put("listIndex", event.listIndex);
            scrollObj.put("imageItem", event.imageItem.toJSon());
            jsonObject.put("scrollCallbackInfo", scrollObj);
            CtripEventCenter.getInstance().sendMessage("hy_inner_photo_browser_scroll", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same permission flow as callPhone, but for CAMERA: when the first result is granted,
     * startScanQRCode runs; otherwise "No Permissions" is sent; empty results and errors send
     * nothing.
     */
    @JavascriptInterface
    public void scanQRCode(String info) {
        writeLog(info);
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                H5UtilPlugin.this.urlCommand = urlCommand;
                if (h5Activity != null) {
                    CTPermissionHelper.requestPermissions(h5Activity, new String[]{Manifest.permission.CAMERA}, true, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                            if (strings != null && strings.length > 0 && permissionResults != null && permissionResults.length > 0) {
                                if (Manifest.permission.CAMERA.equalsIgnoreCase(strings[0]) && permissionResults[0].grantResult == PackageManager.PERMISSION_GRANTED) {
                                    //该权限允许使用
                                    startScanQRCode(urlCommand);
                                } else {
                                    callBackToH5(urlCommand.getCallbackTagName(), "No Permissions", null);
                                }
                            }
                        }

                        @Override
                        public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                            LogUtil.e(TAG, "request permission error:" +s);
                        }
                    });
                }
            }
        });
    }

    /**
     * 进行扫一扫
     */
    @Override
    public void startScanQRCode(final H5URLCommand urlCommand){
        // The fragment flag is set before the scanner opens, on the calling thread, so h5Fragment
        // must be non-null here.
        h5Fragment.setIsJumpToQrScanFragment(true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bus.asyncCallData(h5Activity, "qrcode/scanQRCode", new BusObject.AsyncCallResultListener() {
                    @Override
                    public void asyncCallResult(String s, Object... objects) {
                        JSONObject callbackParam = new JSONObject();
                        // A null error string means success, and the scanned text is in
                        // objects[0]; any other outcome sends an empty JSON object rather than an
                        // error.
                        if (s == null && objects != null && objects[0] != null) {
                            try {
                                callbackParam.put("keyWords", objects[0]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (urlCommand != null) {
                            callBackToH5(urlCommand.getCallbackTagName(), callbackParam);
                        }
                    }
                });
            }
        });
    }

    /**
     * 开启webdav
     */
    @JavascriptInterface
    public void sgDAV(String info) {
        // Turns on the LogUtil xlg output, the debug file and the network debug file, then starts
        // the WebDAV server through the bus. The page gets no callback.
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.setxlgEnable(true);
                    LogUtil.makeDebugFile(true);
                    LogUtil.makeNetworkDebugFile(true);
                    Bus.asyncCallData(h5Activity, "webdav/startupserver", null);
                } catch (Exception ex) {
                    LogUtil.e(TAG, "", ex);
                }
            }
        });
    }

    /**
     * 显示全景图片
     */
    @JavascriptInterface
    public void appShowVRBrower(String info) {
        // Sends URL, thumbnail and title lists to the panorama viewer, then always reports
        // {"status": true}, whether or not the viewer opened.
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject arguments = urlCommand.getArgumentsDict();
                JSONArray imageArray = null;
                JSONArray smallImageArray = null;
                JSONArray phtoTitleArray = null;
                try {
                    // get throws when a key is missing, and the three reads share one try block.
                    // If "imageURLs" is missing, the other two are never read and all three lists
                    // stay empty.
                    imageArray = (JSONArray) arguments.get("imageURLs");
                    smallImageArray = (JSONArray) arguments.get("thumbnailsURLs");
                    phtoTitleArray = (JSONArray) arguments.get("titles");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //大图
                List<String> imageUrlList = new ArrayList<>();
                List<String> smallUrlList = new ArrayList<>();
                List<String> tileList = new ArrayList<>();
                for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
                    imageUrlList.add(imageArray.optString(i));
                }
                //小图
                if (smallImageArray != null) {
                    for (int i = 0; i < smallImageArray.length(); i++) {
                        smallUrlList.add(smallImageArray.optString(i));
                    }
                }
                if (phtoTitleArray != null) {
                    for (int i = 0; i < phtoTitleArray.length(); i++) {
                        tileList.add(phtoTitleArray.optString(i));
                    }
                }
                Bus.asyncCallData(h5Activity, "ctripar/show_vrview", null, imageUrlList, smallUrlList, tileList);
                JSONObject callbackResult = new JSONObject();
                try {
                    callbackResult.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBackToH5(urlCommand.getCallbackTagName(), callbackResult);
            }
        });
    }

    /**
     * Returns the installed-app JSON from AppInfoManager; any exception is logged and answered
     * with null data so the page still gets a reply.
     */
    @Override
    @JavascriptInterface
    public void getInstalledAppList(String info) {
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = AppInfoManager.getInstance().getInstalledAppList();
                    callBackToH5(urlCommand.getCallbackTagName(), result);
                } catch (Exception e) {

                    LogUtil.e(TAG, "getInstalledAppList exception", e);
                    callBackToH5(urlCommand.getCallbackTagName(), null);

                }
            }
        });
    }

    /**
     * Asks AppInfoManager to log the list, then answers with the string "success", or "failed"
     * when an exception is thrown.
     */
    @Override
    @JavascriptInterface
    public void logInstalledAppList(String info) {
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfoManager.getInstance().logInstalledAppList();
                    callBackToH5(urlCommand.getCallbackTagName(), "success");
                } catch (Exception e) {
                    LogUtil.e(TAG, "logInstalledAppList exception", e);
                    callBackToH5(urlCommand.getCallbackTagName(), "failed");
                }
            }
        });
    }

    /**
     * 获取系统字体大小
     */
    @JavascriptInterface
    public void getSystemFont(String info){
        // Reports the configuration fontScale, replacing any value of 0 or below with 1.0; for
        // example, 1.15 is returned unchanged. An exception sends no callback.
        final H5URLCommand urlCommand = new H5URLCommand(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    float fontScale = FoundationContextHolder.getApplication().getResources().getConfiguration().fontScale;
                    data.put("systemFontScale", fontScale > 0 ? fontScale : 1.0);
                    callBackToH5(urlCommand.getCallbackTagName(), data);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * 处理选中的图片，返回缩放后图片的base64列表和原图路径列表
     */
    public static JSONObject handlerPicInfoList(ArrayList<ImagePicker.ImageInfo> pickerResultList) {
        // For each picked image, adds the original path to imagePathList, writes a scaled copy
        // under cache/h5ImageCache, and adds its Base64 text to photoList. Images whose copy
        // cannot be read or encoded are left out of photoList only, so the two arrays can differ
        // in length and index.
        JSONArray photoList = new JSONArray();
        JSONArray picInfoList = new JSONArray();
        String dirPath = FoundationContextHolder.context.getCacheDir().getAbsolutePath() + "/" + "h5ImageCache";
        File tempDir = new File(dirPath);
        if (tempDir.exists()) {
            tempDir.delete();
            tempDir.mkdirs();
        }
        // 对图片进行处理
        for (int i = 0; i < pickerResultList.size(); i++) {
            ImagePicker.ImageInfo imageInfo = pickerResultList.get(i);
            String imagePath = imageInfo.imagePath;
            picInfoList.put(imagePath);
            // nanoTime plus currentTimeMillis gives each scaled copy its own file name, even
            // within one loop.
            String targetFile = dirPath + "/" + System.nanoTime() + "_" + System.currentTimeMillis();
            ImagePickerUtil.createScaleImage(imagePath, targetFile, kMaxChoosePhotoSize);
            byte[] data = FileUtil.readBinaryFromFile(targetFile);
            String photoHexString = null;
            if (data != null) {
                try {
                    // 此处进行base64转码，而不是HEX
                    photoHexString = Base64.encodeToString(data, Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!StringUtil.emptyOrNull(photoHexString)) {
                photoList.put(photoHexString);
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("photoList", photoList);
            result.put("imagePathList", picInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 同步下载，需在子线程调用
     */
    public static boolean downloadFileV2(String uriString, String filePath) {
        // Blocking OkHttp request, accepted only for http or https URLs, compared
        // case-insensitively. It succeeds only on status 200 with the whole body written. Any
        // failure returns false and deletes the partly written file in the finally block.
        if (StringUtil.emptyOrNull(uriString) || StringUtil.emptyOrNull(filePath)) {
            return false;
        }

        String uri = uriString.toLowerCase();
        boolean isFileDownloadSuccess = false;
        File file = new File(filePath);
        if (!(uri.startsWith("http://") || uri.startsWith("https://"))){
            return isFileDownloadSuccess;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            Request request = new Request.Builder().url(uriString)
                    .build();
            Response response = CtripHTTPClientV2.getInstance().getOkHttpClient().newCall(request).execute();
            if (response.code() == 200) {
                long totalLength = response.body().contentLength();
                InputStream is = response.body().byteStream();
                inputStream = new BufferedInputStream(is);
                outputStream = new FileOutputStream(file);

                int len = 0;
                int totalReadBytse = 0;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    totalReadBytse += len;
                    outputStream.write(buffer, 0 , len);
                }
                // An unknown length (0 or below) is taken as success. Otherwise the byte count
                // must match: a 5000-byte body that stops after 4096 bytes returns false, and the
                // file is removed.
                if (totalLength <= 0 || totalReadBytse == totalLength){
                    isFileDownloadSuccess = true;
                }
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (!isFileDownloadSuccess && file.exists()) {
                file.delete();
            }
        }
        return isFileDownloadSuccess;
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE on ctx, which must be an Activity for the cast. Exactly one
     * of onSuccess or onFail is called per request, except that a null bitmap or context returns
     * without calling either.
     */
    public static void saveBmpFileToDisk(Context ctx,Bitmap bmp,String fileName,ImageSaveCallback imageSaveCallback) {
        // A one-element array lets the anonymous permission callback store the save result.
        boolean saveSuccess[] = {false};
        if(bmp==null) {
            return;
        }
        if(ctx==null) {
            return;
        }

       CTPermissionHelper.requestPermissions((Activity)ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(strings[0]) && permissionResults[0].grantResult == PackageManager.PERMISSION_GRANTED) {
                    saveSuccess[0] = isSaveFileSuccess(ctx, bmp, fileName);
                    if(saveSuccess[0]) {
                        imageSaveCallback.onSuccess();
                    }else{
                        imageSaveCallback.onFail();
                    }
                } else {
                    imageSaveCallback.onFail();
                }
            }

            @Override
            public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                imageSaveCallback.onFail();
            }
        });
    }
    /**
     * Appends the current milliseconds and ".jpg" to the name, so "poster" becomes "poster" +
     * millis + ".jpg". The bitmap is saved as JPEG at quality 100 through FileUtil into
     * "shortcut", and the finally block closes the stream on every path.
     */
    private static boolean isSaveFileSuccess(Context ctx,Bitmap bmp,String fileName){

        fileName = fileName + System.currentTimeMillis() + ".jpg";
        FileUtil.SaveResult saveResult = FileUtil.saveFileToPersistentStorage(fileName, "shortcut", true);
        if(saveResult!=null){
            OutputStream outputStream = saveResult.openFile();
            if(outputStream!=null){
                try {
                    try {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    // 通知媒体库失败不影响保存结果
                    try {
                        // The media scan broadcast is sent only when FileUtil saved by its old
                        // file strategy, and a failure in it still counts as a successful save.
                        if(saveResult.getFileUsingOldStrategy()!=null){
                            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveResult.getFileUri()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } finally {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void startLiveNessFromCallback(H5URLCommand urlCommand, boolean jumpToLivnessFragment) {

    }

    /**
     * Result listener for saveBmpFileToDisk; it reports the save outcome, and a refused permission
     * or a permission error also comes back as onFail.
     */
    public interface ImageSaveCallback {
        void onSuccess();
        void onFail();
    }
}
