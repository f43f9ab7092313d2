/*
 * Asks the package service which hybrid and ReactNative packages have newer versions, then
 * prepares the returned PackageModel list and hands it to a PackageRequestListener.
 * HybridPackageSOARequest builds the request body. For a full check it uses
 * allRequestedProductListV2; for one product it builds a single item. In both cases
 * makeRequestItem or oneRequestedProductInfoCombineWork turns stored ids into base and newest
 * integers. internalSendNewestRequestWithPackages sends that body, may switch ReactNative
 * downloads to Hermes bytecode diffs after enableUseHermesMerge checks local files, logs the
 * result and stamps priority and requestPkgID on each model. getPreviewPackageModelByURL does a
 * plain GET for preview packages. g_notInAppProductList is static state that every full-list build
 * clears and refills.
 */
package ctrip.android.pkg;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.pkg.util.HDiffUtils;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageStorageUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.pkg.util.PackageV3Config;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Has only static members and nested types, so it is used without creating an instance.
 */
public class PackageListRequest {

    /**
     * Response shape of the package list service; CTHTTPClient fills it from the reply.
     * hybridPackageList holds the packages to download, and rnBuCommonDeps is passed to
     * PackageUtil.updateBuDeps only on full-list requests.
     */
    @ProguardKeep
    public static class H5PackageServiceResponse {
        public ArrayList<PackageModel> hybridPackageList;
        public String rnBuCommonDeps;
    }

    /**
     * Message used with code -104 whenever a reply holds no packages, in both the preview and the
     * newest-package paths.
     */
    public static final String ERROR_NO_NEW_HYBRID_PACKAGE = "NO_NEW_HYBRID_PACKAGE";
    private static final String kRequestPackageListKey = "requestHybirdPKGList";
    /**
     * Keys of each request item map. productCode maps to a String, the two package ids to Integer
     * values, and fileType and diffType to Strings added later by the HybridPackageSOARequest
     * constructor.
     */
    private static final String kRequestProductName = "productCode";
    private static final String kRequestBasePackageID = "hybridPackageInfoID";
    private static final String kRequestNewestPackageID = "newestHybridPackageInfoID";
    private static final String kRequestFileType = "fileType";
    private static final String kRequestDiffType = "diffType";

    private static final String WEBAPP_ORIGINAL_ENV = "envd";
    /**
     * Label used only in log lines: one fixed text for production, or a test text that includes
     * the current network environment name.
     */
    private static String getEnv(){ return Env.isProductEnv() ? "生产包" : "测试包-" + Env.getNetworkEnvType().getName() + "环境"; }

    /**
     * Records a metric whose value is the number of returned packages, with each entry formatted
     * as "[code-id]=>url"; an empty or null list is flagged as "isEmpty" instead. In
     * non-production builds, or when xlog is enabled, it also writes a list sorted by product
     * code; an empty list there calls showPackageDownloadEnvErrorIfNeed. Example: two packages
     * give metric value 2 and two numbered lines.
     */
    private static void logPackageListSuccess(ArrayList<PackageModel> packageList, String productCode, String rnTotalDepsVersion) {
        HashMap<String, Object> logDict = new HashMap<String, Object>();
        ArrayList<String> productIDs = new ArrayList<String>();
        if (packageList != null) {
            for (PackageModel package_ : packageList) {
                productIDs.add("[" + package_.productCode + "-" + package_.hybridPackageInfoID + "]=>" + package_.pkgURL);
            }
        }
        if (productIDs.size() > 0) {
            logDict.put("toDownloadList", productIDs);
        } else {
            logDict.put("isEmpty", "true");
        }
        if (!StringUtil.emptyOrNull(productCode)) {
            logDict.put("productName", productCode);
        }
        logDict.put("rnBuCommonDeps", rnTotalDepsVersion);
        UBTLogUtil.logMetric("o_h5_package_list_success", Integer.valueOf(productIDs.size()), logDict);

        if (!Env.isProductEnv() || LogUtil.xlgEnabled()) {
            String packageListLog = "增量服务成功，返回:" + productIDs.size() + "条数据, list=";
            if (packageList != null && packageList.size() > 0) {
                // Sorts a copy, so the list that is later passed to the listener keeps the
                // server's order.
                ArrayList<PackageModel> sortList = new ArrayList<>();
                sortList.addAll(packageList);
                Collections.sort(sortList, new Comparator<PackageModel>() {
                    @Override
                    public int compare(PackageModel o1, PackageModel o2) {
                        return o1.productCode.compareToIgnoreCase(o2.productCode);
                    }
                });
                int idx = 1;
                for (PackageModel p : sortList) {
                    packageListLog += "\n" + idx + ": " + p.productCode + "-" + p.hybridPackageInfoID + "=>" + p.pkgURL;
                    idx++;
                }
            } else {
                PackageLogUtil.showPackageDownloadEnvErrorIfNeed();
            }


            PackageLogUtil.xlgLog("增量服务成功，返回:" + productIDs.size() + "条数据, list=" + packageListLog + "\n");
        }
    }

    /**
     * Returns true only when the product's module directory holds both _crn_config_v6 and
     * rn_business.hbcbundle, and that config's JSON has version "v2" and a pkgId equal to the
     * server's base id. It records progress on package_ as it goes (configV6Exist, hermesV6Exist,
     * local pkgId and version), even when it returns false. Example: config
     * {"pkgId":"123","version":"v2"} with base "123" gives true; with base "124" it gives false
     * but localHermesPkgId is still "123".
     */
    private static boolean enableUseHermesMerge(String productCode, String baseHybridPackageInfoID, PackageModel package_) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        if (TextUtils.isEmpty(baseHybridPackageInfoID)) {
            return false;
        }
        // ModuleDirectoryPath
        String ModuleDirectoryPath = PackageUtil.getHybridModuleDirectoryPath(productCode);
        if (TextUtils.isEmpty(ModuleDirectoryPath)) {
            return false;
        }
        File moudule = new File(ModuleDirectoryPath);
        if (!moudule.exists()) {
            return false;
        }
        // configV6
        String configV6Path = ModuleDirectoryPath + File.separator + "_crn_config_v6";
        File configV6File = new File(configV6Path);
        if (!configV6File.exists()) {
            return false;
        }
        package_.configV6Exist = true;
        // rnBusiness
        String rnBusinessPath = ModuleDirectoryPath + File.separator + "rn_business.hbcbundle";
        File rnBusinessFile = new File(rnBusinessPath);
        if (!rnBusinessFile.exists()) {
            return false;
        }
        package_.hermesV6Exist = true;
        // config内容
        String configContent = FileUtil.file2String(configV6File);
        if (TextUtils.isEmpty(configContent)) {
            return false;
        }
        // Only config text that mentions pkgId is parsed; a JSONException is swallowed, so
        // malformed config ends in false.
        if (configContent != null && configContent.contains("pkgId")) {
            try {
                org.json.JSONObject JSONObj = new org.json.JSONObject(configContent);
                // localPkgId
                String pkgId = JSONObj.optString("pkgId");
                String version = JSONObj.optString("version");
                package_.localHermesPkgId = pkgId;
                package_.localHermesVersion = version;
                // baseHybridPackageInfoID
                if ("v2".equals(version) && baseHybridPackageInfoID.equals(pkgId)) {
                    return true;
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Fetches preview packages with a GET to url. The body's "result" field is parsed into
     * H5PackagePreviewData. An empty body, a parse failure or an empty data list is reported as
     * -104 NO_NEW_HYBRID_PACKAGE; transport failures are reported as -923.
     */
    public static void getPreviewPackageModelByURL(String url, PackageRequestListener callback) {
        CTHTTPRequest<String> request = CTHTTPRequest.buildHTTPRequest(url, null, String.class);
        request.method(CTHTTPRequest.HTTPMethod.GET);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<String>() {
            @Override
            public void onResponse(CTHTTPResponse<String> response) {
                H5PackagePreviewData data = null;
                if (response != null && StringUtil.isNotEmpty(response.responseBean)) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(response.responseBean);
                        // Any exception from fastjson or JsonUtils is caught, and data stays null,
                        // which leads to the -104 branch below.
                        data = jsonObject != null ? JsonUtils.parse(jsonObject.getString("result"), H5PackagePreviewData.class) : null;
                    } catch (Exception e) {
                        data = null;
                    }
                }
                // With a null callback, the parsed result is dropped and nothing else happens.
                if (callback == null || data == null) {
                    if (callback != null) {
                        Error error = new Error(-104, PackageListRequest.ERROR_NO_NEW_HYBRID_PACKAGE);
                        callback.onPackageRequestCallback(null, error);
                    }
                    return;
                }
                ArrayList<PackageModel> packages = data.data;
                if (packages != null && packages.size() > 0) {
                    // 改造Model
                    for (PackageModel model : packages) {
                        // 如果是插件，不能替换productName
                        if (!"Plugin".equalsIgnoreCase(model.packageType)) {
                            model.productName = model.productCode;
                        }
                        // Preview packages always get VeryHigh priority, unlike the newest-package
                        // path, which uses the caller's priority.
                        model.queuePriority = PackageModel.QueuePriority.VeryHigh;
                        model.setPkgId(model.hybridPackageInfoID);
                        model.setBasePkgId(model.getBasePkgId());
                        model.setBuildId(model.getBuildId());
                    }
                    callback.onPackageRequestCallback(packages, null);
                } else {
                    Error error = new Error(-104, PackageListRequest.ERROR_NO_NEW_HYBRID_PACKAGE);
                    callback.onPackageRequestCallback(null, error);
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                // Error code -121 ends the handler with no log, no metric and no callback, so the
                // listener never hears back in that case.
                if (null != error && error.exception != null) {
                    if (error.exception.errorCode == -121) {
                        return;
                    }
                }
                PackageLogUtil.xlgLog("----增量服务失败!");
                HashMap<String, Object> logDict = new HashMap<String, Object>();
                String errorDesc = (error != null && error.exception != null) ? error.exception.getMessage() : null;
                logDict.put("errorDesc", errorDesc);
                UBTLogUtil.logMetric("o_h5_package_list_failed", Integer.valueOf(1), logDict);
                if (callback != null) {
                    // The exception message is passed on when present; otherwise the text is
                    // "HTTP_ERROR", always with code -923.
                    Error error2 = new Error(-923, TextUtils.isEmpty(errorDesc) ? "HTTP_ERROR" : errorDesc);
                    callback.onPackageRequestCallback(null, error2);
                }
            }
        });
    }

    /**
     * Sends the newest-package request. An empty productCode asks for every known product, the
     * Business type asks for one dynamic package, and anything else asks for one product. Results
     * reach callback only through the asynchronous handlers below.
     */
    public static void internalSendNewestRequestWithPackages(PackageModel.QueuePriority priority, PackageModel.Type modelType, String productCode, PackageRequestListener callback) {
        String packageListLog = "---------------发送增量服务(" + getEnv() + "-" + (productCode != null ? productCode : "All") + ")------------";
        PackageLogUtil.xlgLog(packageListLog);
        LogUtil.d("downloadPackages:" + packageListLog);

        //如果不是在主进程中，则不允许执行该网络请求
        if (!AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())){
            return;
        }

        // send request
        final HybridPackageSOARequest soaRequest = new HybridPackageSOARequest(productCode, modelType);
        CTHTTPRequest<H5PackageServiceResponse> request = CTHTTPRequest.buildHTTPRequest(soaRequest.getPath(), soaRequest, H5PackageServiceResponse.class);
        BadNetworkConfig badNetworkConfig = new BadNetworkConfig(true);
        // 10 * 60 * 1000 = 600000 ms, that is ten minutes, set as the background time in this
        // request's bad-network settings.
        badNetworkConfig.appIsBackgroundTime = 10 * 60 * 1000L;
        request.setBadNetworkConfig(badNetworkConfig);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<H5PackageServiceResponse>() {
            @Override
            public void onResponse(CTHTTPResponse<H5PackageServiceResponse> response) {
                ArrayList<PackageModel> packages = response.responseBean.hybridPackageList;

                //重新设置ReactNative需要进行兼容的数据
                if (null != packages && packages.size() > 0) {
                    for (PackageModel model : packages) {
                        // A ReactNative model qualifies for the Hermes diff only if the config
                        // enables it for the product, increFlag is 1, and the local Hermes files
                        // match the server's base id.
                        if ("ReactNative".equalsIgnoreCase(model.packageType) && PackageV3Config.useHermesDiff(model.productCode)
                                && model.increFlag == 1
                                && enableUseHermesMerge(model.productCode, model.baseHybridPackageInfoID, model)) {
                            int pkgSize = model.hbcSize;
                            // The Hermes size limit is hermesDiffSize() in KB times 1024. Example:
                            // a limit of 500 gives 512000 bytes, so an hbcSize of 300000 with a
                            // non-empty hbcPkgURL switches the URL, MD5 and sign code to the hbc
                            // values.
                            if (pkgSize < PackageV3Config.hermesDiffSize() * 1024 && StringUtil.isNotEmpty(model.hbcPkgURL)) {
                                model.pkgURL = model.hbcPkgURL;
                                model.mD5code = model.hbcMd5Code;
                                model.signCode = model.hbcSignCode;
                                model.useHermesDiff = true;
                            }
                        }
                    }
                }
                //更新 React Native 通用模块
                if (StringUtil.isNotEmpty(response.responseBean.rnBuCommonDeps) && StringUtil.isEmpty(productCode)) {
                    PackageUtil.updateBuDeps(response.responseBean.rnBuCommonDeps);
                }
                logPackageListSuccess(packages, productCode,  response.responseBean.rnBuCommonDeps);
                // The cached response is refreshed before the callback, whether or not any
                // packages came back.
                PackageStorageUtil.updateCachedResponse();//更新本地缓存文件

                if (callback != null) {
                    if (packages != null && packages.size() > 0) {
                        //向所有更新包返回数据进行重新设置，设置更新优先级以及请求文件id
                        ArrayList<HashMap<String, Object>> fileList = soaRequest.requestHybirdPKGList;
                        // 改造数据数据模型
                        for (PackageModel model : packages) {
                            // 如果是插件，不能替换productName
                            if (!"Plugin".equalsIgnoreCase(model.packageType)) {
                                model.productName = model.productCode;
                            }
                            model.queuePriority = priority;
                            model.setPkgId(model.hybridPackageInfoID);
                            model.setBasePkgId(model.getBasePkgId());
                            model.setBuildId(model.getBuildId());

                            // 设置新的属性字段 requestPkgID
                            for (HashMap<String, Object> file : fileList) {
                                String fileProductCode = (String) file.get(kRequestProductName);
                                if (model.productCode.equalsIgnoreCase(fileProductCode)) {
                                    model.requestPkgID = "" + file.get(kRequestBasePackageID);
                                    break;
                                }
                            }
                        }
                        callback.onPackageRequestCallback(packages, null);
                    } else {
                        // The HTTP status code is carried on the error as originCode, so the
                        // listener can tell an empty reply by its status.
                        Error error = new Error(-104, PackageListRequest.ERROR_NO_NEW_HYBRID_PACKAGE);//没有可用的新程序包信息
                        if (null != response) {
                            error.originCode = response.statusCode;
                        }
                        callback.onPackageRequestCallback(null, error);
                    }
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                // Same handling as the preview path: -121 is silent, and every other failure is
                // logged, counted as a metric and reported as -923.
                if (null != error && error.exception != null) {
                    if (error.exception.errorCode == -121) {
                        return;
                    }
                }
                PackageLogUtil.xlgLog("----增量服务失败!");
                HashMap<String, Object> logDict = new HashMap<String, Object>();
                if (!StringUtil.emptyOrNull(productCode)) {
                    logDict.put("productName", productCode);
                }
                String errorDesc = (error != null && error.exception != null) ? error.exception.getMessage() : null;
                logDict.put("errorDesc", errorDesc);
                UBTLogUtil.logMetric("o_h5_package_list_failed", Integer.valueOf(1), logDict);
                if (callback != null) {
                    Error error2 = new Error(-923, TextUtils.isEmpty(errorDesc) ? "HTTP_ERROR" : errorDesc);
                    if (null != error) {
                        // The listener also gets the HTTP status of the failed call, through
                        // originCode.
                        error2.originCode = error.statusCode;
                    }
                    callback.onPackageRequestCallback(null, error2);
                }
            }

        });
    }

    /// 对每个已经请求的产品模块进行合并处理
    /// @param productCode 产品模块名
    /// @param requestedPkgId 已经请求到的Id
    /// @param requestedNewestPkgId 新请求到的Id
    private static HashMap<String, Object> oneRequestedProductInfoCombineWork(String productCode, String requestedPkgId, String requestedNewestPkgId) {
        if (productCode == null) {
            return null;
        }
        // 获取当前在用包和备份包信息
        PackageModel curPkgModel = PackageUtil.getInUsePackageIfo(productCode);
        PackageModel bakPkgModel = PackageUtil.getInBakPackageIfo(productCode);
        // A missing in-use or backup model counts as an empty id, so it cannot raise the maximum
        // above the requested id unless StringUtil.toInt maps empty text to a larger value.
        String curPkgId = null != curPkgModel ? curPkgModel.getPkgId() : "";
        String bakPkgId = null != bakPkgModel ? bakPkgModel.getPkgId() : "";

        // 把所有id转为int类型进行比较，取出最新版本
        int curIntVer = StringUtil.toInt(curPkgId);
        int bakIntVer = StringUtil.toInt(bakPkgId);
        int requestedIntVer = StringUtil.toInt(requestedPkgId);
        int basePkgId = Math.max(Math.max(curIntVer, bakIntVer), requestedIntVer);
        int newstPkgId = StringUtil.toInt(requestedNewestPkgId);
        // 纠错
        if (basePkgId < 0) {
            basePkgId = 0;
        }
        if (newstPkgId < 0) {
            newstPkgId = 0;
        }
        if (newstPkgId == 0) {
            newstPkgId = basePkgId;
        }
        //对RN进行特殊处理，newstPkgId不小于basePkgId
        if (StringUtil.isNotEmpty(productCode) &&  productCode.startsWith("rn_")) {
            if (basePkgId > newstPkgId) {
                newstPkgId = basePkgId;
            }
            //basePkgId为0时newstPkgId也为0
            if (basePkgId == 0) {
                newstPkgId = 0;
            }
        }

        // 生成新Item
        HashMap<String, Object> requestItem = new HashMap<>();
        requestItem.put(kRequestProductName, productCode);
        requestItem.put(kRequestBasePackageID, basePkgId);
        requestItem.put(kRequestNewestPackageID, newstPkgId);

        return requestItem;
    }

    /// 生成单个产品模块的请求项
    /// @param productCode 产品模块名
    /// @param requestedPkgId 已经请求到的Id
    /// @param requestedNewestPkgId 新请求到的Id
    private static HashMap<String, Object> makeRequestItem(String productCode, String requestedPkgId, String requestedNewestPkgId) {
        if (productCode == null) {
            return null;
        }
        // 检查该模块是否支持合并
        if (PackageV3Config.shouldUseShareWorkForProudct(productCode) && PackageV3Config.enableShareWorkMerge(productCode)) {
            return oneRequestedProductInfoCombineWork(productCode, requestedPkgId, requestedNewestPkgId);
        }

        // 获取基本的请求版本号
        int basePkgId = StringUtil.toInt(requestedPkgId);
        int newestPkgID = StringUtil.toInt(requestedNewestPkgId);
        if (basePkgId < 0) {
            basePkgId = 0;
        }
        if (newestPkgID < 0) {
            newestPkgID = 0;
        }
        if (newestPkgID == 0) {
            newestPkgID = basePkgId;
        }

        // 生成新Item
        HashMap<String, Object> requestItem = new HashMap<>();
        requestItem.put(kRequestProductName, productCode);
        requestItem.put(kRequestBasePackageID, basePkgId);
        requestItem.put(kRequestNewestPackageID, newestPkgID);

        return requestItem;
    }

    // 需要请求的全部产品模块(by V2)
    private static ArrayList<HashMap<String, Object>> allRequestedProductListV2() {
        ArrayList<PackageModel> downlaodedFullPackages = PackageUtil.getDownloadedFullPackageModels();
        ArrayList<PackageModel> actualInAppPackages = PackageUtil.getInAppPackagesVersionConfigV2();
        //取出所有已经下载的和应该下载的包信息，并去重
        ArrayList<PackageModel> allInAppPackages = new ArrayList<PackageModel>();
        //已经下载的包信息
        if (downlaodedFullPackages != null && downlaodedFullPackages.size() > 0) {
            allInAppPackages.addAll(downlaodedFullPackages);
        }
        //去重，放入应该下载的包信息
        for (PackageModel one : actualInAppPackages) {
            boolean isContain = false;
            for (PackageModel inner : downlaodedFullPackages) {
                if (one.productName.equalsIgnoreCase(inner.productName)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                allInAppPackages.add(one);
            }
        }

        // 补充内置包信息中缺失的产品模块
        g_notInAppProductList.clear();
        HashMap<String, PackageModel> inApps = PackageUtil.inAppPackageInfoDict();
        if (inApps != null) {
            ArrayList<PackageModel> allPackages = new ArrayList<>(inApps.values());
            for (PackageModel one : allPackages) {
                boolean isContain = false;
                for (PackageModel inner : allInAppPackages) {
                    if (inner.productName.equalsIgnoreCase(one.productName)) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    // Placeholder model with ids "0" and only productName set; its name is also
                    // recorded in g_notInAppProductList.
                    PackageModel inAppFullPkg = new PackageModel();
                    inAppFullPkg.setPkgId("0");
                    inAppFullPkg.setBasePkgId("0");
                    inAppFullPkg.productName = one.productName;
                    allInAppPackages.add(inAppFullPkg);
                    g_notInAppProductList.add(one.productName);
                }
            }
        }
        //遍历所有包，然后去重复合操作，取出新版本号进行获取增量包请求
        ArrayList<HashMap<String, Object>> requestedProductList2 = new ArrayList<>();
        ArrayList<PackageModel> downloadedPackages = PackageDBUtil.getAllDownloadedHistoryModelList();
        for (PackageModel package_ : allInAppPackages) {
            String newPkgId = package_.packageID;
            // Only the first history entry with the same name is checked; newPkgId replaces the
            // current id only when that entry's id is numerically higher. Example: current "40",
            // history "52" gives newest "52".
            for (PackageModel every : downloadedPackages) {
                if (package_.productName.equalsIgnoreCase(every.productName)) {
                    if (StringUtil.toInt(every.packageID) > StringUtil.toInt(package_.packageID)) {
                        newPkgId = every.packageID;
                    }
                    break;
                }
            }

            HashMap<String, Object> info = makeRequestItem(package_.productName, package_.packageID, newPkgId);
            requestedProductList2.add(info);
        }

        // DynamicSo包加入请求列表
        ArrayList<PackageModel> dynamicSoModels = PackageUtil.getDynamicSoFullPackageModels();
        for (PackageModel model : dynamicSoModels) {
            String basePkgId = model.packageID;
            // Newest "0" means, on the plain path, newest equals the dynamic package's own id.
            HashMap<String, Object> info = makeRequestItem(model.productName, basePkgId, "0");
            requestedProductList2.add(info);
        }

        // 已经下载的历史程序包中的 Bundle/Plugin/Hotfix 类型包, 需要将其加入请求列表进行请求看是否有新包
        for (PackageModel model : downloadedPackages) {
            if ("Bundle".equalsIgnoreCase(model.packageType)
                    || "Plugin".equalsIgnoreCase(model.packageType)
                    || "Hotfix".equalsIgnoreCase(model.packageType)) {
                // Base "0" with newest set to the history id, for example a Plugin at 57 gives 0
                // and 57 on the plain path.
                HashMap<String, Object> info = makeRequestItem(model.productName, "0", model.packageID);
                requestedProductList2.add(info);
            }
        }

        return requestedProductList2;
    }

    // 请求服务格式
    @ProguardKeep
    private static class HybridPackageSOARequest {
        // 请求文件Id
        private ArrayList<HashMap<String, Object>> requestHybirdPKGList;
        private boolean requestedOnly = false;//是否只是请求产品ID和pkgId，单一
        private String appID = AppInfoConfig.getAppId();
        private String evnCode = PackageUtil.getInAppPackageEnv();
        private String buildId = ctrip.android.basebusiness.env.Package.getPackageBuildID();

        /**
         * Exactly one item selects getRequestedPackages; a null list, an empty list or several
         * items select gepackages. A full-list build that yields a single product therefore also
         * takes the single path.
         */
        public String getPath(){
            if(requestHybirdPKGList == null || requestHybirdPKGList.size() != 1){
                return "12378/json/gepackages";
            }
            return "12378/json/getRequestedPackages";
        }

        /**
         * productCode decides the branch. Empty means every product, the Business type means one
         * dynamic package, and otherwise it is one product compared against its latest download.
         */
        public HybridPackageSOARequest(String productCode, PackageModel.Type type) {
            if(StringUtil.emptyOrNull(productCode)){
                //获取所有产品以及最新版本号
                requestHybirdPKGList = allRequestedProductListV2();
                requestedOnly = false;
            }else if(type != null && PackageModel.Type.Business == type){
                //业务模块小包请求
                PackageDynamicSoManager.DynamicPackageInfo dymciPkg = PackageDynamicSoManager.getPkginfoFromDownload(productCode);
                // A product with no downloaded dynamic info is sent with an empty base id and
                // newest "0".
                HashMap<String, Object> requestItem = makeRequestItem(productCode, dymciPkg != null ? dymciPkg.pkgId : "", "0");
                requestHybirdPKGList = new ArrayList<>();
                requestHybirdPKGList.add(requestItem);
                requestedOnly = true;
            }else{
                //获取单个产品以及最新版本号
                String basePkgId = PackageUtil.inAppFullPkgIdForProduct(productCode);
                //这里获取最上面一个，判断是否是新的，需要对当前的Id做比较.
                PackageModel curPkgModel = PackageDBUtil.getLastDownloadPackageModelForProduct(productCode);
                HashMap<String, Object> requestItem = makeRequestItem(productCode, basePkgId, curPkgModel != null ? curPkgModel.packageID : "");
                requestHybirdPKGList = new ArrayList<>();
                requestHybirdPKGList.add(requestItem);
                requestedOnly = true;
            }
            //对每个请求进行fileType和diffType类型添加
            if (requestHybirdPKGList != null && !requestHybirdPKGList.isEmpty()) {
                // Every item also gets fileType and diffType, looked up by its product code from
                // the zip and patch configuration.
                for (int i = 0; i < requestHybirdPKGList.size(); i++) {
                    //取出一个参数
                    HashMap<String, Object> requestItem = requestHybirdPKGList.get(i);
                    if (requestItem != null) {
                        //添加zip扩展类型
                        String itemProductCode = (String) requestItem.get(kRequestProductName);
                        String fileType = PackageV3Config.getZipTypeByModuleName(itemProductCode);
                        requestItem.put(kRequestFileType, fileType);
                        //添加diff扩展类型
                        String diffType = HDiffUtils.getPatchTypeByModuleName(itemProductCode);
                        requestItem.put(kRequestDiffType, diffType);
                    }
                }
            }

            //Native&RN 强制升级的操作
            Pair<String, Boolean> updateSettings = PackageManager.getForceUpdateSettings();
            if (updateSettings.second) {
                if (StringUtil.equalsIgnoreCase(Env.eNetworkEnvType.FAT.getName(),updateSettings.first)) {
                    evnCode = "FAT";
                } else if (StringUtil.equalsIgnoreCase(Env.eNetworkEnvType.UAT.getName(),updateSettings.first)) {
                    evnCode = "UAT";
                } else {
                    evnCode = "PRD";
                }
                if(requestHybirdPKGList != null) {
                    for (HashMap<String, Object> info : requestHybirdPKGList) {
                        if (info != null) {
                            info.put(kRequestBasePackageID, 0);
                            info.put(kRequestNewestPackageID, 0);
                        }
                    }
                }
            }

            // 对所有包进行排序记录
            if (!Env.isProductEnv() || LogUtil.xlgEnabled()) {
                ArrayList<HashMap<String, Object>> allRequestList = new ArrayList<>();
                allRequestList.addAll(requestHybirdPKGList);
                Collections.sort(allRequestList, new Comparator<HashMap<String, Object>>() {
                    @Override
                    public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                        return ((String) o1.get(kRequestProductName)).compareToIgnoreCase((String) o2.get(kRequestProductName));
                    }
                });
                ArrayList<String> allRequest = new ArrayList<>();
                int idx = 0;
                for (HashMap<String, Object> file : allRequestList) {
                    idx++;
                    int base = (Integer) file.get(kRequestBasePackageID);
                    int newest = (Integer) file.get(kRequestNewestPackageID);
                    String log = base == newest ? "" + base : base + "-->" + newest;
                    allRequest.add("\n" + idx + ":" + (String) file.get(kRequestProductName) + ", " + log);
                }
                // xlog
                String logPrefix = "【"+getEnv()+"】发起增量服务V2，request=";
                PackageLogUtil.xlgLog(logPrefix + allRequest.toString());
            }
        }
    }

    /**
     * Preview reply shape: the object found under "result".
     */
    @ProguardKeep
    public static class H5PackagePreviewResponse {
        public H5PackagePreviewData result;
    }

    /**
     * Holds the preview package list that getPreviewPackageModelByURL prepares and passes to the
     * listener.
     */
    @ProguardKeep
    public static class H5PackagePreviewData {
        public ArrayList<PackageModel> data;
    }

    /**
     * Products added as placeholders by the last full-list build; each call to
     * allRequestedProductListV2 clears and refills it.
     */
    private static ArrayList<String> g_notInAppProductList = new ArrayList<>();

    /**
     * Returns the same list instance, so its contents change whenever a later full-list request is
     * built.
     */
    public static ArrayList<String> notInAppProductList() {
        return g_notInAppProductList;
    }
}
