/*
 * Routes developer-tool URLs, such as scanned codes or links, to the matching action.
 * handlerDevToolsUrl tests each URL in a fixed order: a global config manager first, then scheme
 * prefixes, then scan paths, then lowercase query switches, then archive file extensions. Most
 * branches end dispatch by returning their own result, and the function returns false when nothing
 * matches. Actions forward work to the event bus, to an injected TripDevToolsHandler, to UBT or to
 * the MobileConfig/package helpers, write KV-storage switches, or start async HTTP calls whose
 * callbacks report by toast. The only mutable static state is the handler stored by
 * setTripDevToolsHandler.
 */
package ctrip.android.devtools.url;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.devtools.console.AppConsoleImpManager;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageDiffUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.flipper.business.FlipperBusinessUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.filedownloader.DownloadProgressListener;
import ctrip.foundation.filedownloader.FileDownloaderManager;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;

/**
 * 解析url，执行devtools的工具。
 */
@ProguardKeep
public class CTDevUrlTools {

    /**
     * Log tag used by the HTTP callbacks of makeHybridUbtRequest and newMCDMobileConfigHandle.
     */
    private static String TAG = "CTDevUrlTools";
    /**
     * 触发内测工具。
     * @param url 内测工具指令url
     * @return 是否已处理
     */
    public static boolean handlerDevToolsUrl(String url) {
        // A null or empty URL is rejected before any handler sees it.
        if (TextUtils.isEmpty(url)) return false;
        // GlobalConfigManager22 gets the first chance, so any URL it accepts skips every later
        // check.
        if(GlobalConfigManager22.getInstance().handleUrl(url)){
            return true;
        }
        if(url.startsWith("devtool://web/connect")){
            return handleWebDevtool(url);
        }

        if(url.startsWith("devtool://web/mockData")){
            LogUtil.d("devtool", "mockdata："+url);
            return handleWebMockData(url);
        }
        // Scan-code URLs go to the injected handler only when one has been set; if it returns
        // false the URL keeps falling through to the later checks instead of being rejected.
        if(url.startsWith("devtools://scanCode") && getTripDevToolsHandler() != null){
            if (getTripDevToolsHandler().handleDevToolUrl(url)){
                return true;
            }
        }
        if(url.startsWith("devtools://closeConsole")){
            if (url.startsWith("devtools://closeConsole")) {
                delayToast("App Console 已关闭,重启App生效");
                // The flag is persisted now, but the toast tells the user it only takes effect
                // after an app restart.
                FlipperBusinessUtil.setAppConsoleEnable(false);
                return true;
            }
        }
        if (url.startsWith("trip-dev://")) {
            return doDevTools(url);
        }
        if (url.startsWith("ctrip-ubt://")) {
            UBTMobileAgent.getInstance().processURL(url);
            return true;
        }
        // The whole URL is lowercased before parsing, so query keys and values read from parseUri
        // are lowercase; the _tag test and the switch keys below are therefore written in
        // lowercase.
        Uri parseUri = Uri.parse(url.toLowerCase());
        String path = Uri.parse(url.toLowerCase()).getPath();

        if (url.contains("qrscan.example") || (!TextUtils.isEmpty(path) && (path.contains("/qr/scan/normal") || path.contains("/soa2/15766/startmcdscan")))) {
            try {
                String tag = parseUri.getQueryParameter("_tag");
                if(!TextUtils.isEmpty(tag) && "appconsole".equals(tag)){
                    // The scanned URL itself is requested with a 15-second timeout, and the
                    // server's msg decides whether the console is enabled.
                    CtripHTTPClientV2.getInstance().asyncGetWithTimeout(url, null, new CtripHTTPCallbackV2() {
                        @Override
                        public void onFailure(CtripHttpFailure e) {
                            String info = "http fail";
                            if (e != null && e.getException() != null) {
                                info = e.getException().getMessage();
                            }
                            String finalInfo = info;
                            delayToast("App Console 开启失败,msg:" + finalInfo);
                        }

                        @Override
                        public void onResponse(CtripHttpResponse response) throws IOException {
                            // The body is read as raw bytes and decoded with the platform default
                            // charset.
                            String responseStr = new String(response.getResponse().body().bytes());
                            try {
                                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                                if (jsonObject != null && jsonObject.containsKey("msg")) {
                                    String msg = jsonObject.getString("msg");
                                    // Only a msg that contains the scan-success text registers the
                                    // console icon and sets the flag; any other reply, or a parse
                                    // error, toasts the raw body as the failure message.
                                    if(!TextUtils.isEmpty(msg) && msg.contains("扫码成功")){
                                        AppConsoleImpManager.Companion.getInstance().registerAddIcon();
                                        delayToast("App Console已开启,重启App生效");
                                        FlipperBusinessUtil.setAppConsoleEnable(true);
                                        return;
                                    }
                                }
                                delayToast("App Console 开启失败,msg:" + responseStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                                delayToast("App Console 开启失败,msg:" + responseStr);
                            }
                        }
                    },15 * 1000);
                    // Returns true as soon as the request is queued; the outcome is reported later
                    // only by toast.
                    return true;
                }
                // Scan URLs without the appconsole tag post device and app details to the same
                // URL.
                makeHybridUbtRequest(url);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // TCP代理开关
        HashMap<String, String> stringStringHashMap = CtripURLUtil.getValueMap(parseUri);
        // The map comes from the lowercased URI, so the key matches however it was cased in the
        // scan.
        String disable_sotp_over_http = stringStringHashMap.get("disable_sotp_over_http");
        if (!StringUtil.emptyOrNull(disable_sotp_over_http)) {
            LogUtil.d("disable_sotp_over_http", "disable_sotp_over_http=" + disable_sotp_over_http);
            // The value is stored as a string; for example disable_sotp_over_http=true stores
            // "true" and shows the proxy-off toast, while any other non-empty value shows the
            // proxy-on toast.
            CTKVStorage.getInstance().setString("BaseNetworkHttpOverTcpStorageSP", "disable_sotp_over_http", disable_sotp_over_http);
            delayToast(Boolean.parseBoolean(disable_sotp_over_http) ? "已关闭TCP代理" : "已开启TCP代理");
            return true;
        }

        // ssl pin
        String kShouldDisableSSLPinning = stringStringHashMap.get("disable_ssl_pinning");
        if (!StringUtil.emptyOrNull(kShouldDisableSSLPinning)) {
            LogUtil.d("disable_ssl_pinning", "disable_ssl_pinning=" + kShouldDisableSSLPinning);
            // Stored as a boolean: only "true" in any case parses as true, so a value such as
            // "yes" stores false and pinning stays on.
            CTKVStorage.getInstance().setBoolean("SSLPinKVConfig", "disable_ssl_pinning", Boolean.parseBoolean(kShouldDisableSSLPinning));
            delayToast(Boolean.parseBoolean(kShouldDisableSSLPinning) ? "已关闭SSLPinning" : "已开启SSLPinning");
            return true;
        }

        //自动下载测试包,如果是apk|zip|7z结尾的都会弹出选择下载
        String downloadPath = Uri.parse(url).getPath();
        if (!TextUtils.isEmpty(downloadPath) && (downloadPath.endsWith(".apk") || downloadPath.endsWith(".zip") || downloadPath.endsWith(".7z"))) {
            downloadByBrowser(url);
            return true;
        }
        return false;
    }

    /**
     * Needs both id and host query parameters; they are passed in that order to the webDev/connect
     * bus call, and true means only that the call was dispatched.
     */
    private static boolean handleWebDevtool(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null || uri.getQueryParameter("id") == null || uri.getQueryParameter("host") == null) {
            return false;
        }
        Object[] params = new Object[]{uri.getQueryParameter("id"), uri.getQueryParameter("host")};
        Bus.asyncCallData(FoundationContextHolder.getContext(), "webDev/connect", null, params);
        return true;
    }

    /**
     * Requires mockId; env falls back to PROD when absent or empty.
     */
    private static boolean handleWebMockData(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null || uri.getQueryParameter("mockId") == null) {
            return false;
        }
        String mockId = uri.getQueryParameter("mockId");
        String env = uri.getQueryParameter("env");
        if (TextUtils.isEmpty(env)) {
            env = "PROD";
        }
        // This lookup only logs whether the bus class can be loaded; the bus call below runs
        // either way.
        try {
            LogUtil.d("devtool","bus call："+Class.forName("ctrip.android.devtool.bus.WebDevToolsBus"));
        } catch (ClassNotFoundException e) {
            LogUtil.d("devtool","bus call error：");
        }
        Bus.asyncCallData(FoundationContextHolder.getContext(), "webDev/mockData", null, mockId, env);
        return true;
    }

    /**
     * Builds a browsable VIEW intent and hands it to openThirdApp with the dialog parameters; the
     * browser is started only from onPositiveClick, and declining does nothing.
     */
    private static void downloadByBrowser(String url) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(url));
        Map<String, String> params = new HashMap<>();
        params.put("ijaakey", "");
        params.put("appName", "浏览器");
        FoundationLibConfig.getBaseInfoProvider().openThirdApp(FoundationContextHolder.getCurrentActivity(), intent, params, new FoundationLibConfig.DialogCallback() {
            @Override
            public void onPositiveClick() {
                FoundationContextHolder.getCurrentActivity().startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * Shows a toast 500 ms later through ThreadUtils; empty text is dropped.
     */
    private static void delayToast(final String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showSingleToast(info);
            }
        }, 500);
    }

    private static boolean doDevTools(String full_url) {
        Uri uri = Uri.parse(full_url);
        String path = uri.getPath();
        String url = uri.getQueryParameter("url");

        if (TextUtils.isEmpty(url)) return false;
        url = URLDecoder.decode(url).trim();

        String key;
        String type;
        // The tests run in order: the setConfig test checks the decoded inner url, the conf_update
        // test checks the full outer URL, and the last two compare the path ignoring case.
        if (url.contains("15766/setConfig")) {//手动一键上报
            type = uri.getQueryParameter("type");
            key = uri.getQueryParameter("key");
            MobileConfigAndABDevTools.doABMobileConfigReport(url, key, type);
            return true;
        } else if (full_url.contains("/conf_update")) {
            type = uri.getQueryParameter("type");
            key = uri.getQueryParameter("key");
            MobileConfigAndABDevTools.doSetABMobileConfig(url, key, type);
            return true;
        } else if ("/devpreview".equalsIgnoreCase(path)) {//开发预览
            // Reads the url parameter again without the extra URLDecoder pass, because
            // processDevPreviewRequest expects its Base64 text.
            processDevPreviewRequest(uri.getQueryParameter("url").trim());
            return true;
        } else if ("/newMCD".equalsIgnoreCase(path)) {//New MCD android 客户端 SDK
            return PackagePreViewManager.previewPacakge(full_url);
        }
        return false;
    }

    /**
     * Static handler injected from outside, and null until setTripDevToolsHandler is called;
     * handlerDevToolsUrl checks it before use.
     */
    private static TripDevToolsHandler tripDevToolsHandler;

    public static TripDevToolsHandler getTripDevToolsHandler() {
        return tripDevToolsHandler;
    }

    public static void setTripDevToolsHandler(TripDevToolsHandler tripDevTooolsHandler) {
        CTDevUrlTools.tripDevToolsHandler = tripDevTooolsHandler;
    }

    public interface TripDevToolsHandler {
        boolean handleDevToolUrl(String url);
    }

    /**
     * Base64-decodes urlParam into a UTF-8 request URL; invalid Base64 leaves it null, which leads
     * to the failure toast at the end. The decoded URL is fetched with a 10-second timeout, and
     * its JSON reply drives either a Flutter or a web-package preview.
     */
    public static void processDevPreviewRequest(String urlParam) {
        if (TextUtils.isEmpty(urlParam)) {
            return;
        }

        String requestUrl = null;
        try {
            requestUrl = new String(Base64.decode(urlParam.getBytes(), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        if (!TextUtils.isEmpty(requestUrl)) {
            CtripHTTPClientV2.getInstance().asyncGetWithTimeout(requestUrl, null, new CtripHTTPCallbackV2() {
                @Override
                public void onFailure(CtripHttpFailure failure) {
                    String message = "send develop preview request failed: " + (failure == null || failure.getException() == null ? "" : failure.getException().getMessage());
                    CommonUtil.showSingleToast(message);
                }

                @Override
                public void onResponse(CtripHttpResponse response) throws IOException {
                    String resultStr = new String(response.getResponse().body().bytes());
                    String type = null;
                    String schemaURL = null;
                    String downloadURL = null;
                    String productName = null;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(resultStr);
                        // type, schemaURL, downloadURL and productName are checked in that order,
                        // and the first missing or empty one is named in a toast and stops
                        // processing; a reply that is not a JSON object ends in the catch block
                        // below.
                        if (jsonObject.containsKey("type")) {
                            type = jsonObject.getString("type");
                        }
                        if (TextUtils.isEmpty(type)) {
                            CommonUtil.showSingleToast("arguments 'type' is missing");
                            return;
                        }

                        if (jsonObject.containsKey("schemaURL")) {
                            schemaURL = jsonObject.getString("schemaURL");
                        }
                        if (TextUtils.isEmpty(schemaURL)) {
                            CommonUtil.showSingleToast("arguments 'schemaURL' is missing");
                            return;
                        }

                        if (jsonObject.containsKey("downloadURL")) {
                            downloadURL = jsonObject.getString("downloadURL");
                        }
                        if (TextUtils.isEmpty(downloadURL)) {
                            CommonUtil.showSingleToast("arguments 'downloadURL' is missing");
                            return;
                        }

                        if (jsonObject.containsKey("productName")) {
                            productName = jsonObject.getString("productName");
                        }
                        if (TextUtils.isEmpty(productName)) {
                            CommonUtil.showSingleToast("arguments 'productName' is missing");
                            return;
                        }
                    } catch (Exception e) {
                        CommonUtil.showSingleToast("parsing develop preview response failed");
                        return;
                    }

                    // type is compared ignoring case; the parsed object is handed on whole, so the
                    // Flutter path reads its own fields and does not use the productName check
                    // below.
                    if ("flutter".equalsIgnoreCase(type)) {
                        // 下载flutter产物并拷贝到flutter预览目录
                        makeFlutterPreviewRequest(jsonObject);
                    } else {
                        // productName becomes both a file name and a directory name, so it must be
                        // a single path segment.
                        if (!isSinglePathSegment(productName)) {
                            CommonUtil.showSingleToast("arguments 'productName' is invalid");
                            return;
                        }
                        final String finalSchemaURL = schemaURL;
                        final String finalProductName = productName;
                        // 下载包到webapp目录并解压，完成后打开schemaURL
                        CtripHTTPClientV2.getInstance().asyncGetWithTimeout(downloadURL, null, new CtripHTTPCallbackV2() {
                            @Override
                            public void onFailure(CtripHttpFailure failure) {
                                CommonUtil.showSingleToast("download package file failed");
                            }

                            @Override
                            public void onResponse(CtripHttpResponse response) throws IOException {
                                // For productName "hotel" the archive is saved as
                                // <webAppDownloadDir>/hotel.zip.
                                String zipFilePath = PackageUtil.webAppDownloadDir.getAbsolutePath() + File.separator + finalProductName + ".zip";
                                File file = new File(zipFilePath);
                                // Result codes: -1 means the zip was not saved, -2 means unzip
                                // failed, -3 means unzip succeeded but no productName folder
                                // appeared, and 1 means success.
                                int ret = -1;
                                // A leftover zip is deleted first, so the exists check afterwards
                                // reflects only this download.
                                if (file.exists()) {
                                    FileUtil.delFile(zipFilePath);
                                }
                                PackageInstallManager.saveResponseBytes(response.getResponse(), zipFilePath);
                                if (file.exists()) {
                                    ret = -2;
                                    String unzipDirPath = PackageUtil.getWebappWorkDirByModule(finalProductName).getAbsolutePath() + File.separator + finalProductName;
                                    File unzipFile = new File(unzipDirPath);
                                    // The old unpacked folder is removed so that the existence
                                    // check after unzipping proves this archive created it; the
                                    // archive therefore has to contain a top-level folder named
                                    // after productName.
                                    if(unzipFile.exists()){
                                        FileUtil.delDir(unzipDirPath);
                                    }
                                    if (PackageDiffUtil.unzipFile(zipFilePath, PackageUtil.getWebappWorkDirByModule(finalProductName).getAbsolutePath())) {
                                        if (unzipFile.exists()) {
                                            ret = 1;
                                        } else {
                                            ret = -3;
                                        }
                                    }
                                }

                                if (ret > 0) {
                                    // The schema URL is opened through CTRouter on the UI thread
                                    // only after a successful install.
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CTRouter.openUri(FoundationContextHolder.getContext(), finalSchemaURL);
                                        }
                                    });
                                } else {
                                    CommonUtil.showSingleToast("install package file failed(" + ret + ")");
                                }
                            }
                        }, 15 * 1000);
                    }
                }
            }, 10 * 1000);
        } else {
            CommonUtil.showSingleToast("parsing develop privew request url failed");
        }
    }

    /**
     * Rejects empty names, forward or back slashes, NUL, "." and ".."; for example "hotel" passes
     * and "a/b" or ".." fail.
     */
    private static boolean isSinglePathSegment(String name) {
        return !TextUtils.isEmpty(name) && !name.contains("/") && !name.contains("\\")
                && !name.contains("\0") && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Downloads the Flutter bundle and lays it out under <external
     * storage>/trip_flutter_assets/<appId>/ as flutter_assets.zip, trip_flutter_url holding the
     * schema, the flutter_assets_tmp unzip folder, and flutter_assets copied from its
     * assets/flutter_assets. Each failing step toasts and stops, and the last toast says a restart
     * applies the result.
     */
    private static void makeFlutterPreviewRequest(JSONObject jsonObject) {
        final String schemaURL = jsonObject.getString("schemaURL");
        String downloadURL = jsonObject.getString("downloadURL");

        CommonUtil.showSingleToast("正在下载flutter产物中，请稍后...");
        FileDownloaderManager.getInstance().download(FoundationContextHolder.getContext(), downloadURL, "111", new DownloadProgressListener() {
            @Override
            public void onDownLoadFail() {

            }

            @Override
            public void onDownloadFinish(String localfile) {
                // The storage root comes from the privacy-checked hook instead of calling
                // Environment directly.
                String tripFlutterAssetsDir = FlutterStorageDirectoryHook.getExternalStorageDirectory().getAbsolutePath() + "/trip_flutter_assets/" + AppInfoConfig.getAppId() + "/";
                if (!FileUtil.mkdirs(tripFlutterAssetsDir, true)) {
                    CommonUtil.showSingleToast("创建flutter缓存目录失败：" + tripFlutterAssetsDir);
                    return;
                }

                String flutterZipPath = tripFlutterAssetsDir + "flutter_assets.zip";
                if (!FileUtil.copyFile(localfile, flutterZipPath)) {
                    CommonUtil.showSingleToast("复制flutter产物失败：" + tripFlutterAssetsDir);
                    return;
                }

                String schemaPath = tripFlutterAssetsDir + "trip_flutter_url";
                if (!FileUtil.writeToFile(schemaURL, schemaPath)) {
                    CommonUtil.showSingleToast("复制flutter产物失败：" + tripFlutterAssetsDir);
                    return;
                }
                try {
                    // The download is unzipped into a temporary folder, and only its nested
                    // assets/flutter_assets folder is copied to the final flutter_assets folder.
                    FileUtil.unZipFile(new File(localfile), new File(tripFlutterAssetsDir + "flutter_assets_tmp"));
                    FileUtil.copyFolder(tripFlutterAssetsDir + "flutter_assets_tmp/assets/flutter_assets", tripFlutterAssetsDir + "flutter_assets");
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonUtil.showSingleToast("解压flutter缓存目录失败：" + localfile);
                    return;
                }

                CommonUtil.showSingleToast("下载flutter产物成功，重启生效");
            }

            @Override
            public void onSetUbtData(String s, Map<String, String> map) {

            }

            @Override
            public void onDownloadSize(int downloadSize, int totalSize) {

            }
        });
    }

    /**
     * Sends device and app details to the scanned URL through SOAHTTPHelperV2; on success the
     * server's msg is shown, or a default text when msg is empty, and failures show a generic
     * toast and are logged.
     */
    private static void makeHybridUbtRequest(String urlPath) {
        SOAHTTPHelperV2.HttpCallback<JSONObject> httpCallback = new SOAHTTPHelperV2.HttpCallback<JSONObject>() {
            @Override
            public void onFailed(BaseHTTPRequest request, Exception e) {
                CommonUtil.showToast("操作失败");
                LogUtil.e(TAG, "makeHybridUbtRequest fail", e);
            }

            @Override
            public void onSuccess(JSONObject response) {
                CommonUtil.showToast(response != null && !TextUtils.isEmpty(response.getString("msg")) ? response.getString("msg") : "操作成功，请在MCD查看");
                LogUtil.d(TAG, response == null ? "" : response.toJSONString());
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AppInfoConfig.getUserId());
        params.put("MAC", DeviceUtil.getMacAddress());
        // The same ClientID value fills the "voip token", "cid" and "token" fields.
        params.put("voip token", ClientID.getClientID());
        params.put("appId", AppInfoConfig.getAppId());
        params.put("deviceType", "");
        params.put("cid", ClientID.getClientID());
        params.put("iDFA ", "");
        params.put("deviceName", "Android");
        params.put("sourceId", AppInfoConfig.getSourceId());
        params.put("vendor", DeviceUtil.getDeviceBrand());
        params.put("OSVersion", DeviceUtil.getRomVersion());
        params.put("OS", "Android OS");
        params.put("token", ClientID.getClientID());
        params.put("appVersion", AppInfoConfig.getAppInnerVersionCode());
        params.put("registWhenLogin", "");
        // Notification permission is sent as 1 when enabled and 0 otherwise.
        params.put("pushSwitch", PermissionUtils.areNotificationsEnabled(FoundationContextHolder.context) ? 1 : 0);
        params.put("buildId", ctrip.android.basebusiness.env.Package.getPackageBuildID());
        params.put("preInstalledHybridList", "");
        params.put("channelInfo", CTKVStorage.getInstance().getString("kChannelKey", "kChannelInfoStringKey", ""));
        BaseHTTPRequest hytReq = BaseHTTPRequest.buildReqeust(null, params);
        hytReq.fullUrl(urlPath);
        SOAHTTPHelperV2.getInstance().sendRequest(hytReq, httpCallback);
    }


    /**
     * "delete" (any case) registers an empty config for instanceName without a request. Otherwise
     * the URL must return a JSON array, and its first element is stored as a string; an empty
     * array stores nothing, and parse errors are only printed.
     */
    private static void newMCDMobileConfigHandle(String urlPath, final String instanceName, String enableOverwrite) {
        if (TextUtils.isEmpty(urlPath)) {
            CommonUtil.showSingleToast("MCD MobileConfig failed, url is null");
            return;
        }
        if ("delete".equalsIgnoreCase(enableOverwrite)) {
            CtripMobileConfigManager.addQRCodeScanMobileConfigModel(instanceName, "");
        } else {
            CtripHTTPClientV2.getInstance().asyncGet(urlPath, null, new CtripHTTPCallbackV2() {
                @Override
                public void onFailure(CtripHttpFailure failure) {
                    String message = "MCD MobileConfig request failed:" + (failure == null || failure.getException() == null ? "" : failure.getException().getMessage());
                    CommonUtil.showSingleToast(message);
                }

                @Override
                public void onResponse(CtripHttpResponse response) {
                    try {
                        ResponseBody responseBody = response.getResponse().body();
                        String responseStr = new String(responseBody.bytes(), "utf-8");
                        JSONArray jsonArray = new JSONArray(responseStr);
                        if (jsonArray.length() > 0) {
                            org.json.JSONObject jsonObject = (org.json.JSONObject) jsonArray.get(0);
                            CtripMobileConfigManager.addQRCodeScanMobileConfigModel(instanceName, jsonObject == null ? "" : jsonObject.toString());
                        }
                        LogUtil.e(TAG, "newMCDMobileConfigHandle result is:" + responseStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static void newMCDInstanceHotfixHandle(String urlPath, String enableOverwrite) {
        if (TextUtils.isEmpty(urlPath)) {
            CommonUtil.showSingleToast("MCD InstanceHotfix failed, url is null");
        }
    }
}
