/*
 * Handles scanned developer preview QR links: it checks the link, reads its query parameters and,
 * on an IO thread, dispatches on the `_scanPlatform` value to a React Native, Android hotfix, mini
 * app / custom publish or mobile config handler. Package handlers request a package list from the
 * preview URL, clear the product's local copy, report through PreviewConfigCallback and pass one
 * model to PackageDownloader. Delete mode skips any download and only clears local state. Outcomes
 * reach the caller through the callback, which may run on the UI, IO or HTTP thread; the hotfix
 * path reports by toast instead.
 */
package ctrip.android.devtools.url;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.pkg.Error;
import ctrip.android.pkg.PackageDBUtil;
import ctrip.android.pkg.PackageDownloader;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageListRequest;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.PackageRequestListener;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc 预览管理类
 */
public class PackagePreViewManager {

    /**
     * Each constant's name() is compared with the `_scanPlatform` query value and passed to
     * callbacks as previewType, so renaming a constant changes which QR codes are recognized.
     */
    enum PreViewEnum {
        ReactNative,
        AndroidHotfix,
        MobileConfig,
        MiniApp,
        CustomPublish;
    }

    /**
     * isDelete is true only for delete-mode results; moduleName is null on the early validation
     * failures in preView.
     */
    public interface PreviewConfigCallback {
        void onSuccess(String url, String previewType, String moduleName, boolean isDelete, String desc);

        void onFailed(String url, String previewType, String moduleName, String errDesc);
    }

    /**
     * Used only as the log tag for the raw mobile config response.
     */
    private static String TAG = "PackagePreViewManager";

    //处理上线预览二维码
    public static boolean previewPacakge(String url) {
        // A true return means the link was accepted and handed to preView, not that the preview
        // succeeded; later failures arrive only as toasts.
        if (StringUtil.isEmpty(url)) return false;

        // Both the scheme prefix and the getMcdPublishPreviewData marker must match; anything else
        // is left for other handlers by returning false.
        if (!url.startsWith("trip-dev://wireless/newMCD")) {
            return false;
        }
        if (!url.contains("getMcdPublishPreviewData")) {
            return false;
        }

        // Only the presence of `_scanPlatform` and `url` is checked here; empty values pass and
        // are reported by preView through the callback.
        Map<String, String> valueMap = CtripURLUtil.getValueMap(Uri.parse(url));
        if (valueMap != null && valueMap.size() != 0) {
            if (!(valueMap.containsKey("_scanPlatform"))) {
                return false;
            }

            if (!(valueMap.containsKey("url"))) {
                return false;
            }

            preView(url, valueMap);
            return true;
        } else {
            return false;
        }
    }


    private static void preView(final String url, final Map<String, String> info) {
        // Default callback used by the QR entry point, turning results into toasts.
        preView(url, info, new PreviewConfigCallback() {
            @Override
            public void onSuccess(String url, String previewType, String moduleName, boolean isDelete, String desc) {
                // Success may arrive on the UI thread or a background thread, so the toast is
                // shown directly only when already on the main thread.
                if (ThreadUtils.isMainThread()) {
                    CommonUtil.showToast(desc);
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(desc);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String url, String previewType, String moduleName, String errDesc) {
                // Failures are always posted to the UI thread, even when called on it, with an
                // extra argument of 200 passed to runOnUiThread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast(errDesc);
                    }
                }, 200);
            }
        });
    }


    public static void preView(final String url, final Map<String, String> info, final PreviewConfigCallback callback) {
        // lock defaults to false, so React Native package ids are used as returned by the server.
        preView(url, info, false, callback);
    }


    public static void preView(final String url, final Map<String, String> info, boolean lock, final PreviewConfigCallback callback) {
        // Both checks run synchronously on the caller's thread, so these two failures reach the
        // callback before preView returns.
        final String mPreViewType = info.get("_scanPlatform");
        if (StringUtil.isEmpty(mPreViewType)) {
            if (callback != null) {
                callback.onFailed(url, mPreViewType, null, "no previewType");
            }

            return;
        }

        final String realDownloadUrl = info.get("url");
        if (StringUtil.isEmpty(realDownloadUrl)) {
            if (callback != null) {
                callback.onFailed(url, mPreViewType, null, "no url");
            }
            return;
        }

        // Everything after validation runs on an IO thread.
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                //增加公共参数
                final String previewUrl = String.format("%s&versioncode=%s&platform=2&appEnv=%s", realDownloadUrl, AppInfoConfig.getAppInnerVersionCode(),
                        Env.getNetworkEnvType().getName());

                // moduleName and mode are optional; a missing mode means update rather than
                // delete.
                final String moduleName = info.get("_moduleName");
                String mode = info.get("mode");

                // An unmatched `_scanPlatform` value falls through every branch and produces no
                // callback at all.
                if (mPreViewType.equals(PreViewEnum.ReactNative.name())) {
                    //limit lasted rn version
                    String rnVersion = info.get("rnVersion");
                    // Only the exact value "0.77.1" passes; any other version, including a missing
                    // one, fails with a message that shows the scanned value.
                    if (!"0.77.1".equals(rnVersion)) {
                        if (callback != null) {
                            String errMsg = String.format("预览失败：预览二维码的RN版本为%s，应该扫0.77.1的RN增量(增量发布的App版本>=8.84.0)", rnVersion);
                            callback.onFailed(url, mPreViewType, null, errMsg);
                        }
                        return;
                    } else {
                        // Delete mode clears the module named by `_moduleName` from the QR code,
                        // not the product name a server would return, and reports isDelete true.
                        if (isDeleteModel(mode)) {
                            deleteNameModule(moduleName);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(url, mPreViewType, moduleName, true, String.format("预览删除成功: %s", moduleName));
                                    }
                                }
                            });
                        } else {
                            preViewCrn(previewUrl, moduleName, lock, callback);
                        }

                    }

                } else if (mPreViewType.equals(PreViewEnum.AndroidHotfix.name())) {
                    // Hotfix ignores delete mode without any feedback, and its update path reports
                    // through toasts, never through the callback.
                    if (!isDeleteModel(mode)) {
                        preViewHotfix(previewUrl);
                    }
                } else if (mPreViewType.equals(PreViewEnum.MiniApp.name()) || mPreViewType.equals(PreViewEnum.CustomPublish.name())) {
                    //update and delete
                    if (isDeleteModel(mode)) {
                        // MiniApp and CustomPublish share this path, and the success message from
                        // preViewMiniApp labels both as MiniApp.
                        deleteNameModule(moduleName);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(url, mPreViewType, moduleName, true, String.format("预览删除成功: %s", moduleName));
                                }
                            }
                        });

                    } else {
                        preViewMiniApp(previewUrl, moduleName, callback);
                    }

                } else if (mPreViewType.equals(PreViewEnum.MobileConfig.name())) {
                    if (isDeleteModel(mode)) {
                        // Deleting a mobile config stores an empty string for the category; this
                        // success callback runs on the IO thread, not the UI thread.
                        CtripMobileConfigManager.addQRCodeScanMobileConfigModel(moduleName, "");
                        if (callback != null) {
                            callback.onSuccess(url, mPreViewType, moduleName, true, "已删除预览配置" + moduleName);
                        }
                    } else {
                        // Passes realDownloadUrl without the appended version and environment
                        // parameters.
                        newMCDMobileConfigHandle(realDownloadUrl, moduleName, callback);
                    }
                }
            }
        });

    }


    private static boolean isDeleteModel(String mode) {
        // Matching ignores case, so "DELETE" also selects delete mode; a null mode yields false.
        return "delete".equalsIgnoreCase(mode);
    }

    /**
     * MCD二维码扫码后发请求，获取配置后更新本地缓存
     */
    private static void newMCDMobileConfigHandle(final String url, final String category, final PreviewConfigCallback callback) {
        // preView never passes an empty url, so this guard only covers other callers.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(url, PreViewEnum.MobileConfig.name(), category, "MCD MobileConfig failed, url is null");
            }

            return;
        }

        // Callbacks of the async GET run on the HTTP client's thread, so the preview callback is
        // not switched to the UI thread here.
        CtripHTTPClientV2.getInstance().asyncGet(url, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure ctripHttpFailure) {
                if (callback != null) {
                    // The error text falls back to an empty string when either the failure or its
                    // exception is null.
                    callback.onFailed(url, PreViewEnum.MobileConfig.name(), category, "MCD MobileConfig request failed:" + (ctripHttpFailure == null ? "" : ctripHttpFailure.getException() == null ? "" : ctripHttpFailure.getException().getMessage()));
                }

            }

            @Override
            public void onResponse(CtripHttpResponse ctripHttpResponse) {
                try {
                    ResponseBody body = ctripHttpResponse.getResponse().body();
                    // The body is decoded as UTF-8 before JSON parsing.
                    String result = new String(body.bytes(), "utf-8");
                    boolean mobileConfigSucess = false;
                    JSONObject jsonObject = new JSONObject(result);
                    // The payload nests result, then data, then abContentDetails; each level is
                    // read as a string and parsed again, and any missing level leaves
                    // mobileConfigSucess false.
                    if (jsonObject.has("result")) {
                        String jsonResult = jsonObject.getString("result");
                        JSONObject resultObj = new JSONObject(jsonResult);
                        if (resultObj.has("data")) {
                            String dataJson = resultObj.getString("data");
                            JSONObject dataJsonObj = new JSONObject(dataJson);
                            if (dataJsonObj.has("abContentDetails")) {
                                String abContentDetails = dataJsonObj.getString("abContentDetails");
                                JSONArray abContentDetailsArr = new JSONArray(abContentDetails);
                                // Only the first entry of abContentDetails is applied; further
                                // entries are ignored.
                                if (abContentDetailsArr.length() > 0 && abContentDetailsArr.get(0) != null) {
                                    CtripMobileConfigManager.CtripMobileConfigModel configModel = JSON.parseObject(abContentDetailsArr.get(0).toString(), CtripMobileConfigManager.CtripMobileConfigModel.class);
                                    // When the payload has no category, the one from the QR code
                                    // fills it, so the stored model always carries a category.
                                    if (StringUtil.isEmpty(configModel.configCategory)) {
                                        configModel.configCategory = category;
                                    }
                                    // The model is stored as JSON text under the QR category;
                                    // delete mode later replaces that entry with an empty string.
                                    CtripMobileConfigManager.addQRCodeScanMobileConfigModel(category, JSON.toJSONString(configModel));
                                    mobileConfigSucess = true;
                                    if (callback != null) {
                                        callback.onSuccess(url, PreViewEnum.MobileConfig.name(), category, false, "配置" + category + "已生效，请进入业务进行测试");
                                    }
                                }
                            }
                        }
                    }

                    // Covers every structurally missing level; malformed JSON instead throws into
                    // the catch below, whose message also carries the exception text.
                    if (!mobileConfigSucess) {
                        if (callback != null) {
                            callback.onFailed(url, PreViewEnum.MobileConfig.name(), category, "配置" + category + "数据异常，请联系相关团队");
                        }
                    }
                    // The raw response is logged after the callback, whatever the outcome.
                    LogUtil.e(TAG, "newMCDMobileConfigHandle result is:" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(url, PreViewEnum.MobileConfig.name(), category, "配置" + category + "数据异常，请联系相关团队" + e.getMessage());
                    }
                }
            }
        });
    }

    private static void preViewCrn(final String originUrl, final String moduleName, final boolean lock, final PreviewConfigCallback callback) {
        // When this switch returns true, incremental downloads are treated as closed and the
        // preview fails without any request.
        if (PackageManager.getDownloadPackageSwitch()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(originUrl, PreViewEnum.ReactNative.name(), moduleName, "当前包已关闭增量下载，请切换其他包");
                    }
                }
            });

            return;
        }

        // Asks the server for the package models described by the preview URL, including the
        // common parameters added in preView.
        PackageListRequest.getPreviewPackageModelByURL(originUrl,
                new PackageRequestListener() {
                    @Override
                    public void onPackageRequestCallback(ArrayList<PackageModel> responsePackageModelArray, Error error) {

                        // Only the first returned model is previewed.
                        if (responsePackageModelArray != null && responsePackageModelArray.size() > 0) {
                            PackageModel packageModel = responsePackageModelArray.get(0);
                            if (lock) {
                                // With lock, both ids get a leading "9", e.g. pkgId "1234" becomes
                                // "91234", before the model is saved or downloaded.
                                packageModel.setPkgId("9" + packageModel.getPkgId());
                                packageModel.setBuildId("9" + packageModel.getBuildId());
                            }

                            final String productName = packageModel.productName;
                            // Clears the local copy under the server's productName, which may
                            // differ from the moduleName in the QR code.
                            deleteNameModule(productName);

                            // Registered before the download starts, so the product is marked for
                            // ignored installation by the time the package arrives.
                            PackageInstallManager.addIgnoreInstallForProduct(productName);

                            final PackageModel finalPackageModel = packageModel;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        // Success is reported once the package info is known,
                                        // before the download even begins, so it does not mean the
                                        // download finished.
                                        callback.onSuccess(originUrl, PreViewEnum.ReactNative.name(), moduleName, false, String.format("预览下载成功: %s - %s", finalPackageModel.productName, finalPackageModel.getPkgId()));
                                    }
                                }
                            });

                            ArrayList<PackageModel> packageModelList = new ArrayList<>();
                            packageModelList.add(packageModel);
                            PackageDownloader.getInstance().startDownloadHybridPackagesV2(packageModelList);
                        }

                        // The error is reported separately: a non-empty list plus an error fires
                        // both onSuccess and onFailed, while an empty list with no error fires
                        // neither.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null && callback != null) {
                                    callback.onFailed(originUrl, PreViewEnum.ReactNative.name(), moduleName, error.desc);
                                }
                            }
                        });
                    }
                });
    }

    //0.清空缓存数据
    //1.删除包目录
    //2.删除待改回名的包文件
    //3.重置packagemodel记录
    public static void deleteNameModule(String productName) {
        PackageManager.removeCachedResponseForProduct(productName);

        // The directory and the pending rename file are each deleted only if present, so clearing
        // a product that was never installed is harmless.
        String bundlePath = PackageUtil.getHybridModuleDirectoryPath(productName);
        File bundlePathFile = new File(bundlePath);
        if (bundlePathFile.exists()) {
            FileUtil.deleteFolderAndFile(new File(bundlePath));
        }
        String toBeRenamedBackFilePath = PackageUtil.toBeRenamedBackPathForPackage(productName);
        File toBeRenamedBackFilePathFile = new File(toBeRenamedBackFilePath);

        if (toBeRenamedBackFilePathFile.exists()) {
            FileUtil.deleteFolderAndFile(new File(toBeRenamedBackFilePath));
        }

        // The record saved for the product has an empty URL and an empty package id, keeping only
        // the product name.
        PackageModel packageModel = new PackageModel();
        packageModel.pkgURL = "";
        packageModel.setPkgId("");
        packageModel.productName = productName;
        PackageDBUtil.saveDownloadedHybridPackageModel(packageModel);
    }

    private static void preViewHotfix(final String url) {
        PackageListRequest.getPreviewPackageModelByURL(url,
                new PackageRequestListener() {
                    @Override
                    public void onPackageRequestCallback(ArrayList<PackageModel> responsePackageModelArray, Error error) {

                        PackageModel packageModel = null;
                        // The hotfix is chosen by matching the running app's build id rather than
                        // by list position.
                        if (responsePackageModelArray != null) {
                            for (PackageModel model : responsePackageModelArray) {
                                if (Package.getPackageBuildID().equals(model.getBuildId())) {
                                    packageModel = model;
                                    break;
                                }
                            }
                        }

                        // With no match, including a null or empty list, only a mismatch toast
                        // appears and the callback's error is never shown.
                        if (packageModel == null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(String.format("Hotfix预览下载失败，buildID不匹配: %s", Package.getPackageBuildID()));
                                }
                            });

                            return;
                        }

                        // Only the stored record is cleared here; unlike deleteNameModule, no
                        // files are deleted before the new download.
                        final PackageModel clearPackageModel = new PackageModel();
                        clearPackageModel.pkgURL = "";
                        clearPackageModel.setPkgId("");
                        clearPackageModel.productName = packageModel.productName;
                        PackageDBUtil.saveDownloadedHybridPackageModel(clearPackageModel);

                        final PackageModel finalPackageModel = packageModel;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(String.format("Hotfix预览下载成功: %s - %s", finalPackageModel.productName, finalPackageModel.getPkgId()));
                            }
                        });


                        ArrayList<PackageModel> packageModelList = new ArrayList<PackageModel>();
                        packageModelList.add(packageModel);
                        PackageDownloader.getInstance().startDownloadHybridPackagesV2(packageModelList);

                        // The request error is toasted even when a matching model was found and
                        // queued.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null) {
                                    CommonUtil.showToast(error.desc);
                                }
                            }
                        });
                    }
                });
    }

    private static void preViewMiniApp(final String originUrl, final String moduleName, final PreviewConfigCallback callback) {
        // Works like preViewCrn but without the download switch check, the lock prefix or the
        // ignore-install registration.
        PackageListRequest.getPreviewPackageModelByURL(originUrl,
                new PackageRequestListener() {
                    @Override
                    public void onPackageRequestCallback(ArrayList<PackageModel> responsePackageModelArray, Error error) {

                        // The first returned model is used and its existing product is cleared
                        // before the download is queued.
                        if (responsePackageModelArray != null && responsePackageModelArray.size() > 0) {
                            PackageModel packageModel = responsePackageModelArray.get(0);
                            deleteNameModule(packageModel.productName);
                            final PackageModel finalPackageModel = packageModel;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(originUrl, PreViewEnum.MiniApp.name(), moduleName, false, String.format("MiniApp预览下载成功: %s - %s", finalPackageModel.productName, finalPackageModel.getPkgId()));
                                    }
                                }
                            });
                            ArrayList<PackageModel> packageModelList = new ArrayList<>();
                            packageModelList.add(packageModel);
                            PackageDownloader.getInstance().startDownloadHybridPackagesV2(packageModelList);
                        }

                        // Same rule as the React Native path: an error is reported even after a
                        // success, and an empty list without an error gives no callback.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error != null && callback != null) {
                                    callback.onFailed(originUrl, PreViewEnum.MiniApp.name(), moduleName, error.desc);
                                }
                            }
                        });
                    }
                });
    }
}
