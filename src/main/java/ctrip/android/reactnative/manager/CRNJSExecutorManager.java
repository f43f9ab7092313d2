/*
 * Chooses, for each CRN product, whether its bundle runs on the Hermes engine or the MIXED
 * executor, and starts Hermes bytecode compiles through HermesCompileV2. The singleton's
 * constructor loads remote "HermesConfig" and "CRNCacheConfig" asynchronously and copies two
 * compile flags into the "crn_hermes_config" SharedPreferences so the next launch starts with
 * them. The `_crn_config_v6` marker file in a module directory joins the two halves: a compile
 * deletes it before starting and rewrites it on success, needCompileHermesHBC skips compiling
 * while it exists, and HERMES is only returned when it exists. compileSourceMap carries the Source
 * of each product's latest compile request through to the finish metric.
 */
package ctrip.android.reactnative.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.react.bridge.UiThreadUtil;

import ctrip.android.hermesv2.HermesCompileV2;
import ctrip.android.hermesv2.OnHermesCompileDoneCallback;
import ctrip.android.pkg.PackageModel;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.pkg.util.PackageV3Config;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.crn.instance.JSExecutorType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理JS引擎的选择策略
 */
public class CRNJSExecutorManager {

    /**
     * Trigger of a compile request; PackageInstall maps to compile priority 3 and every other
     * value (and null) to 4, and the constant's name is reported as "source" in the start and
     * finish metrics.
     */
    public enum Source{
        BusinessLoad, // 业务加载动作引发的
        PackageInstall, // 安装资源引发的
        BusinessPreLoad, // 业务预期引发的加载动作
    }

    /**
     * Keyed by product name, so only the latest request's Source per product is kept; written just
     * before runCompileTask and removed when the done callback reports for that product.
     */
    private static Map<String,Source> compileSourceMap = new ConcurrentHashMap<String, Source>();
    //pc下默认为true
    private Boolean parallelCompileEnable = null;//是否启用新的pc编译队列

    /**
     * Empty until useHermesV2 finds a config; it is both the key of the per-device tuning object
     * in HermesConfig and a field of the finish metric.
     */
    private String mDeviceTypeLevel = "";       // 设备类型level
    /**
     * Comes only from remote HermesConfig and is not persisted, so it reads false on every launch
     * until that config arrives.
     */
    private boolean enableHermesRetry = false; // 是否开启热更新失败退回母包自动重试
    /**
     * Null until CRNCacheConfig is parsed; while null, isRemoveCachedInstance answers false for
     * every key.
     */
    private CachedConfig cachedConfig; // CRNExecutor缓存相关的配置
    /**
     * Null until remote HermesConfig is parsed; while null, hermesEnable treats Hermes as on and
     * the remote blacklists are skipped.
     */
    private HermesConfig hermesConfig; // Hermes相关的配置
    private boolean mEnableCtripHermes = false;
    // 子任务运行的数量
    private int concurrentTaskCount = 2;
    // 线程数缩放系数A
    private double threadScalingFactorA = 1.0;
    // 线程数缩放系数B
    private int threadScalingFactorB = 2;
    // 设置整体Hermes编译的同步/异步属性
    private boolean async = false;
    // binComparison 实验组
    private String mExperimentGroup = "";

    /**
     * Starts from the value persisted by an earlier launch (false if never stored) and is replaced
     * once remote HermesConfig arrives; passed to every runCompileTask call.
     */
    private boolean enableIncrement;

    public boolean isEnableCtripHermes() {
        return mEnableCtripHermes;
    }
    /**
     * Holds the persisted enableIncrement and enableBuildCache flags plus the "enable" override
     * written by enableHermesForTest, which hermesEnable checks before the remote config.
     */
    private SharedPreferences hermesSP;

    /**
     * In-memory only and only ever added to here; consulted by hermesEnableForProduct but not by
     * hermesBakCompileEnableForProduct.
     */
    private Set<String> mLocalHermesBlackModule = new HashSet<String>();

    /**
     * 已经启用最新Office版本的业务
     */
    private Set<String> mReloadExectutorAllowSet;

    //编译缓存
    private boolean enableBuildCache;
    //是否启用新的编译队列
    private boolean enableCompilePool;
    //编译缓存位置
    private String mCompileCacheRoot;

    /**
     * Parsed from CRNCacheConfig; with disableCached at its default true, isRemoveCachedInstance
     * reports every cache key that is not in cachedWhiteList.
     */
    @ProguardKeep
    public static class CachedConfig {
        public boolean disableCached = true;
        public List<String> cachedWhiteList;
    }

    /**
     * Parsed from the remote HermesConfig content; this class reads enable, both blacklists,
     * enableIncrement, enableBuildCache, useNewHermesCompiler, enableHermesRetry and
     * enableCtripHermes from it.
     */
    @ProguardKeep
    public static class HermesConfig {
        public boolean enable = true;                   // 是否开启
        public List<String> blackList;                  // 黑名单列表
        public List<String> bakCompileBlackList;        // 后台编译黑名单列表
        public boolean enableFake = false;              // 是否开启Fake Hermes
        public boolean enableBundle = false;            // 是否启用Hermes Bundle
        public boolean enableMixedMode = false;         // 是否启用混链高优先级
        public boolean enableIncrement;                 // 是否启用Hermes增量编译（相对于上个版本的修改部分编译，复用之前的字节码）
        public boolean enableBuildCache;                // 是否启用编译缓存（相对于之前编译过，且注册了清理接口的编译路径，直接从cache中获取字节码，此cache为上一次的编译产物）
        public boolean useNewHermesCompiler;                // 使用新的hermes编译队列
        public boolean enableHermesRetry;               // 是否开启热更新失败退回母包自动重试
        public boolean enableCtripHermes;               // 是否开启内部版本
    }

    /**
     * Returns the holder's instance, which the JVM creates once, on the first call, when
     * InstanceHolder is initialised.
     */
    public static CRNJSExecutorManager INSTANCE(){
        return InstanceHolder.instance;
    }

    private static class InstanceHolder{
        public static final CRNJSExecutorManager instance = new CRNJSExecutorManager();
    }

    /**
     * 初始化HermesCompile
     */
    private void initHermesService() {
        // Runs on the UI thread only so that the compiler instance is created there; the returned
        // value is discarded.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getHermesCompileV2();
            }
        });
    }

    /**
     * Requires FoundationContextHolder to already hold a context, because the preferences are read
     * from it directly; cached flags are loaded before the remote callbacks are registered so
     * compiles have values to use until config arrives.
     */
    public CRNJSExecutorManager(){
        //初始化编译节点目录
        initHermesBuildCacheRoot();
        mReloadExectutorAllowSet = new HashSet<String>();
        hermesSP = FoundationContextHolder.getContext().getSharedPreferences("crn_hermes_config",Context.MODE_PRIVATE);
        enableIncrement = hermesSP.getBoolean("enableIncrement", false);
        enableBuildCache = hermesSP.getBoolean("enableBuildCache", true);
        // Until this callback runs, the fields it sets keep their persisted or default values.
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("HermesConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                try {
                    if (configModel != null && configModel.configContent != null) {
                        // Only enableIncrement and enableBuildCache are written back to
                        // preferences; enableCompilePool, enableHermesRetry and mEnableCtripHermes
                        // fall back to false on the next launch until the config arrives again.
                        hermesConfig = JsonUtils.parse(configModel.configContent, HermesConfig.class);
                        if (hermesConfig != null) {
                            enableIncrement = hermesConfig.enableIncrement;
                            hermesSP.edit().putBoolean("enableIncrement", hermesConfig.enableIncrement).apply();
                            enableBuildCache = hermesConfig.enableBuildCache;
                            hermesSP.edit().putBoolean("enableBuildCache", hermesConfig.enableBuildCache).apply();
                            enableCompilePool = hermesConfig.useNewHermesCompiler;
                            enableHermesRetry = hermesConfig.enableHermesRetry;
                            mEnableCtripHermes = hermesConfig.enableCtripHermes;
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, so every flag keeps its previous value.
                    LogUtil.e("error when in getCtripMobileConfigModel HermesConfig");
                }
            }
        },true);

        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("CRNCacheConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel configModel) {
                // Parses only when the content is present and also yields a JSON object; otherwise
                // cachedConfig stays as it was.
                if (configModel != null && configModel.configJSON() != null) {
                    if (configModel != null && configModel.configContent != null) {
                        cachedConfig = JsonUtils.parse(configModel.configContent, CachedConfig.class);
                    }
                }
            }
        },true);
        // Started last, after both config callbacks are registered.
        initHermesService();
    }

    /*
     *  返回输入路径对应的最终编译路径，新路径可能存在不同的pkgid
     * */
    public String getCompilePath(String productName){
        // Prefers the live module directory when it holds a hot-update package (pkgId different
        // from the base V6 id), then the backup directory under the same test, and otherwise falls
        // back to the live directory even if neither qualifies.
        String oPath = PackageUtil.getHybridModuleDirectoryPath(productName); // office path
        String bPath = PackageUtil.toBeRenamedBackPathForPackage(productName); // 备份路径

        if(needHermesCompile(oPath, productName)){
            return oPath;
        }
        else if(needHermesCompile(bPath, productName)){
            return bPath;
        }
        return oPath;
    }

    /*
     * 是否需要编译
     * inputCompilePath  编译路径
     * productName       产品线名称
     * */
    private boolean needHermesCompile(String inputCompilePath, String productName) {
        // True only if the directory exists, package info can be read from it, its pkgId is
        // non-empty and it differs from RNUtils.getV6PackageID; for example, pkgId "123" against
        // base id "100" gives true, and equal ids give false.
        File resPathDir = new File(inputCompilePath);

        if(resPathDir.exists()) {

            PackageModel packageModel = PackageUtil.getPackageInfoFormPath(inputCompilePath);

            if(packageModel == null) return false;

            String pkgId = packageModel.getPkgId();

            if (StringUtil.isEmpty(pkgId)){
                return false;
            }
            String bPkgId = RNUtils.getV6PackageID(productName); // 基础包的pkid

            if(!pkgId.equals(bPkgId)){  // 热更资源
                return true;
             }
        }
        return false;
    }

    /**
     * HermesLocalBlack是否生效
     * @return true 生效，false 不生效
     */
    public boolean useHermesLocalBlack() {
        // Reads the synchronously cached HermesConfig on each call; a missing config, missing JSON
        // or missing key all give false.
        CtripMobileConfigManager.CtripMobileConfigModel configModel =
                CtripMobileConfigManager.getMobileConfigModelByCategory("HermesConfig");
        if (configModel != null) {
            JSONObject configJSON = configModel.configJSON();
            if (configJSON != null) {
                return configJSON.optBoolean("useHermesLocalBlack", false);
            }
        }
        return false;
    }


    /**
     * 是否使用PC编译
     */
    public boolean useHermesV2() {
        // Loads the flag and the compile tuning fields once; if the config is absent, the null
        // check below turns the flag into true, and it is cached so the config is never read
        // again.
        if(parallelCompileEnable==null) {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("HermesConfig");
            if (configModel != null) {
                JSONObject configJSON = configModel.configJSON();
                if (configJSON != null) {
                    parallelCompileEnable = configJSON.optBoolean("parallelCompileEnable", false);

                    // async, the experiment group and the device tuning are filled in here only,
                    // so before any useHermesV2 call compiles run with the field defaults.
                    async = configJSON.optBoolean("async", false);

                    mExperimentGroup = configJSON.optString("ExperimentGroup");

                    mDeviceTypeLevel = DeviceUtil.getDeviceTypeLevelV2().name();

                    // The device level's enum name selects a nested object; for a level named X,
                    // concurrentTaskCount is read from configJSON.X.concurrentTaskCount.
                    JSONObject deviceConfigJSON = configJSON.optJSONObject(mDeviceTypeLevel);

                    if (null != deviceConfigJSON) {
                        // Missing keys fall back to 2, 1.0 and 2, the same as the field
                        // initialisers.
                        concurrentTaskCount = deviceConfigJSON.optInt("concurrentTaskCount", 2);
                        threadScalingFactorA = deviceConfigJSON.optDouble("threadScalingFactorA", 1.0);
                        threadScalingFactorB = deviceConfigJSON.optInt("threadScalingFactorB", 2);
                    }
                }
            }
        }
        // A config that exists but lacks "parallelCompileEnable" has already cached false above;
        // only a missing config reaches this default of true.
        if (parallelCompileEnable == null) {
            parallelCompileEnable = true;
        }
        return parallelCompileEnable;
    }


    /**
     * Context.getDir creates "hermescompile2" under app storage if needed; mCompileCacheRoot stays
     * null when there is no context.
     */
    private void initHermesBuildCacheRoot() {
        if (FoundationContextHolder.getContext() != null){
            File hermesCompileCache = FoundationContextHolder.getContext().getDir("hermescompile2", Context.MODE_PRIVATE);
            if(hermesCompileCache != null && hermesCompileCache.exists()){
                mCompileCacheRoot = hermesCompileCache.getAbsolutePath();
            }
        }
    }

    /**
     * Fetches the compiler through HermesCompileV2.getInstance on every call instead of caching it
     * in a field.
     */
    private HermesCompileV2 getHermesCompileV2() {
        return HermesCompileV2.getInstance(FoundationContextHolder.getContext());
    }

    /**
     * 在当前的环境下，采用什么JS引擎执行产品线内的JSBundle
     * @param crnurl 产品线名称
     * @return 推荐使用的JS引擎
     */
    public JSExecutorType getJSExecutorTypeForProduct(CRNURL crnurl) {
        return  innerGetJSExecutorTypeForProduct(crnurl);
    }

    /**
     * Checks run in a fixed order and the first match wins: global switch, reload allow set,
     * product blacklists, compiled artefacts present, size comparison, then marker cleanup; only a
     * request that passes them all gets HERMES.
     */
    private JSExecutorType innerGetJSExecutorTypeForProduct(CRNURL crnurl) {
        if(!hermesEnable()){
            return JSExecutorType.MIXED;
        }

        // The file names below are appended to the directory path without a separator, so they
        // only land inside the module directory when that path already ends with one.
        String productName = crnurl.getProductName();

        // bundle路径
        String moduleDirectoryPath = PackageUtil.getHybridModuleDirectoryPath(productName);

        // 配置文件路径
        String crnConfigV6Path = moduleDirectoryPath + "_crn_config_v6";

        // JSModule路径
        String moduleJSPath = moduleDirectoryPath + "js-modules";

        // HBCModule路径
        String moduleHBCPath = moduleDirectoryPath + "hbc-modules";

        // bundle文件路径（Hermes）
        String moduleBundlePath = moduleDirectoryPath + "rn_business.js";

        // bundle文件路径（WIN32V8）
        String moduleW32v8BundlePath =  moduleDirectoryPath + "rn_business.jsbundle";

        String moduleHbcBundlePath = moduleDirectoryPath + "rn_business.hbcbundle";

        // Stays empty when no in-use package is found, which also disables the reload allow-set
        // check below.
        String currentUseV6PkgId = "";
        String currentUseV6PkgName = productName;
        PackageModel inUsePackage = PackageUtil.getInUsePackageIfo(currentUseV6PkgName);
        if (inUsePackage != null){
            currentUseV6PkgId = inUsePackage.packageID;
        }
        // The presence of rn_business.jsbundle marks the product as also shipping a plain JS
        // bundle.
        boolean useJSCSoSO = false;
        if (FileUtil.isFileExist(moduleW32v8BundlePath)){
            useJSCSoSO = true;
        }
        currentUseV6PkgName = crnurl.getProductName();
        // 已登记重新加载执行器的业务包，存在JS bundle时使用MIXED

        if(!TextUtils.isEmpty(currentUseV6PkgName)&&!TextUtils.isEmpty(currentUseV6PkgId)&&mReloadExectutorAllowSet.contains(currentUseV6PkgName+currentUseV6PkgId)&&(useJSCSoSO||FileUtil.isFileExist(moduleBundlePath)||FileUtil.isFileExist(moduleJSPath))){
            return JSExecutorType.MIXED;
        }

        if (!hermesEnableForProduct(crnurl.getProductName())){
            return JSExecutorType.MIXED;
        }

        // HERMES needs both the compile marker and rn_business.hbcbundle; if either is absent, as
        // during a compile, MIXED is used.
        if (!(FileUtil.isFileExist(crnConfigV6Path)&&FileUtil.isFileExist(moduleHbcBundlePath))){
            return JSExecutorType.MIXED;
        }

        File  jscBundleFile= new File(moduleW32v8BundlePath);
        File hbcBundleFile = new File(moduleHbcBundlePath);
        // When both bundles exist, HERMES is kept only if the hbc file is strictly larger; e.g.
        // hbc 800 KB against jsbundle 1 MB returns MIXED.
        if(useJSCSoSO&&(hbcBundleFile.length()<=jscBundleFile.length() )){
            return JSExecutorType.MIXED;
        }
        // Deleting the marker here means the next preHermesCompile finds no marker and queues a
        // compile for this product again.
        if(useJSCSoSO && !PackageV3Config.enableOfficeHermesCompile() &&PackageV3Config.enableDeleteOfficeHermes() && useOfficeHermes(currentUseV6PkgName)){
            FileUtil.delFile(crnConfigV6Path);
            return JSExecutorType.MIXED;
        }


        return JSExecutorType.HERMES;
    }


    /**
     * True only when the module directory and its `_crn_config_v6` exist and the file parses as
     * JSON whose "version" is exactly "v2"; empty, unparsable or version-less content gives false.
     */
    public static boolean useOfficeHermes(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return false;
        String v6Path = PackageUtil.getHybridModuleDirectoryPath(pkgName);
        if (TextUtils.isEmpty(v6Path)) {
            return false;
        }
        File practicalFile = new File(v6Path);
        if (!practicalFile.exists())
            return false;
        String configV6Path = v6Path + File.separator + "_crn_config_v6";
        File crnConfigV6 = new File(configV6Path);
        if (!crnConfigV6.exists())
            return false;
        String crnConfigV6Str = FileUtil.file2String(crnConfigV6);
        if (TextUtils.isEmpty(crnConfigV6Str)) {
            return false;
        }
        // The substring test skips JSON parsing for markers that cannot contain a version; a
        // JSONException falls through to false.
        if (crnConfigV6Str.contains("version")) {
            try {
                JSONObject configJson = new JSONObject(crnConfigV6Str);
                return "v2".equals(configJson.optString("version"));
            } catch (JSONException e) {
                //ignore
            }
        }
        return false;
    }

    /**
     * 推荐使用的JS引擎
     * @return JavaScriptExecutorType的类型，目前只有MIXED/HERMES两种
     */
    public JSExecutorType getSuggestJSExecutor(){
        // Looks only at the global switch, with no product or file checks.
        if(hermesEnable()){
            return JSExecutorType.HERMES;
        }
        return JSExecutorType.MIXED;
    }

    /**
     * 是否启用Hermes引擎
     * @return true：是，false：否
     */
    public boolean hermesEnable(){
        // Precedence is the stored test override, then remote HermesConfig.enable, then true when
        // no config has arrived yet.
        if(hermesSP.contains("enable")){
            return hermesSP.getBoolean("enable", true);
        } else {
            if(hermesConfig==null){
                return  true;
            }
            return hermesConfig.enable;
        }
    }

    /**
     * Empty names are ignored; there is no removal, so a name stays blocked for the life of the
     * process.
     */
    public void addLocalHermesBlackList(String pkgName) {
        if (StringUtil.isNotEmpty(pkgName)) {
            this.mLocalHermesBlackModule.add(pkgName);
        }
    }
    /**
     * 对指定的业务，是否允许使用Hermesg引擎
     * @param productName 业务的名称/productname
     * @return true：是，false：否
     */
    public boolean hermesEnableForProduct(String productName){
        if(!hermesEnable()){
            return false;
        }

        // Null product names are safe here, since HashSet and List both accept null in contains.
        if (mLocalHermesBlackModule != null && mLocalHermesBlackModule.size() > 0 && mLocalHermesBlackModule.contains(productName)) {
            // 本地黑名单
            return false;
        }

        // 数据中台黑名单
        if(hermesConfig!=null && hermesConfig.blackList!=null && hermesConfig.blackList.contains(productName)){
            return false;
        }

        return true;
    }

    /**
     * 后台不仅要确保该业务的 blackList 为 false 同时也要确保 bakCompileBlackList 为 false
     */
    public boolean hermesBakCompileEnableForProduct(String productName){
        // Unlike hermesEnableForProduct, the local in-memory blacklist is not consulted; only the
        // global switch and the two remote lists can block background compiles.
        if(!hermesEnable()){
            return false;
        }

        // blackList 黑名单优先级最高，不允许该业务进行bak编译
        if(hermesConfig!=null && hermesConfig.blackList!=null && hermesConfig.blackList.contains(productName)){
            return false;
        }

        // 后台不允许编译该业务的 bak 文件
        if(hermesConfig!=null && hermesConfig.bakCompileBlackList!=null && hermesConfig.bakCompileBlackList.contains(productName)){
            return false;
        }

        return true;
    }

    /** 当前所有的业务是否强制使用hermes
     * @param enable true 强制使用Hermes，false 不强制
     */
    public void enableHermesForTest(boolean enable){
        // Persisted, so it keeps overriding the remote enable flag across launches until the
        // preference is removed.
        hermesSP.edit().putBoolean("enable", enable).apply();
    }

    /**
     * Compiles the live module directory only, and only when Hermes is allowed for the product and
     * no `_crn_config_v6` marker is present there.
     */
    public void preHermesCompile(String productName, String from,Source source) {
        if (TextUtils.isEmpty(productName)) {
            return ;
        }
        String moduleDirectoryPath = PackageUtil.getHybridModuleDirectoryPath(productName);

        if (TextUtils.isEmpty(moduleDirectoryPath)) {
            return;
        }

        if(needCompileHermesHBC(productName,moduleDirectoryPath)){
            forceHermesCompile(productName,moduleDirectoryPath,from,source);
        }
    }

    /**
     * Ignored unless the target path contains the product name as a substring, the same validity
     * rule that forceHermesCompileV2 applies.
     */
    public void stopHermesCompile(String productName ,String targetCompilePath, String from) {
        if(TextUtils.isEmpty(productName) || TextUtils.isEmpty(targetCompilePath) || !targetCompilePath.contains(productName)){
            return ;
        }
        getHermesCompileV2().stopCompileTaskAndProcess(productName,targetCompilePath);
    }

    /**
     * Treats callers that give no Source as a package install, so they get priority 3.
     */
    public void forceHermesCompile(String productName, String targetCompilePath, String from) {
        forceHermesCompile(productName,targetCompilePath,from,Source.PackageInstall);
    }

    /**
     * Steps run in a fixed order: resolve the package id, validate and dedupe, install the done
     * callback, clear the stale source and marker, record the new source, start the task, then log
     * the start metric.
     */
    private void forceHermesCompileV2(final String productName, final String targetCompilePath, final String from,final Source source) {
        final boolean isCompiling;
        int priority = 4;
        if (source == Source.PackageInstall) {
            priority = 3;
        }


        // The package id read from the target path is preferred; if none can be read, the
        // product's in-use package id is used instead.
        final String[] pkgId = new String[1];
        PackageModel packageModel = PackageUtil.getPackageInfoFormPath(targetCompilePath);

        if(packageModel != null) {
            pkgId[0] = packageModel.getPkgId();
        }else{
            pkgId[0]= PackageUtil.inUsePkgIdForProduct(productName);
        }

        // Invalid when the name or path is empty, the path does not contain the name, or Hermes is
        // blocked for the product.
        final boolean validTask = !(TextUtils.isEmpty(productName) || TextUtils.isEmpty(targetCompilePath) || !targetCompilePath.contains(productName)||!hermesEnableForProduct(productName));
        if (!validTask) {
            isCompiling = false;
        } else {
            // Asked only for valid tasks, so a second request for a product, path and package
            // already being compiled is cancelled instead of queued.
            isCompiling = getHermesCompileV2().isBusinessCompiling(productName, targetCompilePath, pkgId[0]);
        }

        // 参数无效或该业务正在编译时，取消本次编译
        if(!validTask || isCompiling){
            // The cancel metric reports both causes under one event, told apart by the isCompiling
            // field.
            LogUtil.e("[CRN Performance Cancel V2]" + productName + ", packageId:" + pkgId[0] + ", targetPath:" + targetCompilePath);

            Map<String, Object> metricParams = new HashMap<>();
            metricParams.put("from", from);
            metricParams.put("packageId", pkgId[0]);
            metricParams.put("productName", productName);
            metricParams.put("inUsePkgIdFromFile", pkgId[0]);
            metricParams.put("inputCompilePath", targetCompilePath);
            metricParams.put("isCompiling", String.valueOf(isCompiling));
            metricParams.put("enableIncrement",String.valueOf(enableIncrement));
            UBTLogUtil.logMetric("o_crn_hermes_compile_cancel", 1, metricParams);
            return;
        }

        if (LogUtil.xlgEnabled()) {
            getHermesCompileV2().setDebugAble(true);
        }

        // Inside the callback, productName, pkgId and priority are its own parameters and shadow
        // the outer ones, so the metrics use the values reported by the compiler.
        getHermesCompileV2().setHermesCompileDoneCallback(new OnHermesCompileDoneCallback() {
            @Override
            public void onHermesCompileDone(String productName, String targetPath, String pkgId, long queueTime, long appTime, int ret, long threadCount, int priority, boolean incrementalSupport, boolean isCompileSuccess, String errorCode) {
                String _crn_pkg_version = getBasePackageVersion(targetPath);
                LogUtil.e("[CRN Performance onHermesCompileDone V2]" + productName + ", packageId:" + pkgId + ", targetPath:" + targetPath
                        + ", compileResult:" + errorCode + ", costTime:" + appTime+ ", incremetal:" + incrementalSupport + ", pkgVersion:" + _crn_pkg_version);

                // On success the marker is recreated as the toString form of a map holding pkgId,
                // plus version "v2" when office Hermes compile is enabled; this is what makes the
                // HERMES check and needCompileHermesHBC see the output as done.
                if (isCompileSuccess) {
                    String configPath = targetPath + "/" + "_crn_config_v6";

                    // 编译成功后重新写入v6配置文件
                    if (FileUtil.isFileExistPlus(configPath)) {
                        FileUtil.delFile(configPath);
                    }

                    Map<String,String> metricParams = new HashMap<>();
                    metricParams.put("pkgId", pkgId);
                    if(PackageV3Config.enableOfficeHermesCompile()){
                        metricParams.put("version","v2");
                    }
                    FileUtil.writeToFile(metricParams.toString(), configPath);

                }

                Map<String, Object> metricParams = new HashMap<>();
                metricParams.put("productName", productName);
                metricParams.put("parallelcompile", "1");           // 1: 带有并行编译属性
                metricParams.put("targetPath", targetPath);
                metricParams.put("packageId", pkgId);
                metricParams.put("DeviceTypeLevel", mDeviceTypeLevel);
                metricParams.put("concurrentTaskCount", concurrentTaskCount);
                metricParams.put("threadScalingFactorA", threadScalingFactorA);
                metricParams.put("threadScalingFactorB", threadScalingFactorB);
                metricParams.put("ExperimentGroup", mExperimentGroup);
                metricParams.put("async", async ? "1" : "0");
                metricParams.put("enableOfficeHermesCompile",PackageV3Config.enableOfficeHermesCompile()?"1":"0");

                // 各种时间

                // 优先级
                metricParams.put("priority", priority);
                // 总的时间 = 排队时间 + CRNApp端编译时间
                metricParams.put("totalTime", queueTime + appTime);
                // totalTime adds queue and compile time; e.g. 200 ms queued plus 1500 ms compiling
                // is logged as 1700.
                metricParams.put("costTime", appTime);
                metricParams.put("queueTime",queueTime);

                // 是否成功
                metricParams.put("result", isCompileSuccess ? "true" : "false");

                // Hermes 编译是否是增量编译
                metricParams.put("incremental", incrementalSupport + "");

                metricParams.put("_crn_pkg_version", _crn_pkg_version);

                metricParams.put("err_code", errorCode + "");

                metricParams.put("inUsePkgIdFromFile", PackageUtil.inUsePkgIdForProduct(productName));

                // Removing the entry here keeps the map from holding finished products; a missing
                // entry simply leaves "source" out of the metric.
                Source compileSource = compileSourceMap.remove(productName);
                if (compileSource != null) {
                    metricParams.put("source", compileSource.name());
                }
                metricParams.put("inputCompilePath", targetPath);

                UBTLogUtil.logMetric("o_crn_hermes_compile_finish", 1, metricParams);
            }

            @Override
            public void onLowMemory() {
                Map<String,Object> metricParams = new HashMap<>();
                metricParams.put("status", "onLowMemory");
                UBTLogUtil.logMetric("o_crn_hermes_compile_status",1,metricParams);
            }
        });
        // 移除之前记录的source
        compileSourceMap.remove(productName);

        // 删除编译配置,代表重新进行编译工作
        String configPath = targetCompilePath + "/" + "_crn_config_v6";

        // Deleting the marker before compiling means that while the compile runs, or if it fails,
        // the product resolves to MIXED and preHermesCompile will request the compile again.
        if (FileUtil.isFileExistPlus(configPath)) {
            FileUtil.delFile(configPath);
        }

        // Stored after the unconditional removal above, so a null source leaves no stale entry
        // from an earlier request.
        if (source != null) {
            compileSourceMap.put(productName,source);
        }

        // Passes the tuning fields as they stand now; they hold their defaults unless useHermesV2
        // has already read HermesConfig.
        getHermesCompileV2().runCompileTask(productName, targetCompilePath,pkgId[0], priority, enableIncrement, concurrentTaskCount, threadScalingFactorA,
                threadScalingFactorB, async, PackageV3Config.enableOfficeHermesCompile());

        LogUtil.e("[CRN Performance runCompileTask V2]" + productName + ", packageId:" + pkgId[0] + ", targetPath:" + targetCompilePath);

        Map<String, Object> metricParams = new HashMap<>();
        metricParams.put("from", from);
        metricParams.put("packageId", pkgId[0]);
        metricParams.put("productName", productName);
        metricParams.put("inUsePkgIdFromFile", pkgId[0]);
        metricParams.put("inputCompilePath", targetCompilePath);
        if(source!=null) {
            metricParams.put("source", source.name());
        }
        metricParams.put("isCompiling", String.valueOf(isCompiling));
        UBTLogUtil.logMetric("o_crn_hermes_compile_start", 1, metricParams);
    }


    /**
     * 强制进行Hermes编译
     * @param productName 编译的产品线的名称
     */
    public void forceHermesCompile(final String productName, final String targetPath, final String from,final Source source) {

        // Both branches go to forceHermesCompileV2; the call matters for its side effect of
        // loading the compile tuning fields before the task starts.
        if(useHermesV2()){
            forceHermesCompileV2(productName,targetPath,from,source);
            return ;
        }
        forceHermesCompileV2(productName,targetPath,from,source);

    }

    /**
     * Returns the constant "v5" for any path; used only as the package version in the finish log
     * and metric.
     */
    public String getBasePackageVersion(String moduleDirectoryPath) {
        String  bPkgVer = "v5";

        return bPkgVer;
    }

    /**
     * False when Hermes is blocked for the product or the path is empty; otherwise true only while
     * the `_crn_config_v6` marker, found by appending to the path, is absent.
     */
    private boolean needCompileHermesHBC(String productName, String moduleDirectoryPath){
        if (!hermesEnableForProduct(productName)){
            return false;
        }

        if(!TextUtils.isEmpty(moduleDirectoryPath)){
            String crnConfigV6Path  = moduleDirectoryPath+"_crn_config_v6";

            if (FileUtil.isFileExist(crnConfigV6Path)){
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 是否需要移除缓存的实例
     * @param cacheKeyFn 全名缓存key
     * @return true 是 false 否
     */
    public boolean isRemoveCachedInstance(String cacheKeyFn){
        // Removes nothing until CRNCacheConfig arrives or when disableCached is false; otherwise
        // every key is removed unless it appears in cachedWhiteList, e.g. a missing whitelist
        // removes all keys.
        if (cachedConfig == null) return false;
        if(!cachedConfig.disableCached) return false;
        return cachedConfig.cachedWhiteList == null || !cachedConfig.cachedWhiteList.contains(cacheKeyFn);
    }

    /**
     * Callers should pass the product name followed directly by the package id, the form
     * innerGetJSExecutorTypeForProduct looks up; empty strings are ignored.
     */
    public synchronized void putReloadExecutorPackageId(String reloadExectutorAllowSetString) {
        if (TextUtils.isEmpty(reloadExectutorAllowSetString)){
            return;
        }
        if (mReloadExectutorAllowSet.contains(reloadExectutorAllowSetString)){
            return;
        }
        mReloadExectutorAllowSet.add(reloadExectutorAllowSetString);

    }

    /**
     * 获取 hermes 回滚开关
     */
    public boolean enableHermesRetry(){
        return enableHermesRetry;
    }


    /**
     * 是否启用增量编译
     * @return true 启用
     */
    public boolean enableIncrement() {
        return enableIncrement;
    }
}
