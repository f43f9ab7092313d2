/*
 * Holds the process-wide settings for the React Native container. init stores the host's context,
 * UI and router callbacks in static fields, registers hooks with the image helper, package
 * installer, page-flow tracker, action logger and diff merger, and starts async loads of remote
 * config categories into static config objects. The static query methods then read those objects,
 * or look up a category on demand, and answer feature questions from enable flags plus black or
 * white lists keyed by product name and initial page. A query made before init, or before its
 * category has arrived, takes its null-config branch. The three getters return no-op
 * implementations when init has not supplied one.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.apm.uiwatch.WatchEntry;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.assets.ReactFontManager;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.uimanager.ViewManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.PackagePreLoadManager;
import ctrip.android.pkg.util.PackageDiffUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.manager.CRNBundleManager;
import ctrip.android.reactnative.manager.CRNJSExecutorManager;
import ctrip.android.reactnative.manager.CRNReactHostCacheManager;
import ctrip.android.reactnative.modules.NativeCRNHTTPClientModule;
import ctrip.android.reactnative.modules.NativeChannelModule;
import ctrip.android.reactnative.modules.NativeLoadingModule;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.utils.CRNContainerUtil;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.image.CRNFixedHandler;
import ctrip.crn.image.CRNResourceUriHelper;
import ctrip.crn.instance.JSExecutorType;
import ctrip.crn.utils.CRNActionLogger;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RomUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@ProguardKeep
public class CRNConfig {
    /**
     * Host callbacks stored by init. While null, getUiConfig, getRouterConfig and getContextConfig
     * build no-op fallbacks, but isAllowPreloadV2 checks these fields directly and refuses
     * preload.
     */
    static CRNUIConfig uiConfig;
    static CRNRouterConfig routerConfig;
    public static CRNContextConfig contextConfig;
    /**
     * Set from the CRNPreRenderConfig category and replaced on every requestNewCRNPreloadConfig
     * callback. While null, isAllowPreloadV2 and isAllowPreRenderBiz return false and
     * isForceToUserCRNBaseActivity returns true.
     */
    static CRNPreRenderConfig mCRNPreloadConfig;
    static CRNFixAndroidXViewConfig mCRNFixAndroidXViewConfig;
    static CRNFontConfig crnFontConfig;
    static CRNErrorConfig crnErrorConfig;
    static CRNResMemoryLoadConfig crnResMemoryLoadConfig;
    static CRNQuickResponseConfig crnQuickResponseConfig;
    static CRNRestoreToQuitConfig crnRestoreToQuitConfig;
    static CRNBlockConfig crnBlockConfig;
    /**
     * -1 means no value has been cached yet; crnReloadSwitch stores the first value it reads here.
     */
    static int sCRNReloadSwitch = -1;
    /**
     * Set by the CRNLogAPI callback in init and returned by needLogCRNAPI; false until that
     * category arrives.
     */
    static boolean sNeedLogCRNAPI = false;
    /**
     * Null until needHideLowLoading runs for the first time; after that it holds a fixed true or
     * false and is never reset.
     */
    private static Boolean hideLowLoading;

    /**
     * Uses the same -1 convention as sCRNReloadSwitch, but reloadSwitch fills it from the CRNTest
     * category.
     */
    static int sReloadSwitch = -1;
    /**
     * deleteDirWhenError matches these messages first, even when a remote list is configured. Each
     * item gives (deleteBu, deleteCommon): the first entry deletes both the business and common
     * packages, the second only the common one.
     */
    private static List<CRNErrorConfigItem> mustDelDirErrorsList = Arrays.asList(new CRNErrorConfigItem[]{new CRNErrorConfigItem("Trying to load ReactInstance but failed.", true, true), new CRNErrorConfigItem("rn_common/common_android.hbc: No such file or directory", false, true)});
    /**
     * Used only when no remote delDirErrorsList has been parsed. Every entry deletes the current
     * business package and keeps the common one.
     */
    private static List<CRNErrorConfigItem> defaultDelDirErrorsList = Arrays.asList(new CRNErrorConfigItem[]{new CRNErrorConfigItem("1:0:unrecognized Unicode character", true, false), new CRNErrorConfigItem("1:1:unrecognized Unicode character", true, false), new CRNErrorConfigItem("Exception in HostFunction: Compiling JS failed", true, false), new CRNErrorConfigItem("Requiring unknown module", true, false)});


    /**
     * Call once before relying on the query methods. It stores the three host configs, installs
     * the global hooks, and registers WhenReady callbacks that overwrite the static config fields
     * whenever their categories become ready. CRNResMemoryLoadConfig is the only category read
     * synchronously here.
     */
    public static void init(final CRNContextConfig contextConfig2, final CRNUIConfig uiConfig2, final CRNRouterConfig routerConfig2) {
        uiConfig = uiConfig2;
        routerConfig = routerConfig2;
        contextConfig = contextConfig2;


        // The image and resource helper calls these methods when it needs font-fix decisions and
        // the app's target SDK. Each method delegates at call time to CRNFixed or to the
        // application info.
        CRNResourceUriHelper.setmCRNFixedHandler(new CRNFixedHandler() {
            @Override
            public boolean enableFixedMiuiMiSansFont() {
                return CRNFixed.enableFixedMiuiMiSansFont();
            }

            @Override
            public double fixedFactor() {
                return CRNFixed.getFixedFactor();
            }

            @Override 
            public int targetSdkVersion() {
                return FoundationContextHolder.getApplication().getApplicationInfo().targetSdkVersion;
            }

            @Override 
            public boolean enableNewFixedMiuiMiSansFont() {
                return CRNFixed.enableNewFixedMiuiMiSansFont();
            }
        });

        // installNewPackagesStart halts any Hermes compile for the product before new files
        // arrive. installNewPackagedDone then decides whether to start a compile of the installed
        // bundle.
        PackageInstallManager.addPackageInstallCallbackList(new PackageInstallManager.OnPackageInstallCallback() { 
            // Only business packages qualify: the name must start with the case-sensitive prefix
            // "rn_" and must not equal "rn_common" ignoring case. So "rn_demo" passes, while
            // "rn_Common", "", null and "RN_demo" do not.
            private boolean isNeededCRNBusiness(String productName) {
                if (TextUtils.isEmpty(productName) || !productName.startsWith("rn_") || StringUtil.equalsIgnoreCase("rn_common", productName)) {
                    return false;
                }
                return true;
            }

            @Override 
            public void installNewPackagesStart(String productName, String installTargetPath, String from) {
                LogUtil.d("installNewPackagesStart productName:" + productName + ", installTargetPath:" + installTargetPath);
                if (isNeededCRNBusiness(productName)) {
                    // An empty target path falls back to the product's standard hybrid module
                    // directory.
                    if (TextUtils.isEmpty(installTargetPath)) {
                        installTargetPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                    }
                    CtripMobileConfigManager.CtripMobileConfigModel hermesConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("HermesAutoCompileConfig");
                    if (hermesConfig != null) {
                        JSONObject configJSON = hermesConfig.configJSON();
                        // In effect, only a non-null config JSON with enabelBakCompile true moves
                        // the target to the compile path. installNewPackagedDone uses the same
                        // condition, so the stop and the later compile refer to the same
                        // directory.
                        if ((configJSON == null || configJSON.optBoolean("enabelBakCompile")) && configJSON != null) {
                            installTargetPath = CRNJSExecutorManager.INSTANCE().getCompilePath(productName);
                        }
                    }
                    // The stop request is sent for every qualifying product, whatever the Hermes
                    // config says.
                    CRNJSExecutorManager.INSTANCE().stopHermesCompile(productName, installTargetPath, from);
                }
            }

            @Override 
            public void installNewPackagedDone(String productName, String installTargetPath, String from) {
                LogUtil.d("installNewPackagedDone productName:" + productName + ", installTargetPath:" + installTargetPath);
                if (isNeededCRNBusiness(productName)) {
                    if (TextUtils.isEmpty(installTargetPath)) {
                        installTargetPath = PackageUtil.getHybridModuleDirectoryPath(productName);
                    }
                    // Even after the fallback the path can still be empty; in that case nothing at
                    // all happens after install.
                    if (!TextUtils.isEmpty(installTargetPath)) {
                        // A package without _xmcd_version.cfg is treated as a failed install.
                        // Neither the icon font install nor a compile happens.
                        if (!FileUtil.isFileExist(installTargetPath + "/_xmcd_version.cfg")) {
                            LogUtil.e("[CRN Performance cancelHermesCompile] productName:" + productName + ", from:" + from + ", install failed NO _xmcd_version.cfg.");
                            return;
                        }
                        // Icon fonts are installed before the Hermes gate, so they are installed
                        // even for products where backup compiling is disabled.
                        CRNBundleManager.getInstance().installIconFont(productName, installTargetPath);
                        if (!CRNJSExecutorManager.INSTANCE().hermesBakCompileEnableForProduct(productName)) {
                            LogUtil.e("[CRN Performance cancelHermesCompile] productName:" + productName + ", from:" + from);
                            return;
                        }
                        // The config is read again so that the backup-path decision matches the
                        // one made in installNewPackagesStart.
                        CtripMobileConfigManager.CtripMobileConfigModel hermesConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("HermesAutoCompileConfig");
                        boolean isTakeBakPath = false;
                        if (hermesConfig != null) {
                            JSONObject configJSON = hermesConfig.configJSON();
                            if (configJSON != null && configJSON.optBoolean("enabelBakCompile")) {
                                isTakeBakPath = true;
                            }
                        }
                        // From here on, the config file and bundle files are looked up under the
                        // compile path instead of the install path.
                        if (isTakeBakPath) {
                            installTargetPath = CRNJSExecutorManager.INSTANCE().getCompilePath(productName);
                        }
                        // Whether _crn_config_v6 exists picks the branch below: the product-filter
                        // branch when it is absent, the package-ID comparison when it is present.
                        File configFile = new File(installTargetPath + "/_crn_config_v6");
                        boolean configExists = configFile.exists();
                        // a backup path without backup compiling only drops the stale config
                        if (installTargetPath.contains("-bak") && !isTakeBakPath) {
                            if (configExists) {
                                try {
                                    configFile.delete();
                                } catch (Exception e) {
                                }
                            }
                            return;
                        }
                        // With no config file, a remote enable flag of true restricts compiling to
                        // the union of the remote whiteList, the personally recommended products
                        // and the business dependency set. With enable false or no config, every
                        // product reaches the compile step. Example: enable true, whiteList
                        // ["rn_a"], product "rn_b" neither recommended nor a dependency, so it
                        // returns without compiling.
                        if (!configExists) {
                            Set<String> productNameSet = new HashSet<>();
                            boolean enable = false;
                            if (hermesConfig != null) {
                                JSONObject hermesConfigJSON = hermesConfig.configJSON();
                                if (hermesConfigJSON != null) {
                                    JSONArray whiteList = hermesConfigJSON.optJSONArray("whiteList");
                                    if (whiteList != null && whiteList.length() > 0) {
                                        for (int i = 0; i < whiteList.length(); i++) {
                                            productNameSet.add(whiteList.optString(i));
                                        }
                                    }
                                    if (hermesConfigJSON.optBoolean("enable")) {
                                        enable = true;
                                    }
                                }
                            }
                            Set<String> recommendPackageNameSet = PackagePreLoadManager.getPersonRecommendProductNames();
                            if (recommendPackageNameSet != null && recommendPackageNameSet.size() > 0) {
                                productNameSet.addAll(recommendPackageNameSet);
                            }
                            Set<String> dependcyProductNameSet = PackageUtil.g_businessDepsSet();
                            if (dependcyProductNameSet != null && dependcyProductNameSet.size() > 0) {
                                productNameSet.addAll(dependcyProductNameSet);
                            }
                            if (enable && !productNameSet.contains(productName)) {
                                LogUtil.d("ReactNative", "Do not need to compile hbc.");
                                return;
                            }
                        } else if (FileUtil.isFileExist(installTargetPath + "/rn_business.hbcbundle")) {
                            String localPackageId = RNUtils.getV6PackageID(productName);
                            String inUsePackageId = PackageUtil.inUsePkgIdForProduct(productName);
                            if (!TextUtils.isEmpty(localPackageId) && localPackageId.equals(inUsePackageId)) {
                                LogUtil.d("ReactNative", "The same version work has been compiled.");
                                return;
                            }
                        }
                        // Compiling needs the plain JS bundle as input. Without
                        // rn_business.jsbundle only an error is logged.
                        if (FileUtil.isFileExist(installTargetPath + "/rn_business.jsbundle")) {
                            CRNJSExecutorManager.INSTANCE().forceHermesCompile(productName, installTargetPath, from);
                        } else {
                            LogUtil.e("ReactNative", "Nothing was done after installNewPackagedDone.");
                        }
                    }
                }
            }
        });

        // Page-flow entries for CRN containers. Both methods return null when the activity has no
        // business CRN URL or its URL string is empty. Both cut the URL to its first 128
        // characters, so long query strings do not bloat the entry.
        CTUserPageFlow.INSTANCE().addPageFlowInfoProvider(new CTUserPageFlow.PageFlowInfoProvider() {
            @Override
            public String getPageInfo(Activity activity) {
                CRNURL crnURL = CRNContainerUtil.getBusinessCRNURL(activity);
                if (crnURL != null && !TextUtils.isEmpty(crnURL.urlStr)) {
                    String urlStr = crnURL.urlStr;
                    if (urlStr.length() > 128) {
                        urlStr = urlStr.substring(0, 128);
                    }
                    // Result is the activity's canonical class name, one space, then the URL cut
                    // to at most 128 characters.
                    return activity.getClass().getCanonicalName() + ' ' + urlStr;
                }
                return null;
            }

            @Override 
            public CTUserPageFlow.PageFlowExtInfo getPageExtInfo(Activity activity) {
                CRNURL crnURL = CRNContainerUtil.getBusinessCRNURL(activity);
                if (crnURL == null || TextUtils.isEmpty(crnURL.urlStr)) {
                    return null;
                }
                String urlStr = crnURL.urlStr;
                if (urlStr.length() > 128) {
                    urlStr = urlStr.substring(0, 128);
                }
                CTUserPageFlow.PageFlowExtInfo pageFlowExtInfo = new CTUserPageFlow.PageFlowExtInfo();
                // The already cut URL is shortened again by miniUrl. pkgId becomes "" when no
                // in-use package model exists for the product.
                pageFlowExtInfo.url = CtripURLUtil.miniUrl(urlStr);
                pageFlowExtInfo.productName = crnURL.getProductName();
                pageFlowExtInfo.pageType = "CRN";
                pageFlowExtInfo.className = activity.getClass().getCanonicalName();
                // pageName is left unset when the UI watcher has no entry for this activity.
                WatchEntry entry = CTUIWatch.getInstance().getWatchEntry(activity);
                if (entry != null) {
                    pageFlowExtInfo.pageName = entry.getPageName();
                }
                PackageModel pkgModel = PackageUtil.getInUsePackageIfo(crnURL.getProductName());
                pageFlowExtInfo.pkgId = pkgModel != null ? pkgModel.packageID : "";
                return pageFlowExtInfo;
            }
        });

        // Routes CRN action logs to UBT. logMetrics and logDevTrace both end up as dev traces;
        // only logNumberMetrics records a numeric metric.
        CRNActionLogger.setCrnActionLoggerImpl(new CRNActionLogger.CRNActionLoggerImpl() { 
            @Override 
            public void logMetrics(String key, Map<String, Object> tags) {
                UBTLogUtil.logDevTrace(key, tags);
            }

            @Override 
            public void logDevTrace(String key, Map<String, Object> tags) {
                UBTLogUtil.logDevTrace(key, tags);
            }

            @Override
            public void logNumberMetrics(String key, double value, Map<String, Object> tags) {
                // The primitive double is boxed because the UBT metric call takes an object value.
                UBTLogUtil.logMetric(key, Double.valueOf(value), tags);
            }

            @Override
            public Map<String, String> getUBTPageInfo() {
                Map<String, String> logMap = UBTLogPrivateUtil.getCurrentPageInfo();
                return logMap;
            }
        });

        // After a diff merge writes a .ttf file, the cached typeface is removed so that the next
        // lookup loads the merged font. The cache key is the file name up to its first dot:
        // "iconfont.ttf" gives "iconfont". Any exception while parsing the name is printed and
        // ignored.
        PackageDiffUtil.setMergeHook(new PackageDiffUtil.MergeHook() {
            @Override
            public void mergeFile(String merge, String filename) {
                try {
                    if (merge.contains(".ttf" + filename)) {
                        String fontName = new File(merge).getName();
                        int index = fontName.indexOf(".");
                        String fontCacheKey = fontName.substring(0, index);
                        ReactFontManager.getInstance().removeCache(fontCacheKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // First request for the pre-render config; the true value is passed through as isFirst.
        // Later refreshes call requestNewCRNPreloadConfig directly.
        requestNewCRNPreloadConfig(true);
        // Each WhenReady callback parses its category inside try/catch and assigns the field only
        // after a successful parse. Malformed JSON therefore leaves the previous value in place,
        // which is null at start.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNFixAndroidXViewConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        mCRNFixAndroidXViewConfig = JsonUtils.parse(configModel.configContent, CRNFixAndroidXViewConfig.class);
                    }
                } catch (Exception e) {
                }
            }
        }, true);

        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNSetFontConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        crnFontConfig = JsonUtils.parse(configModel.configContent, CRNFontConfig.class);
                    }
                } catch (Exception e) {
                }
            }
        }, true);

        // crnErrorConfig feeds deleteDirWhenError. An enable value of false there turns off all
        // directory deletion, including the built-in must-delete list.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNDelDirErrorConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        crnErrorConfig = JsonUtils.parse(configModel.configContent, CRNErrorConfig.class);
                    }
                } catch (Exception e) {
                }
            }
        }, true);

        // CRNBlockConfig and CRNLogAPI use the two-argument overload, without the trailing boolean
        // that the other registrations pass.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNBlockConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        crnBlockConfig = JsonUtils.parse(configModel.configContent, CRNBlockConfig.class);
                    }
                } catch (Exception e) {
                }
            }
        });

        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNLogAPI", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        // Logging turns on if the substring "true" appears anywhere in the raw
                        // content, for example {"enable":true}. Content without that substring
                        // sets the flag back to false.
                        sNeedLogCRNAPI = configModel.configContent.contains("true");
                    }
                } catch (Exception e) {
                }
            }
        });

        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNQuickResponseConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        crnQuickResponseConfig = JsonUtils.parse(configModel.configContent, CRNQuickResponseConfig.class);
                    }
                } catch (Exception e) {
                }
            }
        }, true);

        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNRestoreToQuitConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        crnRestoreToQuitConfig = JsonUtils.parse(configModel.configContent, CRNRestoreToQuitConfig.class);
                    }
                } catch (Exception e) {
                }
            }
        }, true);

        // init reads this category only once, synchronously. If it is not available at this
        // moment, crnResMemoryLoadConfig stays null and enableResCheck and enableLoadResFromMemory
        // answer false.
        CtripMobileConfigManager.CtripMobileConfigModel crnRes = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNResMemoryLoadConfig");
        if (crnRes != null) {
            try {
                if (crnRes.configContent != null) {
                    crnResMemoryLoadConfig = JsonUtils.parse(crnRes.configContent, CRNResMemoryLoadConfig.class);
                }
            } catch (Exception e) {
            }
        }

        // Passes the host's keyboard finish-button text to the resource helper; skipped when no UI
        // config was supplied.
        if (uiConfig != null) {
            CRNResourceUriHelper.setKeyboardEditTextContent(uiConfig.getCRNKeyboardInputFinishText());
        }
    }

    /**
     * Each call registers a new callback. Whenever one fires, mCRNPreloadConfig is replaced with
     * the newly parsed object; a parse failure keeps the old one.
     */
    public static void requestNewCRNPreloadConfig(boolean isFirst) {
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNPreRenderConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        CRNConfig.mCRNPreloadConfig = JsonUtils.parse(configModel.configContent, CRNPreRenderConfig.class);
                    }
                } catch (Exception e) {
                }
            }
        }, isFirst);
    }

    /**
     * Case-insensitive substring test on the whole URL, so "...&UsePreloadV2=TRUE" matches after
     * lowercasing. A null or empty URL returns false.
     */
    private static boolean enablePreloadV2(String urlStr) {
        if (!StringUtil.isNotEmpty(urlStr)) {
            return false;
        }
        return urlStr.toLowerCase().contains("usepreloadv2=true");
    }

    /**
     * Decision order. A URL opt-in wins outright. Otherwise the preload config must be present and
     * enabled, all three host configs must be stored, getExtCRNPlugins must be non-null and
     * isCRNConfigReady must be true. In V2 mode a product is allowed unless its blacklist names
     * "*" or the initial page; outside V2 it must be whitelisted for "*" or that page. Example: V2
     * on, blackList {"rn_a":["home"]}, rn_a with initialPage=detail gives true, with
     * initialPage=home gives false.
     */
    public static boolean isAllowPreloadV2(CRNURL crnUrl) {
        if (crnUrl == null) {
            return false;
        }
        if (enablePreloadV2(crnUrl.urlStr)) {
            return true;
        }
        if (mCRNPreloadConfig == null) {
            return false;
        }
        if (!mCRNPreloadConfig.enable) {
            return false;
        }
        if (uiConfig == null || routerConfig == null || contextConfig == null || contextConfig.getExtCRNPlugins() == null || !contextConfig.isCRNConfigReady()) {
            return false;
        }
        try {
            // Online HTTP URLs are looked up by module name and local URLs by product name, so
            // list keys in the config must follow the same rule.
            String productName = CtripURLUtil.isOnlineHTTPURL(crnUrl.urlStr) ? crnUrl.getModuleName() : crnUrl.getProductName();
            String initialPage = getInitialPageName(crnUrl);
            if (mCRNPreloadConfig.usePreloadV2) {
                if (mCRNPreloadConfig.blackList != null && mCRNPreloadConfig.blackList.containsKey(productName)) {
                    List<String> blackListedPages = mCRNPreloadConfig.blackList.get(productName);
                    // A product mapped to a null page list is allowed for every page.
                    return blackListedPages == null || (!blackListedPages.contains("*") && !blackListedPages.contains(initialPage));
                }
                return true;
            } else if (mCRNPreloadConfig.whiteList == null || !mCRNPreloadConfig.whiteList.containsKey(productName)) {
                return false;
            } else {
                List<String> whiteListedPages = mCRNPreloadConfig.whiteList.get(productName);
                // Outside V2, a null page list means the product is refused.
                if (whiteListedPages != null && (whiteListedPages.contains("*") || whiteListedPages.contains(initialPage))) {
                    return true;
                }
                return false;
            }
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * volatile tri-state. Null means the CRNFixed category has not supplied a value yet, so every
     * call retries the lookup until it does.
     */
    private static volatile Boolean enableFixedPreRender = null;

    public static boolean allowFixedPreRender() {
        if (enableFixedPreRender == null) {
            CtripMobileConfigManager.CtripMobileConfigModel fixedConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNFixed");
            if (fixedConfig != null) {
                JSONObject configJSON = fixedConfig.configJSON();
                if (configJSON != null) {
                    // Once the config JSON is present, its value sticks for the process; a missing
                    // key is stored as false.
                    enableFixedPreRender = configJSON.optBoolean("enableFixedPreRender", false);
                }
            }
        }

        // prerender is allowed by default unless the config disables it
        if (enableFixedPreRender == null) {
            return true;
        }

        return enableFixedPreRender;
    }

    /**
     * Whether the business page may pre-render, by the rBlackList / rWhiteList config.
     */
    public static boolean isAllowPreRenderBiz(CRNURL crnUrl) {
        if (crnUrl == null) {
            return false;
        }
        if (mCRNPreloadConfig == null) {
            return false;
        }
        try {
            // Same product-key rule as isAllowPreloadV2: module name for online HTTP URLs, product
            // name otherwise.
            String productName = CtripURLUtil.isOnlineHTTPURL(crnUrl.urlStr) ? crnUrl.getModuleName() : crnUrl.getProductName();
            String initialPage = getInitialPageName(crnUrl);
            if (mCRNPreloadConfig.renderable) {
                if (mCRNPreloadConfig.rBlackList == null || !mCRNPreloadConfig.rBlackList.containsKey(productName)) {
                    return true;
                }
                List<String> blackListedPages = mCRNPreloadConfig.rBlackList.get(productName);
                if (blackListedPages == null) {
                    return true;
                }
                if (blackListedPages.contains("*") || blackListedPages.contains(initialPage)) {
                    return false;
                }
                return true;
            } else if (mCRNPreloadConfig.rWhiteList == null || !mCRNPreloadConfig.rWhiteList.containsKey(productName)) {
                return false;
            } else {
                List<String> whiteListedPages = mCRNPreloadConfig.rWhiteList.get(productName);
                if (whiteListedPages == null) {
                    return false;
                }
                if (whiteListedPages.contains("*") || whiteListedPages.contains(initialPage)) {
                    return true;
                }
                return false;
            }
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Returns true while no quick-response config has arrived. With a config, it is true only if
     * some blackList entry contains serviceName as a case-sensitive substring. A null blackList
     * gives false, and any exception during the scan also gives false.
     */
    public static boolean isServiceInUseDirectlyBlackList(String serviceName) {
        if (crnQuickResponseConfig == null) {
            return true;
        }
        try {
            if (crnQuickResponseConfig.blackList != null) {
                for (String listItem : crnQuickResponseConfig.blackList) {
                    if (listItem.contains(serviceName)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * The service name is lowercased, and each list entry is lowercased and tested as a substring
     * of it, so entry "Pay" matches service "order.PaySubmit". With enable true, a service is
     * allowed unless blacklisted; with enable false, it must be whitelisted. An empty name, a
     * missing config, or a null whiteList in whitelist mode gives false, and empty entries are
     * skipped.
     */
    public static boolean allowUseDirectlyCallback(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }
        if (crnQuickResponseConfig == null) {
            return false;
        }
        try {
            String categoryName = serviceName.toLowerCase();
            if (crnQuickResponseConfig.enable) {
                if (crnQuickResponseConfig.blackList != null) {
                    for (String listItem : crnQuickResponseConfig.blackList) {
                        if (!TextUtils.isEmpty(listItem) && categoryName.contains(listItem.toLowerCase())) {
                            return false;
                        }
                    }
                }
                return true;
            } else if (crnQuickResponseConfig.whiteList == null) {
                return false;
            } else {
                for (String listItem2 : crnQuickResponseConfig.whiteList) {
                    if (!TextUtils.isEmpty(listItem2) && categoryName.contains(listItem2.toLowerCase())) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Throwable th) {
            return false;
        }
    }


    /**
     * Reads CRNLowEndRestore on every call. The enable flag must be true, the product must not
     * equal any blackList entry exactly, and the device's V2 type level must not be HIGH_END. No
     * category or no parsable JSON gives false.
     */
    public static boolean allowLowEndCRNPageRestoreToQuit(String productName) {
        if (TextUtils.isEmpty(productName)) {
            return false;
        }

        CtripMobileConfigManager.CtripMobileConfigModel crnLowEndConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNLowEndRestore");
        if (crnLowEndConfig != null) {
            JSONObject config = crnLowEndConfig.configJSON();
            if (config != null) {
                //参数enable：判断是否打开恢复降级
                if (!config.optBoolean("enable", false)) {
                    return false;
                }
                //参数blackList：针对productName的黑名单
                JSONArray blackList = config.optJSONArray("blackList");
                if (blackList != null) {
                    for (int i = 0; i < blackList.length(); i++) {
                        if (productName.equals(blackList.optString(i))) {
                            return false;
                        }
                    }
                }
                // Every level other than HIGH_END qualifies, so middle and low tier devices
                // restore-to-quit.
                return DeviceUtil.getDeviceTypeLevelV2() != DeviceUtil.DeviceTypeLevel.HIGH_END;
            }
        }

        return false;
    }

    /**
     * True only when quitList maps the product to a non-null list that contains "*", or contains
     * the given non-empty initial page name. A missing config, product or list gives false, and so
     * does any exception.
     */
    public static boolean allowCRNPageRestoreToQuit(String productName, String initPageName) {
        if (TextUtils.isEmpty(productName)) {
            return false;
        }
        if (crnRestoreToQuitConfig == null || crnRestoreToQuitConfig.quitList == null) {
            return false;
        }
        try {
            if (crnRestoreToQuitConfig.quitList.containsKey(productName)) {
                List<String> list = crnRestoreToQuitConfig.quitList.get(productName);
                if (list != null) {
                    if (list.contains("*")) {
                        return true;
                    }
                    if (!TextUtils.isEmpty(initPageName) && list.contains(initPageName)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * The first call fixes the answer for the rest of the process. If the CRNConfig category is
     * not available then, false is cached and the category is never consulted again.
     */
    public static boolean needHideLowLoading() {
        if (hideLowLoading == null) {
            CtripMobileConfigManager.CtripMobileConfigModel crnConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNConfig");
            if (crnConfig != null) {
                JSONObject crnContent = crnConfig.configJSON();
                if (crnContent != null) {
                    // optBoolean returns false when the key is absent, so a present category
                    // without hideLowLoading also caches false.
                    hideLowLoading = crnContent.optBoolean("hideLowLoading", false);
                }
            }
        }

        if (hideLowLoading == null) {
            hideLowLoading = false;
        }
        return hideLowLoading;
    }

    /**
     * Returns the cached value once one is stored. optInt gives 0 for a missing key, and that 0 is
     * cached. With no category or no JSON, 0 is returned without caching, so the next call looks
     * again. A configured -1 equals the sentinel, so it is read again on every call.
     */
    public static int crnReloadSwitch() {
        if (sCRNReloadSwitch != -1) {
            return sCRNReloadSwitch;
        }
        CtripMobileConfigManager.CtripMobileConfigModel crnConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNReloadSwitch");
        if (crnConfig != null) {
            JSONObject crnContent = crnConfig.configJSON();
            if (crnContent != null) {
                sCRNReloadSwitch = crnContent.optInt("reload_Android");
                return sCRNReloadSwitch;
            }
        }
        return 0;
    }

    /**
     * Same caching rules as crnReloadSwitch, but reads reloadSwitch from the CRNTest category.
     */
    public static int reloadSwitch() {
        if (sReloadSwitch != -1) {
            return sReloadSwitch;
        }
        CtripMobileConfigManager.CtripMobileConfigModel crnConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNTest");
        if (crnConfig != null) {
            JSONObject crnContent = crnConfig.configJSON();
            if (crnContent != null) {
                sReloadSwitch = crnContent.optInt("reloadSwitch");
                return sReloadSwitch;
            }
        }
        return 0;
    }

    /**
     * Never returns null. Before init, each call builds a new anonymous CRNUIConfig whose methods
     * return 0 or null or do nothing, so two calls do not return the same object.
     */
    public static CRNUIConfig getUiConfig() {
        return uiConfig == null ? new CRNUIConfig() {
            @Override
            public int getCRNLoadingViewResId() {
                return 0;
            }

            @Override
            public String getLoadingText() {
                return null;
            }

            @Override
            public String getLoadingFailedText() {
                return null;
            }

            @Override
            public String getRetryText() {
                return null;
            }

            @Override
            public String getLoadingFailFeedbackText() {
                return null;
            }

            @Override
            public String getCRNKeyboardInputFinishText() {
                return null;
            }

            @Override
            public void onShowError(Context context) {
            }

            @Override
            public int getCRNActivityLayoutResId() {
                return 0;
            }

            @Override
            public int getCRNFragmentLayoutResId() {
                return 0;
            }

            @Override
            public void hideIconView(Activity activity, String moduleName, ReadableMap source, Callback handler) {
            }

            @Override
            public void showIconView(Activity activity, String moduleName, ReadableMap source, Callback handler) {
            }

            @Override
            public void hideMaskView(Activity activity, String moduleName, ReadableMap source, Callback handler) {
            }

            @Override
            public void showMaskView(Activity activity, NativeLoadingModule.ProgressParams progressParams, NativeLoadingModule.OnMaskBackCallback onMaskBackCallback) {
            }

            @Override
            public void showIconicLoadingV2(Activity activity, NativeLoadingModule.ProgressParams params, NativeLoadingModule.OnMaskBackCallback onMaskBackCallback) {
            }

            @Override
            public void hideIconicLoadingV2(Activity activity, String moduleName, ReadableMap source, Callback handler) {
            }

            @Override
            public String getToastPermissionMsg() {
                return null;
            }

            @Override
            public void clearMaskAndDialogs(Activity activity) {
            }
        } : uiConfig;
    }

    /**
     * Fallback router before init: openUrl returns false, there is no page manager, and the other
     * hooks do nothing.
     */
    public static CRNRouterConfig getRouterConfig() {
        return routerConfig == null ? new CRNRouterConfig() {
            @Override
            public boolean openUrl(Context context, String url, String title) {
                return false;
            }

            @Override
            public void gotoHome(Activity activity) {
            }

            @Override
            public IPageManager getPageManager() {
                return null;
            }

            @Override
            public void logCRNPage(String intent) {
            }

            @Override
            public void handleCRNProfile(Activity activity) {
            }
        } : routerConfig;
    }

    /**
     * Fallback context before init still supplies the application and current activity through
     * FoundationContextHolder. It reports isCRNConfigReady false and returns new empty lists for
     * every extension hook, and it is rebuilt on each call.
     */
    public static CRNContextConfig getContextConfig() {
        return contextConfig == null ? new CRNContextConfig() {
            @Override
            public Application getApplication() {
                return FoundationContextHolder.getApplication();
            }

            @Override
            public Activity getCurrentActivity() {
                return FoundationContextHolder.getCurrentActivity();
            }

            @Override
            public CRNReactHostCacheManager.ReuseInstanceConfig getReuseInstanceConfig() {
                return null;
            }

            @Override
            public CRNActivityShadow getCRNActivityShadow() {
                return null;
            }

            @Override
            public CRNFragmentShadow getCRNFragmentShadow() {
                return null;
            }

            @Override
            public void registerBusinessTurboModule() {
            }

            @Override
            public void correctCurrentActivity(CtripBaseActivity ctripBaseActivity) {
            }

            @Override
            public boolean hasResumedActivity() {
                return false;
            }

            @Override
            public boolean blockUBTLogByProductName(Map<String, ?> tags) {
                return false;
            }

            @Override
            public Map<String, String> getDeviceInfo() {
                return new HashMap();
            }

            @Override
            public NativeChannelModule.ChannelInfo getChannelInfo() {
                return null;
            }

            @Override
            public boolean disableDebugIconForAutoTest(Activity activity) {
                return false;
            }

            @Override
            public boolean syncLoadScript() {
                return false;
            }

            @Override
            public NativeCRNHTTPClientModule.CRNNetworkHook getCRNNetworkHook() {
                return null;
            }

            @Override
            public Bundle getExtInitParams(String moduleName) {
                return null;
            }

            @Override
            public void checkToSetCookie() {
            }

            @Override
            public List<NativeModule> getExtNativeModules(ReactApplicationContext reactContext) {
                return new ArrayList();
            }

            @Override
            public List<ViewManager> getExtViewManagers(ReactApplicationContext reactContext) {
                return new ArrayList();
            }

            @Override
            public List<ReactPackage> getExtReactPackages() {
                return new ArrayList();
            }

            @Override
            public List<CRNPlugin> getExtCRNPlugins() {
                return new ArrayList();
            }

            @Override
            public boolean ignoreSoLibLoadFailed() {
                return false;
            }

            @Override
            public String renderABType() {
                return null;
            }

            @Override
            public boolean isCRNConfigReady() {
                return false;
            }

            @Override
            public boolean isAutoTestConfig() {
                return false;
            }

            @Override
            public String getSubEnv() {
                return "";
            }

            @Override
            public boolean needHookResource() {
                return false;
            }

            @Override
            public void logMarketPagePerformance(String page, String perfTitle, Map<String, String> tags) {
            }

            @Override
            public void sendLoadFailFeedback(String moduleName, String version, String startTime, String errorMessage, String errorDetail) {
            }

        } : contextConfig;
    }

    /**
     * Looked up on each call; false without the category, its JSON or the mapParserEnable key.
     */
    public static boolean mapParserEnable() {
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNMapParser");
        if (config != null) {
            JSONObject configJSON = config.configJSON();
            if (configJSON != null) {
                return configJSON.optBoolean("mapParserEnable");
            }
        }
        return false;
    }

    /**
     * A non-negative preRenderDelayMS query value, matched ignoring case, wins:
     * "...&preRenderDelayMS=500" gives 500. A missing value makes parseLong throw, which is
     * caught, and a non-numeric or negative value also leaves delay at -1. Those cases fall back
     * to the device tier: 250 ms middle, 300 ms low, 200 ms for every other level.
     */
    public static long getPreRenderDelayMS(String crnurl) {
        long delay = -1;
        // 如果传url，就看url自定义的
        if (!TextUtils.isEmpty(crnurl)) {
            String delayString = CRNURL.getQueryIgnoreCase("preRenderDelayMS", crnurl);
            try {
                delay = Long.parseLong(delayString);
            } catch (NumberFormatException e) {
            }
            if (delay >= 0) {
                return delay;
            }
        }

        // 没传或者非法，就自动给个延时
        DeviceUtil.DeviceTypeLevel deivceTypeLevel = DeviceUtil.getDeviceTypeLevel();
        if (deivceTypeLevel == DeviceUtil.DeviceTypeLevel.MIDDLE_END) {
            delay = 250;
        } else if (deivceTypeLevel == DeviceUtil.DeviceTypeLevel.LOW_END) {
            delay = 300;
        } else {
            delay = 200;
        }

        return delay;
    }

    private static void initTouchLogger() {
    }


    /**
     * Returns the initialPage query value, matched ignoring case, or "defaultPage" when the URL
     * has none, or null for a null CRNURL or empty URL string. Page lists elsewhere must therefore
     * use "defaultPage" as the key for URLs without initialPage.
     */
    public static String getInitialPageName(CRNURL crnUrl) {
        if (crnUrl != null) {
            String urlStr = crnUrl.urlStr;
            if (!TextUtils.isEmpty(urlStr)) {
                String initialPage = CRNURL.getQueryIgnoreCase("initialPage", urlStr);
                if (TextUtils.isEmpty(initialPage)) {
                    initialPage = "defaultPage";
                }
                return initialPage;
            }
        }
        return null;
    }

    /**
     * 是否需要修复AndroidX顶部视图消失，按黑白名单[product][page]判断
     *
     * @param crnUrl 当前页面url
     * @return 是否需要处理
     */
    public static boolean needFixAndroidXTopDisappear(CRNURL crnUrl) {
        if (crnUrl == null || mCRNFixAndroidXViewConfig == null) {
            return false;
        }
        String productName = crnUrl.getProductName();
        String initPageName = getInitialPageName(crnUrl);
        if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(initPageName)) {
            return false;
        }
        if (mCRNFixAndroidXViewConfig.enable) {
            if (mCRNFixAndroidXViewConfig.blackList == null) {
                return true;
            }
            List<String> list = mCRNFixAndroidXViewConfig.blackList.get(productName);
            return list == null || (!list.contains("*") && !list.contains(initPageName));
        } else {
            if (mCRNFixAndroidXViewConfig.whiteList == null) {
                return false;
            }
            List<String> list = mCRNFixAndroidXViewConfig.whiteList.get(productName);
            return list != null && (list.contains("*") || list.contains(initPageName));
        }
    }

    /**
     * Whether V3 is enabled for the product by the CRNMapParser config
     */
    public static boolean enableV3FromProduct(String productName) {
        if (StringUtil.isEmpty(productName)) {
            return false;
        }
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNMapParser");
        if (configModel != null) {
            JSONObject configContent = configModel.configJSON();
            if (configContent != null) {
                boolean isEnable = configContent.optBoolean("test");
                if (isEnable) {
                    return true;
                }
                JSONArray products = configContent.optJSONArray("productNames");
                if (products != null && products.length() > 0) {
                    for (int i = 0; i < products.length(); i++) {
                        if (productName.equals(products.optString(i))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否进行mapperCompare
     */
    public static boolean enableMapperCompare() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNMapParser");
        if (configModel != null) {
            JSONObject configContent = configModel.configJSON();
            if (configContent != null) {
                return configContent.optBoolean("compare");
            }
        }
        return false;
    }


    /**
     * Turns the CRNDeviceTypeStrategy flags into a code. onlyLoad gives 1 and wins over
     * compileMeanwhile, which gives 2. Neither flag, or no config, gives 0.
     */
    public static int deviceTypeStrategy() {
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNDeviceTypeStrategy");
        if (config != null) {
            JSONObject configJSON = config.configJSON();
            if (configJSON != null) {
                if (configJSON.optBoolean("onlyLoad")) {
                    return 1;
                } else if (configJSON.optBoolean("compileMeanwhile")) {
                    return 2;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }


    /**
     * Reads delayTime from the same category; 1000 when the key, the JSON or the category is
     * missing.
     */
    public static long postDelayTime() {
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNDeviceTypeStrategy");
        if (config != null) {
            JSONObject configJSON = config.configJSON();
            if (configJSON != null) {
                return configJSON.optLong("delayTime", 1000);
            }
        }
        return 1000;
    }

    /**
     * The reset flag of CRNDeviceTypeStrategy; false by default.
     */
    public static boolean reloadTimeEnable() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNDeviceTypeStrategy");
        if (configModel != null) {
            JSONObject configContent = configModel.configJSON();
            if (configContent != null) {
                return configContent.optBoolean("reset", false);
            }
        }
        return false;
    }

    /**
     * A fetchBlackList match returns false even when V3Enable is true. Then V3Enable enables every
     * other product; otherwise an exact fetchWhiteList match is needed. Example: V3Enable true and
     * fetchBlackList ["rn_a"] give false for rn_a and true for rn_b.
     */
    public static boolean enableFetchV3(String productName) {
        CtripMobileConfigManager.CtripMobileConfigModel fetchv3Config = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNFetchV3");
        if (fetchv3Config != null) {
            JSONObject fetchv3JSON = fetchv3Config.configJSON();
            if (fetchv3JSON != null) {
                JSONArray fetchBlackList = fetchv3JSON.optJSONArray("fetchBlackList");
                if (fetchBlackList != null && fetchBlackList.length() > 0) {
                    for (int i = 0; i < fetchBlackList.length(); i++) {
                        if (productName.equals(fetchBlackList.optString(i))) {
                            return false;
                        }
                    }
                }
                boolean enableAllFetchV3 = fetchv3JSON.optBoolean("V3Enable", false);
                if (enableAllFetchV3) {
                    return enableAllFetchV3;
                } else {
                    JSONArray whiteList = fetchv3JSON.optJSONArray("fetchWhiteList");
                    if (whiteList != null && whiteList.length() > 0) {
                        for (int i = 0; i < whiteList.length(); i++) {
                            if (productName.equals(whiteList.optString(i))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Defaults to true when the category, its JSON or the key is missing, so local-first stays on
     * unless the config sets it to false.
     */
    public static boolean enableLocalFirst() {
        CtripMobileConfigManager.CtripMobileConfigModel fetchConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNConfig");
        if (fetchConfig != null) {
            JSONObject fetchJSON = fetchConfig.configJSON();
            if (fetchJSON != null) {
                return fetchJSON.optBoolean("enableLocalFirst", true);
            }
        }
        return true;
    }

    /**
     * CRN fetch配置
     */
    public static boolean enableFetchFromCache(String productName) {
        if (StringUtil.isEmpty(productName)) {
            return false;
        }
        CtripMobileConfigManager.CtripMobileConfigModel fetchConfig = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNConfig");
        if (fetchConfig != null) {
            JSONObject fetchJSON = fetchConfig.configJSON();
            if (fetchJSON != null) {
                JSONArray blackList = fetchJSON.optJSONArray("fetchBlackList");
                if (blackList != null && blackList.length() > 0) {
                    for (int i = 0; i < blackList.length(); i++) {
                        if (productName.equals(blackList.optString(i))) {
                            return false;
                        }
                    }
                }
                boolean enableAll = fetchJSON.optBoolean("enableFetch", false);
                if (enableAll) {
                    return enableAll;
                } else {
                    JSONArray whiteList = fetchJSON.optJSONArray("fetchWhiteList");
                    if (whiteList != null && whiteList.length() > 0) {
                        for (int i = 0; i < whiteList.length(); i++) {
                            if (productName.equals(whiteList.optString(i))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * False for an empty separator or a missing config. A separator listed in resCheckBlackList
     * returns true at once. Otherwise enableResCheck must be on and the separator must not be
     * listed in resCheckWhiteList. All matching is exact list membership.
     */
    public static boolean enableResCheck(String separator) {
        if (StringUtil.isEmpty(separator)) {
            return false;
        }
        if (crnResMemoryLoadConfig == null) {
            return false;
        } else {
            if (crnResMemoryLoadConfig.resCheckBlackList != null) {
                if (crnResMemoryLoadConfig.resCheckBlackList.contains(separator)) {
                    return true;
                }
            }
            if (crnResMemoryLoadConfig.enableResCheck) {
                return crnResMemoryLoadConfig.resCheckWhiteList == null
                        || !crnResMemoryLoadConfig.resCheckWhiteList.contains(separator);
            }
        }
        return false;
    }


    /**
     * Requires API level 29 or higher. A separator in whiteList returns true whatever enable says.
     * Otherwise enable must be true and the separator must not be in blackList. Example: enable
     * true and blackList ["x"] give true for "y" and false for "x".
     */
    public static boolean enableLoadResFromMemory(String separator) {
        if (StringUtil.isEmpty(separator)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        if (crnResMemoryLoadConfig == null) {
            return false;
        } else {
            if (crnResMemoryLoadConfig.whiteList != null) {
                if (crnResMemoryLoadConfig.whiteList.contains(separator)) {
                    return true;
                }
            }
            if (crnResMemoryLoadConfig.enable) {
                return crnResMemoryLoadConfig.blackList == null
                        || !crnResMemoryLoadConfig.blackList.contains(separator);
            }
        }
        return false;
    }

    /**
     * 是否降级使用CRNBaseActivity
     *
     * @param crnUrl 当前页面url
     * @return 无配置时默认降级
     */
    public static boolean isForceToUserCRNBaseActivity(CRNURL crnUrl) {
        if (mCRNPreloadConfig == null) {
            return true;
        }
        if (crnUrl == null || TextUtils.isEmpty(crnUrl.urlStr)) {
            return true;
        }
        if (mCRNPreloadConfig.disableFirstBatchInstancePreRender && !tastePreInstanceAndCheckReRenderSupported(crnUrl)) {
            return true;
        }
        String productName = crnUrl.getProductName();
        if (mCRNPreloadConfig.enable) {
            // Enabled mode: a null blackList map or an empty product name forces the fallback.
            // Otherwise the fallback is forced only when the product's list names "*" or the page.
            if (mCRNPreloadConfig.blackList == null || TextUtils.isEmpty(productName)) {
                return true;
            }
            String initPageName = getInitialPageName(crnUrl);
            List<String> list = mCRNPreloadConfig.blackList.get(productName);
            return list != null && (list.contains("*") || list.contains(initPageName));
        } else {
            // Disabled mode: a null whiteList map or an empty product name gives false. Otherwise
            // the fallback is forced unless the product's list names "*" or the page.
            if (mCRNPreloadConfig.whiteList == null || TextUtils.isEmpty(productName)) {
                return false;
            }
            String initPageName = getInitialPageName(crnUrl);
            List<String> list = mCRNPreloadConfig.whiteList.get(productName);
            return list == null || !(list.contains("*") || list.contains(initPageName));
        }
    }

    //true means can use default, false means do not use default
    private static boolean tastePreInstanceAndCheckReRenderSupported(CRNURL crnurl) {
        ReactHostImpl reactHost = CRNReactHostCacheManager.getInstanceIfExist(crnurl, JSExecutorType.MIXED, true);
        if (reactHost == null) {
            reactHost = CRNReactHostCacheManager.getInstanceIfExist(crnurl, JSExecutorType.HERMES, true);
        }
        if (reactHost == null) {
            return false;
        }
        // A host with no instance info, or with a finish time of 0, counts as supported and
        // returns true.
        if (reactHost != null && reactHost.getCRNInstanceInfo() != null && reactHost.getCRNInstanceInfo().commonInstanceLoadFinishTime > 0) {
            boolean isFirstBatchInstance = reactHost.getCRNInstanceInfo().instanceID.endsWith("_1")
                    || reactHost.getCRNInstanceInfo().instanceID.endsWith("_2");
            // The window is inclusive. With the default of 60000 ms, instance "x_1" finished 30000
            // ms ago gives false, and finished 90000 ms ago gives true; IDs ending in other
            // suffixes give true at once.
            boolean reachInstanceDelayedTime = System.currentTimeMillis() - reactHost.getCRNInstanceInfo().commonInstanceLoadFinishTime <= mCRNPreloadConfig.disableFirstBatchInstancePreRenderTime;
            if (isFirstBatchInstance && reachInstanceDelayedTime) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Delete dir for some business code errors
     *
     * @param errorStr incoming stack
     * @return if need delete and which dir need delete (needDelete, deleteCommon)
     */
    public static Pair<Boolean, Boolean> deleteDirWhenError(String errorStr) {
        if (TextUtils.isEmpty(errorStr)) {
            return null;
        }

        if (crnErrorConfig != null && !crnErrorConfig.enable) {
            return null;
        }

        // Must remove
        for (CRNErrorConfigItem item : mustDelDirErrorsList) {
            if (item != null && (errorStr != null && item.errMsg != null) && errorStr.contains(item.errMsg)) {
                return new Pair<>(item.deleteBu, item.deleteCommon);
            }
        }


        if (crnErrorConfig == null || crnErrorConfig.delDirErrorsList == null) {
            // If not configured, use the default delete list
            for (CRNErrorConfigItem item : defaultDelDirErrorsList) {
                if (item != null && (errorStr != null && item.errMsg != null) && errorStr.contains(item.errMsg)) {
                    // Default only remove current bu package
                    return new Pair<>(item.deleteBu, item.deleteCommon);
                }
            }
        } else {
            for (CRNErrorConfigItem item : crnErrorConfig.delDirErrorsList) {
                if (item != null && (errorStr != null && item.errMsg != null) && errorStr.contains(item.errMsg)) {
                    return new Pair<>(item.deleteBu, item.deleteCommon);
                }
            }
        }


        return null;
    }

    /**
     * Starts from the ROM answer given by RomUtil's three checks, which is the result when no font
     * config is loaded. With a config, an exact device-model match in forceSetList returns true
     * and wins over forceNotSetList, which returns false. Models in neither list keep the ROM
     * answer.
     */
    public static boolean forceSetFont(CRNURL crnUrl) {
        boolean isForceSystemFont = RomUtil.isOppo() || RomUtil.isVivo() || RomUtil.isMiui();

        if (crnFontConfig == null) {
            return isForceSystemFont;
        }

        String deviceModel = DeviceUtil.getDeviceModel();
        if (crnFontConfig.forceSetList != null && crnFontConfig.forceSetList.contains(deviceModel)) {
            return true;
        }

        if (crnFontConfig.forceNotSetList != null && crnFontConfig.forceNotSetList.contains(deviceModel)) {
            return false;
        }

        return isForceSystemFont;
    }

    public static boolean needLogCRNAPI() {
        return sNeedLogCRNAPI;
    }

    /**
     * Target type of the CRNBlockConfig category; the field initializers are its defaults.
     */
    @ProguardKeep
    public static class CRNBlockConfig {
        public boolean enable = true;
        public long blockTime = 1000;
        public long offsetTime = 3000;
    }

    @ProguardKeep
    public static class CRNFontConfig {
        public boolean enable = true;
        public List<String> forceSetList;
        public List<String> forceNotSetList;
    }

    /**
     * A null delDirErrorsList makes deleteDirWhenError use its built-in default list. enable false
     * turns off every deletion, the must-delete list included.
     */
    @ProguardKeep
    public static class CRNErrorConfig {
        public boolean enable = true;
        public List<CRNErrorConfigItem> delDirErrorsList;
    }

    /**
     * errMsg is matched as a substring of the error text. deleteBu and deleteCommon become the
     * first and second values of the returned Pair, and they start as true and false unless set.
     */
    @ProguardKeep
    public static class CRNErrorConfigItem {
        public String errMsg;
        public boolean deleteBu = true;
        public boolean deleteCommon = false;

        public CRNErrorConfigItem() {
        }

        public CRNErrorConfigItem(String errMsg, boolean deleteBu, boolean deleteCommon) {
            this.errMsg = errMsg;
            this.deleteBu = deleteBu;
            this.deleteCommon = deleteCommon;
        }
    }

    /**
     * enable, whiteList and blackList drive enableLoadResFromMemory, and the resCheck trio drives
     * enableResCheck. Both flags start off.
     */
    @ProguardKeep
    public static class CRNResMemoryLoadConfig {
        public boolean enable = false;
        public List<String> whiteList;
        public List<String> blackList;
        public boolean enableResCheck = false;
        public List<String> resCheckWhiteList;
        public List<String> resCheckBlackList;
    }

    /**
     * Page lists keyed by product name, where "*" stands for every page. enable picks blacklist
     * mode over whitelist mode in needFixAndroidXTopDisappear.
     */
    @ProguardKeep
    public static class CRNFixAndroidXViewConfig {
        public boolean enable = false;

        public Map<String, List<String>> whiteList;
        public Map<String, List<String>> blackList;
    }

    /**
     * Hybrid: 常驻预加载配置, 黑白名单[module][page]
     */
    @ProguardKeep
    public static class CRNPreRenderConfig {
        /**
         * Read by isAllowPreloadV2 as a master switch, and by isForceToUserCRNBaseActivity to
         * choose blacklist or whitelist mode.
         */
        public boolean enable = true;

        public boolean usePreloadV2 = false;// true: 走V2版本
        public Map<String, List<String>> blackList;
        public Map<String, List<String>> whiteList;

        /**
         * With this flag on, isForceToUserCRNBaseActivity forces the fallback while a first-batch
         * instance finished its common load no more than disableFirstBatchInstancePreRenderTime ms
         * ago.
         */
        public boolean disableFirstBatchInstancePreRender = true;
        public long disableFirstBatchInstancePreRenderTime = 60000;//ms

        //Hybrid: JS层预渲染配置，黑白名单[module][page]
        public boolean renderable = false;// true: 走预渲染

        /**
         * Lists read only by isAllowPreRenderBiz: rBlackList when renderable is true, rWhiteList
         * otherwise.
         */
        public Map<String, List<String>> rBlackList;
        public Map<String, List<String>> rWhiteList;
    }

    /**
     * enable picks blacklist mode (true) or whitelist mode (false) in allowUseDirectlyCallback,
     * which matches entries case-insensitively. isServiceInUseDirectlyBlackList reads blackList
     * alone, case-sensitively.
     */
    @ProguardKeep
    public static class CRNQuickResponseConfig {
        public boolean enable = false;

        public boolean enableBuffer = false;

        //@return Immediate use service black list and white list
        public List<String> blackList;
        public List<String> whiteList;

        public List<String> bBlackList;
        public List<String> bWhiteList;
    }

    @ProguardKeep
    public static class CRNRestoreToQuitConfig {
        /**
         * Maps product name to initial page names, with "*" meaning every page; read by
         * allowCRNPageRestoreToQuit.
         */
        public Map<String, List<String>> quitList;
    }

    /**
     * Host-side hooks for the React Native runtime, passed to init. getContextConfig returns a
     * no-op version with empty lists when none was given.
     */
    public interface CRNContextConfig {
        //getApplication
        Application getApplication();

        //getCurrentActivity
        Activity getCurrentActivity();

        //reuse instance
        CRNReactHostCacheManager.ReuseInstanceConfig getReuseInstanceConfig();

        //shadow support
        CRNActivityShadow getCRNActivityShadow();

        CRNFragmentShadow getCRNFragmentShadow();

        void registerBusinessTurboModule();

        void correctCurrentActivity(CtripBaseActivity runningActivity);

        //return whether there is a resumed activity
        boolean hasResumedActivity();

        //return whether UBT log should be blocked or not
        boolean blockUBTLogByProductName(Map<String, ?> tags);

        //return device info map
        Map<String, String> getDeviceInfo();

        //channel info
        NativeChannelModule.ChannelInfo getChannelInfo();

        //@return whether to hide the debug icon for auto testing
        boolean disableDebugIconForAutoTest(Activity activity);

        //@return sync load script or not
        boolean syncLoadScript();

        //network hook
        NativeCRNHTTPClientModule.CRNNetworkHook getCRNNetworkHook();

        //extInitParams
        Bundle getExtInitParams(String moduleName);

        //check and set cookie for crn http client module
        void checkToSetCookie();

        //针对每个rctAppcontext添加额外的nativeModule
        List<NativeModule> getExtNativeModules(ReactApplicationContext reactContext);

        List<ViewManager> getExtViewManagers(ReactApplicationContext reactContext);

        List<ReactPackage> getExtReactPackages();

        /**
         * add some extPlugins
         */
        List<CRNPlugin> getExtCRNPlugins();

        //IgnoreSoLib load failed
        boolean ignoreSoLibLoadFailed();

        //A/BTest render type
        String renderABType();

        /**
         * isAllowPreloadV2 refuses everything except a URL opt-in unless this returns true and
         * getExtCRNPlugins is non-null.
         */
        boolean isCRNConfigReady();

        boolean isAutoTestConfig();

        String getSubEnv();

        boolean needHookResource();

        void logMarketPagePerformance(String page, String perfTitle, Map<String, String> tags);

        void sendLoadFailFeedback(String moduleName, String version, String startTime, String errorMessage, String errorDetail);

    }

    /**
     * Navigation hooks from the host; getRouterConfig returns a no-op version before init.
     */
    public interface CRNRouterConfig {
        //open crn page
        boolean openUrl(Context context, String url, String originInfo);

        //go home
        void gotoHome(Activity context);

        //page manager
        IPageManager getPageManager();

        //log crn page
        void logCRNPage(String logMsg);

        //crn profile
        void handleCRNProfile(Activity activity);
    }

    /**
     * Loading, error and mask UI supplied by the host. init reads getCRNKeyboardInputFinishText
     * only once and passes it to the resource helper.
     */
    public interface CRNUIConfig {
        int getCRNLoadingViewResId();

        String getLoadingText();

        String getLoadingFailedText();

        String getRetryText();

        String getToastPermissionMsg();

        String getLoadingFailFeedbackText();

        String getCRNKeyboardInputFinishText();

        void onShowError(Context context);

        int getCRNActivityLayoutResId();

        int getCRNFragmentLayoutResId();

        void showIconView(Activity activity, String moduleName, ReadableMap source, Callback handler);

        void hideIconView(Activity activity, String moduleName, ReadableMap source, Callback handler);

        void showMaskView(Activity activity, NativeLoadingModule.ProgressParams progressParams, NativeLoadingModule.OnMaskBackCallback onMaskBackCallback);

        void hideMaskView(Activity activity, String moduleName, ReadableMap source, Callback handler);

        void showIconicLoadingV2(Activity activity, NativeLoadingModule.ProgressParams progressParams, NativeLoadingModule.OnMaskBackCallback onMaskBackCallback);

        void hideIconicLoadingV2(Activity activity, String moduleName, ReadableMap source, Callback handler);

        //clear loading mask and customer alert dialogs
        void clearMaskAndDialogs(Activity activity);
    }
}
