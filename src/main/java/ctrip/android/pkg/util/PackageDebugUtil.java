/*
 * Looks up the packages published for a build id over HTTP and downloads and installs a chosen one
 * as a full hybrid package. fetchPkgInfoDatasByBuildId parses the JSON reply into PackageDevModel
 * entries and keeps those for Android or All. downloadPackageAndInstall writes the response body
 * with saveResponseBytes, then installs it through installFullPackageWithPath, which unzips to a
 * temp directory and renames the product folder into the module path. Both flows post their
 * callbacks through the main handler, so callers receive results on the main thread.
 */
package ctrip.android.pkg.util;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.pkg.PackageError;
import ctrip.android.pkg.PackageModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageDebugUtil {

    private static final String URL_PKGINFO = "http://mcd.release.example/publish/releaseInfo/queryByBuildId/";
    private static final String tag = "PackageDownload_PackageDebugUtil";
    private static String customerVersion = "";

    /**
     * One package entry built by formatPackageModel from a server list item; currentBuildId starts
     * as the literal text null, the same text getCurrentBuildId returns when no build id can be
     * read.
     */
    public static class PackageDevModel{
        public String buildId = "";
        public String packageName = "";
        public String currentBuildId = "null";
        public String packageCode = ""; //module
        public String pkgUrl = "";
        public String pkgId = "";
        public String packageType = "ReactNative";
        public String platformName = "";
    }

    /**
     * After a successful HTTP response onCompleteInstall is posted with PackageError.None or the
     * failing install step; after an HTTP failure onDownloadFailure is posted. Both run on the
     * main thread.
     */
    public interface DownloadAndInstallPkgCallBack{
        void onDownloadFailure(String err);
        /**
         * The second argument receives text holding both module and build id, not a bare build id.
         */
        void onCompleteInstall(PackageError err,String buildID);
    }

    /**
     * Receives either a non-empty list with an empty error, or null with an error text, always on
     * the main thread.
     */
    public interface FetchPackageDataCallBack{
        void onFetchPkgInfoDatas(ArrayList<PackageDevModel> models, String error);
    }

    /**
     * Maps Env to a numeric code (production 2, UAT 3, anything else 1) and reads the app version,
     * then delegates to the four-argument overload.
     */
    public static void fetchPkgInfoDatasByBuildId(String buildId, final FetchPackageDataCallBack callBack){
        String version = AppInfoConfig.getAppVersionName();
        int env = Env.isProEnv()? 2 : Env.isUAT() ? 3: 1;
        fetchPkgInfoDatasByBuildId(env, version,buildId, callBack);
    }

    public static void fetchPkgInfoDatasByBuildId(int env,String version, String buildId, final FetchPackageDataCallBack callBack){
        // The URL is formed from the build id and a fixed FAT suffix only.
        String url = URL_PKGINFO+buildId+"/FAT";
        // Asynchronous GET with a 15000 ms timeout; every outcome below is reported by posting to
        // the main handler.
        CtripHTTPClientV2.getInstance().asyncGet(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                String respons = ctripHttpResponse.getResponseString();
                LogUtil.d(tag, "fetch by buildid info:" + respons);
                try {
                    JSONObject respObj = new JSONObject(respons);
                    // A missing resultCode reads as 0, so only an explicit 200 reaches the parsing
                    // branch; any other code reports the fixed no-data message.
                    int resultCode = respObj.optInt("resultCode", 0);
                    if(resultCode == 200) {
                        JSONObject data = respObj.optJSONObject("data");
                        // A missing list leaves pkgInfos empty, which is then reported as no data.
                        JSONArray jPkgs = data.optJSONArray("hybridBuildPackageEnvDataList");
                        JSONObject hybridPkg = data.optJSONObject("hybridBuildPackage");
                        if (callBack != null) {
                            final ArrayList<PackageDevModel> pkgInfos = new ArrayList<>();
                            for (int i = 0; jPkgs != null && i < jPkgs.length(); i++) {
                                // Every entry takes its module name from the channelCode of
                                // hybridBuildPackage, not from the entry itself.
                                PackageDevModel model = formatPackageModel(jPkgs.optJSONObject(i), hybridPkg.optString("channelCode"));
                                // Entries for other platforms are dropped, e.g. an iOS entry is
                                // skipped while Android and All are kept.
                                if("Android".equals(model.platformName)||"All".equals(model.platformName)){
                                    pkgInfos.add(model);
                                }
                            }
                        ThreadUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    // An empty result is turned into null plus the fixed message,
                                    // so the callback never sees an empty list.
                                    if(pkgInfos!=null&&pkgInfos.size()>0) {
                                        callBack.onFetchPkgInfoDatas(pkgInfos, "");
                                    }else{
                                        callBack.onFetchPkgInfoDatas(null, "无增量信息");
                                    }
                                }
                            }
                        });
                        }
                    }else{
                        ThreadUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) {
                                    callBack.onFetchPkgInfoDatas(null, "无增量信息");
                                }
                            }
                        });

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Copied into a final local so the posted Runnable can read it.
                    final String err = e.getMessage();
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onFetchPkgInfoDatas(null, err);
                            }
                        }
                    });
                }
            }
            @Override
            public void onFailure(final CtripHttpFailure ctripHttpFailure) {
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            // Falls back to an empty error text when the failure or its exception
                            // is null.
                            callBack.onFetchPkgInfoDatas(null, (ctripHttpFailure==null || ctripHttpFailure.getException()==null?"": ctripHttpFailure.getException().getMessage()));
                        }
                    }
                });
            }
        }, 15000);
    }

    /**
     * Downloads model.pkgUrl with a 20000 ms timeout and installs it as a full package for
     * model.packageCode; on a response it saves, installs and cleans up before posting the result.
     */
    public static void downloadPackageAndInstall(final PackageDevModel model, final DownloadAndInstallPkgCallBack callBack) {
        CtripHTTPClientV2.getInstance().asyncGetWithTimeoutDownload(model.pkgUrl, null, new CtripHTTPCallbackV2() {
            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) throws IOException {
                // The package code is used as both product code and product name, and the product
                // name decides the save, temp and module paths.
                PackageModel pkgModel = new PackageModel();
                pkgModel.pkgURL = model.pkgUrl;
                pkgModel.productCode = model.packageCode;
                pkgModel.productName = model.packageCode;
                pkgModel.packageID = model.pkgId;
                pkgModel.packageType = model.packageType;
                pkgModel.setBuildId(model.buildId);

                String savePath = PackageUtil.toBeSavedDownloadPathForPackageV2(pkgModel);
                // Old full packages of this product are removed before the new body is written.
                PackageUtil.cleanOldVersionFullPackage(pkgModel.productName);
                saveResponseBytes(ctripHttpResponse.getResponse(), savePath);
                // Marks the file as downloaded so installFullPackageWithPath deletes it if
                // installation fails.
                pkgModel.isDownloadedFromServer = true;

                final PackageError result = PackageDebugUtil.installFullPackageWithPath(savePath, pkgModel, false);
                // For example, module abc and build 123 give Model:abc; BuildID:123, which is what
                // onCompleteInstall receives.
                final String info = String.format("Model:%s; BuildID:%s",model.packageCode,model.buildId);
                LogUtil.d(tag, "downloadPackageAndInstall "+info);
                // Cleanup runs again after installing, before the result is posted.
                PackageUtil.cleanOldVersionFullPackage(pkgModel.productName);
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(callBack!=null){
                            callBack.onCompleteInstall(result,info);
                        }
                    }
                });
            }

            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                // Combines the package URL with the exception message, or with nothing when no
                // exception is attached.
                final String errMsg = "Download error. "+ model.pkgUrl + "; " +
                        (ctripHttpFailure.getException()!=null?ctripHttpFailure.getException().getMessage():"");
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(callBack!=null){
                            callBack.onDownloadFailure(errMsg);
                        }
                    }
                });
                LogUtil.d(tag, errMsg);
            }
        }, 20000, null, "", true, false,true);
    }

    /**
     * Streams the OkHttp response body into filePath through an Okio buffered sink and returns
     * true once the sink is closed; returns false for a null response, an empty path or any
     * exception. A null body still returns true and leaves an empty target file.
     */
    public static boolean saveResponseBytes(Response response, String filePath) {
        if (response == null || StringUtil.emptyOrNull(filePath)) return false;

        boolean saveResult = false;
        try {
            File targetFile = new File(filePath);

            String targetFileParenPath = targetFile.getParent();
            // mkdir creates only the immediate parent, so if higher ancestors are missing, opening
            // the sink throws and false is returned.
            if (!StringUtil.emptyOrNull(targetFileParenPath)) {
                File targetFileParent = new File(targetFileParenPath);
                //如果为空再创建，不为空就不处理
                if (!targetFileParent.exists()) {
                    targetFileParent.mkdir();
                }
                //如果父路径是个文件也需要重新创建
                if (!targetFileParent.isDirectory()) {
                    targetFileParent.delete();
                    targetFileParent.mkdir();
                }
            }

            BufferedSink bufferedSink = Okio.buffer(Okio.sink(targetFile));
            try {
                if (response.body() != null) {
                    bufferedSink.writeAll(response.body().source());
                }
            } finally {
                // Closing in finally flushes the buffer and releases the file even when writeAll
                // throws.
                bufferedSink.close();
            }
            saveResult = true;
        } catch (Exception e) {
            e.printStackTrace();
            HashMap< String, Object> paramMap = new HashMap<>();
            paramMap.put("file", filePath);
            paramMap.put("error", e.getLocalizedMessage());
        }
        return saveResult;
    }

    /**
     * Installs a package and returns PackageError.None or the step that failed. The assets branch
     * extracts the bundled archive straight into the module work directory; the download branch
     * unzips into a temp directory, then moves the product folder into place by rename. A null
     * model returns Unknown before touching any files.
     */
    public static PackageError installFullPackageWithPath(String downloadedPackagePath, PackageModel pkgModel, boolean isAssets) {
        if (pkgModel == null) return PackageError.Unknown;

        PackageError result = PackageError.None;
        String unzipTmpDirPath = PackageUtil.toBeSavedFullTmpPathForPackage(pkgModel.productName);
        File unzipTmpDir = new File(unzipTmpDirPath);
        // A leftover temp directory from an earlier run is cleared so the unzip starts empty.
        if(unzipTmpDir.exists()) {
            FileUtil.delFile(unzipTmpDirPath);
        }
        if(isAssets) {
            String assetFilePath = PackageUtil.packagePathInApkAssetsDir(pkgModel);
            String targetPath = PackageUtil.getWebappWorkDirByModule(pkgModel.productName).getAbsolutePath();
            if(!Un7zUtil.extractAssets(FoundationContextHolder.context, assetFilePath, targetPath)) {
                result = PackageError.Hybrid_Unzip_Asset_File;
            } else {
                // Package info is written inside the product folder under the work directory.
                PackageUtil.writePackageInfo(pkgModel, targetPath + File.separator + pkgModel.productName);
            }
        }else{
            if (PackageDiffUtil.unzipFile(downloadedPackagePath, unzipTmpDirPath, pkgModel.productName,true)) {
                String bakModelPath = PackageUtil.getHybridModuleDirectoryPath(pkgModel.productName);
                File bakFile = new File(bakModelPath);
                // If the module directory already exists, the target switches to the rename-back
                // path after deleting any stale copy there, so the live module is not overwritten;
                // otherwise the new folder becomes the module directory directly.
                if (bakFile.exists()) {
                    bakModelPath = PackageUtil.toBeRenamedBackPathForPackage(pkgModel.productName);
                    bakFile = new File(bakModelPath);
                    if (bakFile.exists()) {
                        FileUtil.deleteFolderAndFile(bakFile);
                    }
                }
                // The archive must contain a top-level folder named after the product; that folder
                // is the one moved into place.
                String sourceFileStr = unzipTmpDirPath + File.separator + pkgModel.productName;
                File sourceFile = new File(sourceFileStr);
                File destFile = new File(bakModelPath);
                // renameTo reports failure by returning false rather than throwing, which maps to
                // the rename error.
                if (sourceFile.renameTo(destFile)) {
                    PackageUtil.writePackageInfo(pkgModel, bakModelPath);
                    // The temp directory is removed only after a successful rename; after a
                    // failure it stays until the next install clears it at the start.
                    FileUtil.deleteFolderAndFile(new File(unzipTmpDirPath));
                } else {
                    result = PackageError.PackageError_Hybrid_Rename_Full_Bak_Dir;
                }
            } else {
                result = PackageError.PackageError_Hybrid_Unzip_Full_Pkg;
            }
        }

        // 安装失败时删除已下载的ZIP包文件
        if (result != PackageError.None && pkgModel.isDownloadedFromServer) {
            // Asset installs and locally supplied files keep their file, since
            // isDownloadedFromServer is false for them.
            FileUtil.delFile(downloadedPackagePath);
        }
        return result;
    }

    /**
     * Returns the in-use package's build id for the module; if the lookup throws, including when
     * it returns null, the literal text null is returned.
     */
    public static String getCurrentBuildId(String module) {
        try {
            return PackageUtil.getInUsePackageIfo(module).getBuildId();
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Builds a model from one list item, or returns null for a null item; module fills both name
     * and code. A non-empty zstdPkgURL replaces pkgURL, e.g. with both set, the zstd URL is the
     * one downloaded.
     */
    private static PackageDevModel formatPackageModel(JSONObject json, String module){
        PackageDevModel model = null;
        if(json!=null){
            model = new PackageDevModel();
            String downloadURL = json.optString("zstdPkgURL", "");
            model.buildId = json.optString("buildId", "");
            model.packageName = module;
            model.packageCode = module;
            model.pkgUrl = json.optString("pkgURL", "");
            model.platformName = json.optString("platformName", "");

            if(StringUtil.isNotEmpty(downloadURL)) {
                model.pkgUrl = downloadURL;
            }
            model.pkgId = json.optString("mobileDbId", "");
        }
        return model;
    }

    public static void setCustomerVersion(String customerVersion) {
        PackageDebugUtil.customerVersion = customerVersion;
    }
}
