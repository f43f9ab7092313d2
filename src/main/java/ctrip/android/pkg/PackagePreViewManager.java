/*
 * Takes a scanned developer URL that asks to preview a published package, checks it, and starts an
 * asynchronous download of the package it names. previewPacakge checks the scheme prefix, a marker
 * in the URL, and the query keys _scanPlatform and url, then hands off to preView, which on an IO
 * thread adds version, platform and environment parameters and picks a handler by matching
 * _scanPlatform against PreViewEnum names. The three handlers each fetch package models from the
 * built URL, use only the first, clear local state for that product to differing degrees, write a
 * placeholder database record, toast on the UI thread and queue the download. Errors from the
 * fetch are toasted after that.
 */
package ctrip.android.pkg;

import android.net.Uri;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 包预览管理类
 */
public class PackagePreViewManager {

    /**
     * 执行预览
     */
    public static boolean previewPacakge(String scanUrl) {
        // Null or empty input is rejected before any parsing.
        if (StringUtil.isEmpty(scanUrl)) {
            return false;
        }

        // 检查是否符合预览功能格式
        if (!scanUrl.startsWith("trip-dev://wireless/newMCD")) {
            return false;
        }

        // The prefix and this marker must both appear, but the marker may sit anywhere in the
        // string, path or query alike.
        if (!scanUrl.contains("getMcdPublishPreviewData")) {
            return false;
        }

        // A URL with no query parameters yields no map entries and is rejected.
        Map<String, String> map = CtripURLUtil.getValueMap(Uri.parse(scanUrl));
        if (map == null || map.size() == 0) {
            return false;
        }

        // The keys must both exist here; empty values are only caught later in preView, after this
        // method has already returned true.
        if (!map.containsKey("_scanPlatform")) {
            return false;
        }

        if (!map.containsKey("url")) {
            return false;
        }

        // 执行预览
        preView(scanUrl, map);
        // True means the URL was accepted, not that a download began: empty values or an unknown
        // platform still end in nothing, and all the work runs asynchronously.
        return true;
    }

    private static void preView(String scanUrl, Map<String, String> map) {
        final String mPreViewType = map.get("_scanPlatform");
        if (StringUtil.isEmpty(mPreViewType)) {
            return;
        }

        final String realDownloadUrl = map.get("url");
        if (StringUtil.isEmpty(realDownloadUrl)) {
            return;
        }

        // Moves the request and file deletions off the caller's thread, so previewPacakge returns
        // at once.
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                String requestUrl = String.format("%s&versioncode=%s&platform=2&appEnv=%s",
                        realDownloadUrl,
                        AppInfoConfig.getAppInnerVersionCode(),
                        Env.getNetworkEnvType().getName());
                // Exact, case-sensitive match on enum names; any other value, MobileConfig
                // included, starts no request.
                if (mPreViewType.equals(PreViewEnum.ReactNative.name())) {
                    preViewCrn(requestUrl);
                } else if (mPreViewType.equals(PreViewEnum.AndroidHotfix.name())) {
                    preViewHotfix(requestUrl);
                } else if (mPreViewType.equals(PreViewEnum.MiniApp.name())) {
                    preViewMiniApp(requestUrl);
                }
            }
        });

    }

    /**
     * Fullest preview path: clears the cached response, deletes the installed and backup
     * directories, writes a placeholder record, blocks normal install for the product, then
     * downloads.
     */
    private static void preViewCrn(final String requestUrl) {
        PackageListRequest.getPreviewPackageModelByURL(requestUrl, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> models, Error error) {
                // Extra models beyond the first are ignored; a null or empty list skips straight
                // to the error toast.
                if (models != null && models.size() > 0) {
                    final PackageModel packageModel = models.get(0);

                    //移除缓存
                    PackageManager.removeCachedResponseForProduct(packageModel.productName);
                    //使已安装的离线包失效
                    String hybridModuleDirectoryPath = PackageUtil.getHybridModuleDirectoryPath(packageModel.productName);
                    // Deletion happens only when the directory exists, so a product never
                    // installed skips this step.
                    if (new File(hybridModuleDirectoryPath).exists()) {
                        FileUtil.deleteFolderAndFile(new File(hybridModuleDirectoryPath));
                    }

                    String backPath = PackageUtil.toBeRenamedBackPathForPackage(packageModel.productName);
                    if (new File(backPath).exists()) {
                        FileUtil.deleteFolderAndFile(new File(backPath));
                    }

                    // Record with empty pkgURL and pkgId for this product, stored before the
                    // download begins.
                    PackageModel model = new PackageModel();
                    model.pkgURL = "";
                    model.setPkgId("");
                    model.productName = packageModel.productName;
                    PackageDBUtil.saveDownloadedHybridPackageModel(model);

                    //忽略该产品的安装,准备进行预览
                    PackageInstallManager.addIgnoreInstallForProduct(model.productName);

                    //提示
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(String.format("预览下载成功: %s - %s", packageModel.productName, packageModel.getPkgId()));
                        }
                    });

                    ArrayList<PackageModel> list = new ArrayList<>();
                    list.add(packageModel);
                    // The download is queued after the toast is posted, so the success toast
                    // appears before the package has finished downloading.
                    PackageDownloader.getInstance().startDownloadHybridPackagesV2(list);
                }


                // Runs on every callback; with models found and no error only the success toast
                // shows, and with no models and no error the user sees nothing.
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

    /**
     * Lighter than the other two handlers: no cache removal, no directory deletion and no install
     * block, only the placeholder record, toast and download.
     */
    private static void preViewHotfix(final String requestUrl) {
        PackageListRequest.getPreviewPackageModelByURL(requestUrl, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> models, Error error) {
                if (models != null && models.size() > 0) {
                    final PackageModel packageModel = models.get(0);

                    PackageModel model = new PackageModel();
                    model.pkgURL = "";
                    model.setPkgId("");
                    model.productName = packageModel.productName;
                    PackageDBUtil.saveDownloadedHybridPackageModel(model);

                    // 提示
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(String.format("Hotfix预览下载成功: %s - %s", packageModel.productName, packageModel.getPkgId()));
                        }
                    });

                    ArrayList<PackageModel> list = new ArrayList<>();
                    list.add(packageModel);
                    PackageDownloader.getInstance().startDownloadHybridPackagesV2(list);
                }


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

    /**
     * Same steps as preViewCrn except that addIgnoreInstallForProduct is never called for the
     * product.
     */
    private static void preViewMiniApp(final String requestUrl) {
        PackageListRequest.getPreviewPackageModelByURL(requestUrl, new PackageRequestListener() {
            @Override
            public void onPackageRequestCallback(ArrayList<PackageModel> models, Error error) {
                if (models != null && models.size() > 0) {
                    final PackageModel packageModel = models.get(0);

                    //移除缓存
                    PackageManager.removeCachedResponseForProduct(packageModel.productName);
                    //使已安装的离线包失效
                    String hybridModuleDirectoryPath = PackageUtil.getHybridModuleDirectoryPath(packageModel.productName);
                    if (new File(hybridModuleDirectoryPath).exists()) {
                        FileUtil.deleteFolderAndFile(new File(hybridModuleDirectoryPath));
                    }

                    String backPath = PackageUtil.toBeRenamedBackPathForPackage(packageModel.productName);
                    if (new File(backPath).exists()) {
                        FileUtil.deleteFolderAndFile(new File(backPath));
                    }

                    PackageModel model = new PackageModel();
                    model.pkgURL = "";
                    model.setPkgId("");
                    model.productName = packageModel.productName;
                    PackageDBUtil.saveDownloadedHybridPackageModel(model);

                    //提示
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(String.format("MiniApp预览下载成功: %s - %s", packageModel.productName, packageModel.getPkgId()));
                        }
                    });

                    ArrayList<PackageModel> list = new ArrayList<>();
                    list.add(packageModel);
                    PackageDownloader.getInstance().startDownloadHybridPackagesV2(list);
                }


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

    /**
     * Constant names are compared with the _scanPlatform query value; only ReactNative,
     * AndroidHotfix and MiniApp have a handler in preView.
     */
    enum PreViewEnum {
        ReactNative,
        AndroidHotfix,
        MobileConfig,
        MiniApp,
    }
}
