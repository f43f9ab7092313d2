/*
 * Asks a server whether a newer app package exists and passes the answer to a callback, then
 * downloads a package file and launches the system installer on it. The string overloads of
 * checkUpgrade normalize env into an AppUpgradeRequest, and the request overload posts it through
 * CTHTTPClient. Before the callback runs, the response's channelPackage is cleared when its
 * versionCode equals the version saved by ignoreAPPVersion, unless the request is user-initiated.
 * Downloading and installing are separate calls: downloadAPK reports the finished path through its
 * callback, and the caller can then pass that path to installApk.
 */
package ctrip.android.service.appupgrade;

import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.filedownloader.DownloadProgressListener;
import ctrip.foundation.filedownloader.FileDownloaderManager;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.Map;

/**
 *公共模块 升级。
 *
 */
public class AppUpgradeManagerV2 {

    private static final String tag ="AppUpgradeManager";
    /**
     * Relative service path, used both to build the HTTP request and as AppUpgradeRequest.getPath.
     */
    private static final String prdUrl = "15766/json/getChannelPackage";
    /**
     * Storage domain and key that hold a single ignored version; ignoreAPPVersion overwrites it,
     * so only the most recently ignored version is remembered.
     */
    private static final String AppUpgradeSPName = "AppUpgradeSP";
    private static final String IgnoreVersionKey = "ignoreVersion";


    /**
     * 判断升级接口
     * @param appUpgradeRequest
     * @param appUpgradeCallBack
     */
    public static void checkUpgrade(AppUpgradeRequest appUpgradeRequest, final AppUpgradeCallBackV2 appUpgradeCallBack){
        // The request's public fields form the body, and the reply is parsed into
        // AppUpgradeResponse.
        CTHTTPRequest httpRequest = CTHTTPRequest.buildHTTPRequest(prdUrl, appUpgradeRequest, AppUpgradeResponse.class);
        CTHTTPClient.getInstance().sendRequest(httpRequest, new CTHTTPCallback<AppUpgradeResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<AppUpgradeResponse> response) {
                // The callback runs only when response is non-null; it gets true even if
                // responseBean is null.
                if (response != null){
                    LogUtil.d(tag, " onSuccess =" + (response.responseBean != null ? JSON.toJSONString(response.responseBean) : "jsonObject is null"));

                    if(response.responseBean !=null && response.responseBean.channelPackage != null){
                        //判断该版本是否被过滤
                        if(!appUpgradeRequest.userCheck && isIngoredVersion(response.responseBean.channelPackage.versionCode)){
                            response.responseBean.channelPackage = null;
                        }
                    }
                    appUpgradeCallBack.doAppUpgradeCallBack(true,response.responseBean);
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                LogUtil.e(tag, " onFailure =" + error.exception.getMessage());
                // Failures reach the callback as false with a null response.
                appUpgradeCallBack.doAppUpgradeCallBack(false, null);
            }
        });
    }


    /**
     * 判断升级接口，userCheck 为 false。
     * @param env
     * @param channelId
     * @param channelVersion
     * @param appUpgradeCallBack
     */
    public static void checkUpgrade(String env, String channelId, long channelVersion, final AppUpgradeCallBackV2 appUpgradeCallBack){
        // Uses userCheck false, so ignored versions are filtered from the result.
        checkUpgrade(env,channelId,channelVersion,false,appUpgradeCallBack);
    }

    /**
     * 判断升级接口。env 中 PRD 转为 PROD，UAT、FAT 保持不变，其他值按 PRD 处理。
     * @param env
     * @param channelId
     * @param channelVersion
     * @param userCheck
     * @param appUpgradeCallBack
     */
    public static void checkUpgrade(String env, String channelId, long channelVersion,boolean userCheck, final AppUpgradeCallBackV2 appUpgradeCallBack){
        // A null env is also treated as PRD, because equals is called on the constants.
        if("PRD".equals(env)){
            env = "PROD";
        }else if("UAT".equals(env)){
            env = "UAT";
        }else if("FAT".equals(env)){
            env = "FAT";
        }else{
            env = "PROD";
        }
        // The request constructor reads app and device details at this point, on the calling
        // thread.
        AppUpgradeRequest appUpgradeRequest = new AppUpgradeRequest(env,channelId,channelVersion,userCheck);
        checkUpgrade(appUpgradeRequest,appUpgradeCallBack);
    }

    /**
     * Joins ABIs with ";", e.g. {"arm64-v8a", "armeabi-v7a"} gives "arm64-v8a;armeabi-v7a"; a null
     * or empty array gives "".
     */
    private static String getStringFromArray(String[] abis){
        StringBuilder sb = new StringBuilder();
        if(abis != null && abis.length>0){
            sb.append(abis[0]);
            for(int i = 1;i<abis.length;i++){
                sb.append(";"+abis[i]);
            }
        }
        return sb.toString();
    }

    @ProguardKeep
    public static class AppUpgradeRequest {
        /**
         * These defaults are overwritten by the constructors, which are the only way to build a
         * request.
         */
        public String appId = "99999999";	//要升级的目标 App 代码，参见 APP 配置平台中的 App 标识列
        public String version = "";	//要升级的目标版本号(versionCode)	99
        String platform =  "android";//客户端平台名称
        public String channelId = "";		//要升级的目标客户端渠道(channel)
        public long channelVersion = 0;
        public String lang = "";		//系统语言标识
        public String env = "";		//目标升级环境
        public String apiLevel = "";		//Android API 级别(int)	11
        public boolean userCheck = false;

        public String oSVersion;
        public String phoneModel;
        public String phonebrand;
        public Map<String,String> cpuInfo;
        public String cpuArch;
        public int grayVersionCode;

        public AppUpgradeRequest(String env, String channel, long channelVersion){
            // getStringValue turns null into "" for appId, channel and locale; version and env are
            // stored as given.
            this.appId = getStringValue(AppInfoConfig.getAppId());
            this.version = AppInfoConfig.getAppInnerVersionCode();
            this.platform = "android";
            this.channelId = getStringValue(channel);
            this.lang = getStringValue(FoundationLibConfig.getBaseInfoProvider().getLocale());
            this.env = env;
            this.apiLevel = String.valueOf(Build.VERSION.SDK_INT);
            this.channelVersion = channelVersion;
            // Carries the same SDK_INT value as apiLevel.
            this.oSVersion = String.valueOf(Build.VERSION.SDK_INT);
            this.phoneModel = DeviceUtil.getDeviceModel();
            this.phonebrand = Build.BRAND;
            this.cpuInfo = DeviceUtil.getCPUInfo();
            this.cpuArch = getStringFromArray(Build.SUPPORTED_ABIS);
        }

        public AppUpgradeRequest(String env, String channel, long channelVersion, boolean userCheck){
            // Chains to the three-argument constructor so all device fields are filled before
            // userCheck is set; that constructor alone leaves userCheck false.
            this(env,channel,channelVersion);
            this.userCheck = userCheck;
        }

        public String getPath(){
            return prdUrl;
        }
    }

    private static String getStringValue(String value){
        return value == null ? "" :value;
    }


    @ProguardKeep
    public static class AppUpgradeResponse {
        public ChannelPackage channelPackage;
    }


    public static void downloadAPK(String url,String md5,AppDownloadCallBack appDownloadCallBack){
        downloadAPK(url,md5,null,appDownloadCallBack);
    }

    /**
     * 下载 apk，本地文件名为 url 的 md5 加 ".xml"。
     * @param url
     * @param md5
     * @param dirPath 为空时使用外部存储目录
     * @param appDownloadCallBack
     */
    public static void downloadAPK(String url,String md5,String dirPath,final AppDownloadCallBack appDownloadCallBack){
        // Returns without any callback when url is empty or the callback is null.
        if(StringUtil.emptyOrNull(url) || appDownloadCallBack == null){
            return;
        }

        FileDownloaderManager fileDownloaderManager = FileDownloaderManager.getInstance();
        // The local name comes from the MD5 of the URL bytes, so the same URL always maps to the
        // same file name; the md5 argument is passed to the downloader separately.
        String urlMd5 = StringUtil.getMD5(url.getBytes());
        // A caller-supplied dirPath is used as is, with no separator added, while the default
        // directory gets a trailing separator.
        String path = StringUtil.emptyOrNull(dirPath) ? FileUtil.getExternalDirPath() + File.separator : dirPath;
        // Each listener event is forwarded one-to-one to the caller's callback.
        fileDownloaderManager.download(FoundationContextHolder.getContext(), urlMd5 + ".xml", path, url, md5, new DownloadProgressListener() {
            @Override
            public void onDownloadSize(int downloadSize, int totalSize) {
                appDownloadCallBack.onDownloadingSize(downloadSize, totalSize);
            }

            @Override
            public void onDownloadFinish(String path) {
                appDownloadCallBack.onDownloadFinish(path);
            }

            @Override
            public void onDownLoadFail() {
                appDownloadCallBack.onDownloadFail();
            }

            @Override
            public void onSetUbtData(String key, Map<String, String> map) {
                appDownloadCallBack.onLogUbt(key, map);
            }
        });
    }
    /**
     * Opens the system package installer for the file at path; an empty or null path does nothing.
     */
    public static void installApk(String path) {
        if(StringUtil.emptyOrNull(path)){
            return;
        }
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // FileUtil supplies the URI for the file, and the MIME type marks it as an APK so the
            // installer handles it.
            installIntent.setDataAndType(FileUtil.getFileUri(new File(path)), "application/vnd.android.package-archive");
            // NEW_TASK is required because the activity is started from a non-activity context.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the installer access to the URI so it can read the file.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            FoundationContextHolder.getContext().startActivity(installIntent);
        } catch (Exception e) {
            // Any failure to build or start the intent is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * True only for a non-empty version that exactly equals the stored string, so the stored
     * default "" can never match.
     */
    private static boolean isIngoredVersion(String version){
        if(!StringUtil.emptyOrNull(version)){
            String ignoreVersion = CTKVStorage.getInstance().getString(AppUpgradeSPName, IgnoreVersionKey,"");
            return ignoreVersion.equals(version);
        }
        return false;
    }

    public static void ignoreAPPVersion(String version){
        // An empty or null version leaves the stored ignored version unchanged.
        if(StringUtil.emptyOrNull(version)){
            return;
        }else{
            CTKVStorage.getInstance().setString(AppUpgradeSPName, IgnoreVersionKey,version);
        }
    }
}
