/*
 * Boots the app's shared libraries and wires host callbacks into them. init is the main entry and
 * runs its steps in order: the foundation layer first, then business, UI, network and bus
 * settings, native library loading, the CRN and hybrid WebView containers, URL routing, crash and
 * performance monitoring, payment, image loading, location parameters and permission prompts. Most
 * steps register an anonymous interface implementation whose methods the libraries call later, so
 * much of the behaviour here runs long after init returns. initUBTIfNeed, initSecurityFireWall and
 * packageInit are separate public entries, and static constants such as APP_ID, SOURCEID and
 * INNER_VERSION are read by many of these callbacks.
 */
package ctrip.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseInfoProvider;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTBusinessManager;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.common.logging.FLog;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags;
import com.facebook.react.internal.featureflags.ReactNativeNewArchitectureFeatureFlagsDefaults;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.facebook.soloader.SoLoader;

import ctrip.android.basebusiness.BaseBusinessConfig;
import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionConfig;
import ctrip.android.basebusiness.permission.dialog.CTPermissionTipInfoMode;
import ctrip.android.basebusiness.remote.triptools.TripToolsManager;
import ctrip.android.basebusiness.sotp.ISOTPSenderBusiness;
import ctrip.android.basebusiness.sotp.SOTPSenderConfig;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardDialog;
import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardType;
import ctrip.android.basebusiness.utils.AppBootUtil;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basebusiness.utils.DownloadFileManager;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.crash.CrashContextProvider;
import ctrip.android.crash.CtripCrashConfig;
import ctrip.android.crash.CtripCrashManager;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.paybase.utils.uri.PayUriManager;
import ctrip.android.pkg.PackageCacheManager;
import ctrip.android.reactnative.CRNActivityShadow;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNFragmentShadow;
import ctrip.android.reactnative.CRNProvider;
import ctrip.android.reactnative.IPageManager;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.manager.CRNReactHostCacheManager;
import ctrip.android.reactnative.modules.NativeCRNHTTPClientModule;
import ctrip.android.reactnative.modules.NativeChannelModule;
import ctrip.android.reactnative.modules.NativeLoadingModule;
import ctrip.android.reactnative.plugins.CRNLogPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.tools.CRNLoggingDelegate;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5UBTPlugin;
import ctrip.android.view.h5.util.H5Util;
import ctrip.android.view.h5v2.util.URLMappingUtil;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.base.ui.mediatools.util.CTMediaToolsPermissionsUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CTUsageStatistics;
import ctrip.business.crnwebview.RNCWebViewPackage;
import ctrip.business.orm.DbManage;
import ctrip.business.performance.CTMonitor;
import ctrip.business.performance.config.CTMonitorBackEventConfig;
import ctrip.business.performance.config.CTMonitorBlockConfig;
import ctrip.business.performance.config.CTMonitorClickBlockConfig;
import ctrip.business.performance.config.CTMonitorConfig;
import ctrip.business.performance.config.CTMonitorHitchConfig;
import ctrip.business.performance.config.CTMonitorMemoryConfig;
import ctrip.business.performance.config.CTMonitorMemoryConfigV2;
import ctrip.business.performance.config.CTMonitorOpenUrlConfig;
import ctrip.business.performance.config.CTMonitorQuickClickConfig;
import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.core.AlbumFilterConfig;
import ctrip.business.pic.album.core.CameraFilterCallback;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.picker.CRNPickerManager;
import ctrip.base.ui.mediatools.plugin.crn.CRNAssetSelectViewManager;
import ctrip.base.ui.mediatools.plugin.crn.CRNCameraViewManager;
import ctrip.business.plugin.h5.H5AlbumPlugin;
import ctrip.business.plugin.h5.H5VideoPlugin;
import ctrip.business.plugin.h5.calendar.H5CalendarPlugin;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.common.bus.BusInit;
import ctrip.common.config.CRNRouter;
import ctrip.common.config.HybridRouter;
import ctrip.common.crn.CRNBusinessPlugin;
import ctrip.common.crn.CRNCallPlugin;
import ctrip.common.crn.CRNLocatePlugin;
import ctrip.common.crn.CRNServerPushPlugin;
import ctrip.common.crn.CRNTurboModuleInit;
import ctrip.common.crn.CRNURLPlugin;
import ctrip.common.crn.CRNUserPlugin;
import ctrip.common.crn.views.CRNMaskViewHelper;
import ctrip.common.db.DBManager;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.hybrid.SSLUtil;
import ctrip.common.hybrid.location.LocationPermissionHandlerImpl;
import ctrip.common.hybrid.pluginv2.H5BusinessPlugin;
import ctrip.common.hybrid.plugin.H5EventPlugin;
import ctrip.common.hybrid.plugin.H5HyAppPlugin;
import ctrip.common.hybrid.plugin.H5HySharePlugin;
import ctrip.common.hybrid.plugin.H5HyWebViewPlugin;
import ctrip.common.hybrid.plugin.H5LocatePlugin;
import ctrip.common.hybrid.plugin.H5NavBarPlugin;
import ctrip.common.hybrid.plugin.H5PagePlugin;
import ctrip.common.hybrid.plugin.H5PermissionPlugin;
import ctrip.common.hybrid.plugin.H5PermissionPlugin2;
import ctrip.common.hybrid.plugin.H5SharePlugin;
import ctrip.common.hybrid.plugin.H5StoragePlugin;
import ctrip.common.hybrid.plugin.H5UBTEnvPlugin;
import ctrip.common.hybrid.plugin.H5UtilPlugin;
import ctrip.common.login.AccountManager;
import ctrip.common.net.CTNetworkInitializer;
import ctrip.common.schema.CommonSchemHandler;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.common.sotp.SOTPBusinessHandler;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.common.util.BootPermissionUtil;
import ctrip.common.util.ImageLoaderInitUtil;
import ctrip.common.view.dialog.CtripDialogCallBackContainer;
import ctrip.common.view.dialog.CtripDialogExchangeModel;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.common.view.dialog.CtripDialogManager;
import ctrip.common.view.dialog.CtripDialogType;
import ctrip.crn.image.CRNAssetResourceHandler;
import ctrip.crn.image.CRNImageSizeCheckHandler;
import ctrip.crn.image.CRNImageUrlHandler;
import ctrip.crn.image.CRNLocalSourceHandler;
import ctrip.crn.image.CRNResourceUriHelper;
import ctrip.crn.image.CRNStatusContentChangeHandler;
import ctrip.crn.keyboard.CRNKeyboardDialog;
import ctrip.crn.keyboard.CRNKeyboardEditText;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.crouter.core.CTRouterHandlerCenter;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CTUrlHandlerConfig;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.crouter.core.ICTUriInterceptor;
import ctrip.foundation.schema.CtripSchemaUtil;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提前启动的第三方库的初始化代码
 */
public class BaseLibInit {

    /** APP_ID **/
    public static final String APP_ID = "5107";

    /**
     * 父业务版本号
     **/
    public static final String VERSION_NAME = "4.0.5";

    public static final String UBT_APPID = "5107";

    /**
     * SYSTEMCODE and LANGUAGE go into getParamsJson as "syscode" and "lang"; SYSTEMCODE is also
     * passed to FoundationLibConfig.init in both run modes.
     */
    public final static String SYSTEMCODE = "32";
    public final static String LANGUAGE = "01";
    public final static String AUTH = "";
    public final static String SAUTH = "";

    /**
     * SOURCEID must stay declared above SID_SELF: static fields initialise in textual order, and
     * SID_SELF parses it once at class load. Later assignments to SOURCEID therefore change
     * neither SID_SELF nor SOURCEID_INT. SOURCEID is sent as "sid" in getParamsJson, as the CRN
     * channel source ID and sid, as the hybrid "sourceId" and as the firewall sid.
     */
    public static String SOURCEID = "8892";
    public static final int SID_SELF = Integer.parseInt(SOURCEID);
    /**
     * SOURCEID_INT starts as the parsed value, 8892 with the current SOURCEID, and getConstantCode
     * in initBaseBusinessUI publishes it under "SOURCEID_INT". Because it is not final, it can
     * drift from SID_SELF if reassigned.
     */
    public static int SOURCEID_INT = SID_SELF;
    // 金力SID
    public static final int SID_JINLI = 8081;

    /**
     * INNER_VERSION feeds FoundationLibConfig.init, the hybrid init JSON key "internalVersion" and
     * the firewall's getInnerVersion.
     */
    public static final String INNER_VERSION = "873.006"; //子业务小版本号

    public static WebView firstWebView;

    /**
     * The privacy-mode BaseInfoProvider in initFoundation reports USER_ID as the user ID. The
     * normal-mode provider ignores it and asks AccountManager instead. It starts empty.
     */
    public static String USER_ID = "";

    public static String ServerSubEnvValue = "";
    public static int PORT_TEST = 443;
    public static int PAYMENT_PORT_TEST;

    public static String SERVER_IP_TEST = "10.2.29.231";
    public static String PAYMENT_IP_TEST = "10.3.2.86";


    public final static String SERVERSUBENV = "server_sub_env";
    //FAT
    public final static String SERVERIPPARAMNAME = "androidPhoneEnvIP";
    public final static String SERVERPORTPARAMNAME = "androidPhoneEnvPort";
    //Payment
    public final static String SYSTEM_PARAM_PAYMENT_SERVER_IP = "iphone_payment_server_Ip";
    public final static String SYSTEM_PARAM_PAYMENT_SERVER_PORT = "iphone_payment_server_Port";
    public final static String SYSTEM_PARAMETER_FILE = "SystemParams";

    /**
     * initConfigIfNeed checks configFlag before it registers the keyboard dialog provider.
     */
    private static boolean configFlag = false;

    //生产参数
    public static final String MAIN_IP_SPECIAL_PRODUCT = "203.0.113.10";
    public static final String PAYMENT_IP_SPECIAL_PRODUCT = "203.0.113.10";
    public static final int MAIN_PORT_SPECIAL_PRODUCT = 443;
    public static final int PAYMENT_PORT_SPECIAL_PRODUCT = 443;

    /**
     * Calls SoLoader.init with the merged open-source library mapping. An IOException there is
     * rethrown unchecked, so start-up stops instead of continuing without native libraries. A
     * failure to install the CRNLoggingDelegate for FLog is only printed.
     */
    public static void loadLibrary() {
        try {
            SoLoader.init(FoundationContextHolder.getApplication(), OpenSourceMergedSoMapping.INSTANCE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            FLog.setLoggingDelegate(new CRNLoggingDelegate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared request-parameter object: the syscode, lang, sid and cver constants, the
     * live client ID and an empty ctok. Each entry of a non-empty addExtraMap becomes a {"name",
     * "value"} object in an "extension" array; for example, {"a": 1} gives "extension": [{"name":
     * "a", "value": 1}], in HashMap iteration order. A null or empty map leaves the key out. Any
     * exception is printed and the partly filled object is still returned, so the result is never
     * null.
     */
    private static JSONObject getParamsJson(HashMap<String, Object> addExtraMap) {
        //常规参数
        JSONObject commonParams = new JSONObject();
        try {
            commonParams.put("syscode", BaseLibInit.SYSTEMCODE);
            commonParams.put("lang", BaseLibInit.LANGUAGE);
            commonParams.put("cid", ClientID.getClientID());
            commonParams.put("ctok", "");
            commonParams.put("cver", BaseLibInit.VERSION_NAME);
            commonParams.put("sid", BaseLibInit.SOURCEID);
            if (addExtraMap != null && addExtraMap.keySet().size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String key : addExtraMap.keySet()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", key);
                    jsonObject.put("value", addExtraMap.get(key));
                    jsonArray.put(jsonObject);
                }
                commonParams.put("extension", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }

    /**
     * 初始化业务库
     */
    public static void init(final Context context) {

        /* 初始化基础库 */
        initFoundation(context, false);

        /* 交易业务配置 */
        initBaseBusiness();

        /* ui配置 */
        initBaseBusinessUI();

        /* 网络配置 */
        initNetwork();

        /* 初始化bus */
        initBus();

        // Native libraries load after initBus and before initCRN. Moving this call after initCRN
        // would start the CRN setup before SoLoader.init has run.
        loadLibrary();

        /* 初始化rn */
        initCRN(context);

        /* hybrid*/
        initHybrid();

        // HybridInitV2.initHybrid runs right after the first hybrid configuration, so both hybrid
        // setups are done before initCTRouter registers HybridRouter.
        HybridInitV2.initHybrid();

        /* router*/
        initCTRouter();

        /* crash*/
        initCrash(context);

        /* performance monitor: every module on (block at Matrix's 700 ms, the hitch model's frame times) */
        CTMonitor.init(new CTMonitorConfig.Builder()
                .setEnvCallback(new CTMonitorConfig.EnvCallback() {
                    // getApmExtMap rebuilds the extra map through getAppStatusInfo each time the
                    // monitor asks, so logtime and networkType reflect the moment of the report
                    // rather than start-up. The block, hitch and memory sub-configs below set
                    // explicit values. The quick-click, click-block, open-URL and back-event
                    // configs use their builders' defaults.
                    @Override
                    public Map<String, Object> getApmExtMap() {
                        return getAppStatusInfo(context);
                    }

                    @Override
                    public String getMCDAppId() {
                        return APP_ID;
                    }
                })
                .setAppBootTime(MainApplication.APP_BOOT_TIMESTAMP)
                .setBlockConfig(new CTMonitorBlockConfig.Builder().setBlockTime(700).setAnrTime(5000).reportBlock(true).reportAnr(true).build())
                .setHitchConfig(new CTMonitorHitchConfig.Builder().setEnableJankDetect(true).setClickBlockTime(150)
                        .setScrollDropTime(48).setScrollBlockTime(150).setScrollFrozenTime(500).build())
                .setMemoryConfig(new CTMonitorMemoryConfig.Builder().setEnabled(true).setCheckedInterval(60_000).setJavaRate(0.8)
                        .setNativeUsed(300).setReportThreshold(3).setReportSize(5).setListMaxSize(10).build())
                .setMemoryConfigV2(new CTMonitorMemoryConfigV2.Builder().setEnabled(true).setCheckedInterval(60_000).setJavaRate(0.8)
                        .setNativeUsed(300).setReportThreshold(3).setReportSize(5).setListMaxSize(10).setDeltaThreshold(100)
                        .setJavaStartRapidGrowthThreshold(0.6).setJavaRapidGrowthThreshold(1).setNativeStartRapidGrowthThreshold(200)
                        .setNativeRapidGrowthThreshold(1).setDeltaJVMThreshold(0.2).setDeltaCThreshold(100)
                        .setDeltaJVMIncOverThreshold(0.2).setDeltaCIncOverThreshold(100).build())
                .setQuickClickConfig(new CTMonitorQuickClickConfig.Builder().build())
                .setClickBlockConfig(new CTMonitorClickBlockConfig.Builder().build())
                .setOpenUrlConfig(new CTMonitorOpenUrlConfig.Builder().build())
                .setBackEventConfig(new CTMonitorBackEventConfig.Builder().build())
                .build());

        /* init pay*/
        initPay(context);

        /* 初始化 urlUtil */
        CtripURLUtil.setIsOtherApp(true);
        initPageDuration();

        /* 初始化*/
        ImageLoaderInitUtil.initCtripImageLoader(context);

        // getParamsJson(null) adds no "extension" array, so the location library receives only the
        // six common fields as a JSON string.
        String commonParamsJson = getParamsJson(null).toString();

        /* 初始化地图 */
        CTLocationUtil.setCtripCityParams(
                Env.isFAT() ? "FAT" : (Env.isUAT() ? "UAT" : ""),  //测试地图环境
                BaseLibInit.APP_ID, //appid
                commonParamsJson, //commonparams 普通参数
                MainApplication.mainApplication
        );

        /* 初始化 permission */
        CTPermissionHelper.setPermissionTipDialogEnable(true);

        //定位权限提示文案
        String detailContent = "推荐附近的优质旅游资源、用车定位等";
        // The list holds a single tip, for the location permission type, with the detail text
        // above. It is handed to CTPermissionHelper after tip dialogs are enabled.
        CTPermissionTipInfoMode ctPermissionTipInfoMode = new CTPermissionTipInfoMode(CTPermissionTipInfoMode.PermissionTypeEnum.LOCATION, detailContent);
        List<CTPermissionTipInfoMode> list = new ArrayList<CTPermissionTipInfoMode>();
        list.add(ctPermissionTipInfoMode);
        CTPermissionHelper.setCTPermissionTipInfoMode(list);

        // TripToolsManager.tryStartTripTools is the last step, after every library above has been
        // configured.
        TripToolsManager.tryStartTripTools();
    }

    /**
     * Forwards each page-view event that LogUtil reports, with its page ID and business extra
     * data, to CTUsageStatistics.pageChangeTrigger.
     */
    private static void initPageDuration() {
        LogUtil.setUBTPageViewListener(new UBTBusinessManager.IUBTExtraKeyDataListener() {
            @Override
            public void onResult(String pageId, Map<String, String> businessExtraData) {
                CTUsageStatistics.getInstance().pageChangeTrigger(pageId, businessExtraData);
            }
        });
    }

    /**
     * Sends the payment module its start-up values through the bus under "payment/init": the app
     * ID, an empty value and a callback URI. It uses the context passed to init. It then gives
     * CtripPayInit a URI manager backed by PayUriImpl and a share implementation.
     */
    private static void initPay(Context context) {
        /**
         * 初始化支付参数
         */
        Bus.callData(context, "payment/init", BaseLibInit.APP_ID, "", "welfarectripalipay://authorize");

        CtripPayInit.INSTANCE.setUriManager(new PayUriManager(new PayUriImpl()));
        CtripPayInit.INSTANCE.setOpenShare(new ctrip.android.pay.common.remote.PayShareImpl());
    }

    /**
     * Wires the base UI layer to the app. The log config forwards every page, code and trace call
     * unchanged to CtripActionLogUtil. The business config publishes the two source-ID constants
     * and passes page navigation to the payment module through the bus with a null context.
     */
    private static void initBaseBusinessUI() {
        BaseUIConfig.init(new BaseUIConfig.BaseUILogConfig() {
            @Override
            public int createPageviewIdentify() {
                return CtripActionLogUtil.createPageviewIdentify();
            }

            @Override
            public void logCode(String code) {
                CtripActionLogUtil.logCode(code);
            }

            @Override
            public void logPage(String page, Map<String, Object> pagePVID) {
                CtripActionLogUtil.logPage(page, pagePVID);
            }

            @Override
            public void logPage(String page, Map<String, Object> pagePVID, Map<String, String> extra) {
                CtripActionLogUtil.logPage(page, pagePVID, extra);
            }

            @Override
            public void logTrace(String key, Map<String, Object> map) {
                CtripActionLogUtil.logTrace(key, map);
            }

            @Override
            public void logTrace(String key, Object value, Map<String, String> extra) {
                CtripActionLogUtil.logTrace(key, value, extra);
            }
        }, new BaseUIConfig.BaseUIBusinessConfig() {
            @Override
            public Map<String, Integer> getConstantCode() {
                Map<String, Integer> map = new HashMap<>();
                // getConstantCode builds a fresh map on each call; with the current values it is
                // {"SOURCEID_INT": 8892, "SID_JINLI": 8081}.
                map.put("SOURCEID_INT", SOURCEID_INT);
                map.put("SID_JINLI", BaseLibInit.SID_JINLI); //金力sid
                return map;
            }

            @Override
            public void goNext(Class targetClass, CacheBean cacheBean, CtripBussinessExchangeModel model, Fragment fragment, FragmentActivity fragmentActivity) {
                // goNext and getTargetNow pass their arguments to "payment/goNext" and
                // "payment/getTargetNow" in the order they receive them.
                Bus.callData(null, "payment/goNext", targetClass, cacheBean, model, fragment, fragmentActivity);
            }

            @Override
            public void getTargetNow(CtripBussinessExchangeModel model, Fragment fragment, FragmentActivity fragmentActivity) {
                Bus.callData(null, "payment/getTargetNow", model, fragment, fragmentActivity);
            }
        });
    }


    /**
     * UBT初始化
     *
     * @param context
     */
    public static void initUBTIfNeed(Context context) {
        // Starts the UBT agent with APP_ID, the client ID and whether this is the main process. It
        // uses DEV for any test environment and PRD otherwise. Global variables from
        // getAppStatusInfo are set only for a non-null context. Any Exception is printed and
        // swallowed rather than thrown to the caller.
        try {
            String cid = ClientID.getClientID();
            Environment env = Env.isTestEnv() ? Environment.DEV : Environment.PRD;
            boolean isMainProcess = AppInfoUtil.isMainProcess(FoundationContextHolder.getApplication());
            UBTMobileAgent.getInstance().init(context, APP_ID, cid, isMainProcess, env);
            if (context != null) {
                HashMap<String, Object> addInfo = getAppStatusInfo(context);
                UBTMobileAgent.getInstance().setGlobalVars(addInfo);
            }
            // 跳过主进程检查
            UBTInitiator.getInstance().setBlockMainProcessCheck(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册CTRouter
     */
    public static void initCTRouter() {

        // Maps each URI handler to a priority number: CRNRouter at 0 and HybridRouter at 5. The
        // map goes into the router config below together with the pre-handle interceptor.
        Map<CtripUriHandler, Integer> ctripUriHandlerMap = new HashMap<>();

        CRNRouter crnRouter = new CRNRouter();
        HybridRouter hybridRouter = new HybridRouter();
        ctripUriHandlerMap.put(crnRouter, 0);
        ctripUriHandlerMap.put(hybridRouter, 5); // handler优先级

        //config开关
        ICTUriInterceptor uriInterceptor = new ICTUriInterceptor() {
            @Override
            public boolean intercept(CTUriRequest ctUriRequest, CTRouterHandlerCenter ctRouterHandlerCenter) {

                // When the request allows URL mapping, the mapped URL replaces the request's URL
                // only if the lookup returns a non-empty string; otherwise the original URL is
                // kept. The handler centre then processes a copy built from the possibly updated
                // request, and its result becomes the interceptor's result.
                if (ctUriRequest.isUrlMappingEnable()) {
                    String mappingUrl = URLMappingUtil.getMappingUrl(ctUriRequest.getUrl());
                    if (!StringUtil.isEmpty(mappingUrl)) {
                        ctUriRequest.setUrl(mappingUrl);
                    }
                }
                return ctRouterHandlerCenter.process(new CTUriRequest.Builder().copy(ctUriRequest));
            }

        };
        CTUrlHandlerConfig config = new CTUrlHandlerConfig.Builder().handlers(ctripUriHandlerMap)
                .preHandleInterceptor(uriInterceptor).build();
        // CTRouter.init takes the handlers and interceptor first; the switch handler below is set
        // on the already initialised router.
        CTRouter.init(config);

        //跳转 config
        CTRouter.ISwitchHandler switchHandler = new CTRouter.ISwitchHandler() {

            @Override
            public boolean switchToOpenUrl() {
                // Reads "enable" from the "CTRouterConfig" mobile config and returns its inverse.
                // The value defaults to true when the model, its JSON or the key is missing. So no
                // config gives false, while {"enable": false} gives true.
                boolean enable = true;
                CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTRouterConfig");

                if (configModel != null) {
                    JSONObject configJson = configModel.configJSON();
                    if (configJson != null) {
                        enable = configJson.optBoolean("enable", true);
                    }
                }

                return !enable;
            }

            @Override
            public boolean switchToGoToH5Container() {
                // Uses the same pattern with "disableGoToContainer", which also defaults to true.
                // The result is true only when the config explicitly sets that key to false.
                boolean disable = true;
                CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTRouterConfig");

                if (configModel != null) {
                    JSONObject configJson = configModel.configJSON();
                    if (configJson != null) {
                        disable = configJson.optBoolean("disableGoToContainer", true);
                    }
                }

                return !disable;
            }

            @Override
            public boolean switchGoToH5Container(Context context, String curUrl, String title, String customUA,
                                                 boolean isShowShare, boolean needService, String pageCode) {
                // Always opens the H5 container through CtripH5Manager and reports true.
                // switchOpenUrl below does nothing and reports false.
                CtripH5Manager.goToH5Container(context, curUrl, title, customUA, isShowShare, needService, pageCode);
                return true;
            }

            @Override
            public boolean switchOpenUrl(Context context, String curUrl, String title) {
                return false;
            }
        };

        CTRouter.setSwitchHandler(switchHandler);
    }

    /**
     * Bus初始化
     */
    private static void initBus() {
        // BusManager receives BusInit here. This runs before initPay and before the CRN and hybrid
        // callbacks that call Bus.callData.
        BusManager.init(new BusInit());
    }

    /**
     * 偏基础Lib初始化，某些业务库需要提前初始化的，放这里
     */
    public static void initFoundation(Context context, boolean privacyMode) {
        /** 启动并初始化有关加密的类 */
        EncodeUtil.setInfo(true, context);

        //增加Ctrip schema 处理器
        CtripSchemaUtil.addSchemaHandler(new CommonSchemHandler());

        // In privacy mode the provider reports restricted mode and an empty client ID. It returns
        // null for the device ID, push tokens, locale and SAuth, and takes the user ID from the
        // static USER_ID. The normal provider reads the user ID from AccountManager and the client
        // ID from ClientID, and also answers mobile-config lookups. Both read the login ticket
        // through the bus, returning an empty string when it is null. Both pass the same identity
        // constants to FoundationLibConfig.init.
        if (privacyMode) {
            //隐私政策运行模式
            BaseInfoProvider infoProvider = new BaseInfoProvider() {
                @Override
                public String getPushToken() {
                    return null;
                }

                @Override
                public String getFcmPushToken() {
                    return null;
                }

                @Override
                public boolean getPrivacyRestrictedMode() {
                    return true;
                }

                @Override
                public String getDeviceId() {
                    return null;
                }

                @Override
                public String getUserId() {
                    return BaseLibInit.USER_ID;
                }

                @Override
                public String getUserSAuth() {
                    return null;
                }

                @Override
                public String getClientID() {
                    return "";
                }

                @Override
                public String getLocale() {
                    return null;
                }

                @Override
                public String getUserAuth() {
                    Object loginTicket = Bus.callData(null, "login/getLoginTicket");
                    return loginTicket == null ? "" : (String) loginTicket;
                }
            };
            FoundationLibConfig.init(context, APP_ID, "com.ctrip.b.welfare", VERSION_NAME, INNER_VERSION,
                    SYSTEMCODE, "Ctrip", SOURCEID, infoProvider);
        } else {
            //普通运行模式
            BaseInfoProvider infoProvider = new BaseInfoProvider() {
                @Override
                public String getPushToken() {
                    return null;
                }

                @Override
                public String getFcmPushToken() {
                    return null;
                }

                @Override
                public boolean getPrivacyRestrictedMode() {
                    return false;
                }

                @Override
                public String getDeviceId() {
                    return null;
                }

                @Override
                public String getUserId() {
                    return AccountManager.get().getUserID();
                }

                @Override
                public String getUserSAuth() {
                    return null;
                }

                @Override
                public String getClientID() {
                    return ClientID.getClientID();
                }

                @Override
                public JSONObject getMobileConfigModelByCategory(String category) {
                    // Returns the category's config JSON, or null when no model exists for it. The
                    // privacy-mode provider does not override this lookup.
                    CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory(category);
                    return configModel != null ? configModel.configJSON() : null;
                }

                @Override
                public String getLocale() {
                    return null;
                }

                @Override
                public String getUserAuth() {
                    Object loginTicket = Bus.callData(null, "login/getLoginTicket");
                    return loginTicket == null ? "" : (String) loginTicket;
                }
            };
            FoundationLibConfig.init(context, APP_ID, "com.ctrip.b.welfare", VERSION_NAME, INNER_VERSION,
                    SYSTEMCODE, "Ctrip", SOURCEID, infoProvider);

            // Only the normal mode pre-initialises the UBT agent; privacy mode skips it.
            UBTMobileAgent.getInstance().pre_init(context);
        }
    }

    private static void initBaseBusiness() {
        // Configures base business with AccountManager and a permission dialog callback. The
        // dialog is built on the activity the caller passes, with its positive button wired to
        // onSureClick and its negative button wired to onCancelClick. Location preloading is set
        // up after this call.
        BaseBusinessConfig.instance().config(AccountManager.get(), new PermissionConfig.PermissionConfigInterface() {
            @Override
            public void showPermissionDialog(String message, Activity activity, DialogInterface.OnClickListener onSureClick, DialogInterface.OnClickListener onCancelClick) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton("设置", onSureClick);
                builder.setNegativeButton("取消", onCancelClick);
                builder.create().show();
            }
        });
        //预加载定位
        LocationPermissionHandlerImpl.initPreLocationHandler();
    }

    /**
     * Installs the SOTP sender callbacks, which delegate request execution and response-model
     * storage to SOTPBusinessHandler. This happens before the network library itself is
     * initialised.
     */
    public static void initNetwork() {
        //交易对象获取
        SOTPSenderConfig.instance().config(new ISOTPSenderBusiness() {
            @Override
            public BusinessResponseEntity excuteData(BusinessRequestEntity entity) {
                return SOTPBusinessHandler.excuteData(entity);
            }

            @Override
            public void putResponseModel(String id, ResponseModel model) {
                SOTPBusinessHandler.putResponseModel(id, model);
            }
        });

        //Ctrip 网络库初始化
        CTNetworkInitializer.initNetwork();
    }

    /**
     * Registers three config objects with CRNConfig. Context callbacks supply plugins, modules,
     * environment and the app; UI callbacks supply layouts, loading text and mask views; router
     * callbacks mostly do nothing. The steps after that register core plugins, trigger instance
     * setup and install image and status-bar handlers. They then load c++_shared and apply the
     * image-inspection config and the new-architecture flag overrides.
     */
    private static void initCRN(Context context) {
        CRNConfig.init(new CRNConfig.CRNContextConfig() {
            @Override
            public CRNReactHostCacheManager.ReuseInstanceConfig getReuseInstanceConfig() {
                // Parses the "CRNReuseInstaceSwitch" config content into a ReuseInstanceConfig. A
                // missing model, a parse failure or any other Throwable yields null.
                try {
                    CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CRNReuseInstaceSwitch");
                    if (configModel != null) {
                        return JsonUtils.parse(configModel.configContent, CRNReactHostCacheManager.ReuseInstanceConfig.class);
                    }
                } catch (Throwable ignored) {
                }
                return null;
            }

            @Override
            public void registerBusinessTurboModule() {
                CRNTurboModuleInit.registerCRNBusinessTurboModule();
            }

            @Override
            public List<CRNPlugin> getExtCRNPlugins() {
                // A new list of the seven extra CRN plugins is built on every call, so no two
                // callers receive the same list object.
                ArrayList<CRNPlugin> plugins = new ArrayList<>();
                plugins.add(new CRNURLPlugin());
                plugins.add(new CRNServerPushPlugin());
                plugins.add(new CRNLogPlugin());
                plugins.add(new CRNCallPlugin());
                plugins.add(new CRNBusinessPlugin());
                plugins.add(new CRNLocatePlugin());
                plugins.add(new CRNUserPlugin());
                return plugins;
            }

            @Override
            public boolean blockUBTLogByProductName(Map<String, ?> info) {
                return false;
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
            public String getSubEnv() {
                // Returns a fixed sub-environment only in FAT; UAT and production get an empty
                // string.
                if (Env.isFAT()) {
                    return "fat103";
                }
                return "";
            }

            @Override
            public List<NativeModule> getExtNativeModules(ReactApplicationContext reactContext) {
                //这里给一份配置的默认值。
                return Arrays.asList();
            }

            @Override
            public List<ViewManager> getExtViewManagers(ReactApplicationContext reactContext) {
                // Each request for view managers first calls initConfigIfNeed. This ties
                // keyboard-provider registration to the moment CRN builds its picker, asset-select
                // and camera view managers.
                initConfigIfNeed();
                ArrayList<ViewManager> viewManagers = new ArrayList<>();
                viewManagers.add(new CRNPickerManager());
                viewManagers.add(new CRNAssetSelectViewManager());
                viewManagers.add(new CRNCameraViewManager());
                return viewManagers;
            }

            @Override
            public List<ReactPackage> getExtReactPackages() {
                // RNCWebViewPackage is the only extra React package, returned as a fixed-size list
                // from Arrays.asList.
                return Arrays.asList(new RNCWebViewPackage());
            }

            // isCRNConfigReady reports ready unconditionally. Most of the remaining context
            // callbacks return null or false, or do nothing.
            @Override
            public boolean isCRNConfigReady() {
                return true;
            }

            @Override
            public Map<String, String> getDeviceInfo() {
                return null;
            }

            @Override
            public NativeCRNHTTPClientModule.CRNNetworkHook getCRNNetworkHook() {
                return null;
            }

            @Override
            public String renderABType() {
                return null;
            }

            @Override
            public void correctCurrentActivity(CtripBaseActivity activity) {

            }

            @Override
            public Bundle getExtInitParams(String productName) {
                return null;
            }

            @Override
            public boolean isAutoTestConfig() {
                return false;
            }

            @Override
            public boolean syncLoadScript() {
                return false;
            }

            @Override
            public void checkToSetCookie() {

            }

            @Override
            public void logMarketPagePerformance(String productName, String pageName, Map<String, String> data) {

            }

            @Override
            public void sendLoadFailFeedback(String bundleName, String bundleUrl, String bundleHash, String RNVersion, String prop) {
            }

            @Override
            public boolean hasResumedActivity() {
                return false;
            }

            @Override
            public boolean disableDebugIconForAutoTest(Activity activity) {
                return false;
            }

            @Override
            public boolean ignoreSoLibLoadFailed() {
                return false;
            }

            @Override
            public boolean needHookResource() {
                return false;
            }

            // getApplication and getCurrentActivity read MainApplication's instance and
            // currentActivity at call time, so they return whatever MainApplication holds when CRN
            // asks.
            @Override
            public Application getApplication() {
                return MainApplication.getInstance();
            }

            @Override
            public Activity getCurrentActivity() {
                return MainApplication.currentActivity;
            }

            @Override
            public NativeChannelModule.ChannelInfo getChannelInfo() {
                // the app's source id, also its sid (HTTP head); the app has no alliance id
                NativeChannelModule.ChannelInfo channelInfo = new NativeChannelModule.ChannelInfo();
                // Both fields carry SOURCEID as a string, for example "8892", read on each call.
                channelInfo.sourceId = SOURCEID;
                channelInfo.sId = SOURCEID;
                return channelInfo;
            }
        }, new CRNConfig.CRNUIConfig() {
            // Points CRN at this app's activity, fragment and loading-view layouts. The mask and
            // iconic-loading callbacks below all delegate to CRNMaskViewHelper. hideMaskView and
            // hideIconicLoadingV2 pass on only the activity.
            @Override
            public int getCRNActivityLayoutResId() {
                return R.layout.rn_activity_common;
            }

            @Override
            public int getCRNFragmentLayoutResId() {
                return R.layout.rn_base_fragment_view;
            }

            @Override
            public int getCRNLoadingViewResId() {
                return R.layout.rn_loading_view;
            }

            @Override
            public void showMaskView(Activity activity, NativeLoadingModule.ProgressParams params, NativeLoadingModule.OnMaskBackCallback callback) {
                CRNMaskViewHelper.showMaskView(activity, params, callback);
            }

            @Override
            public void hideMaskView(Activity activity, String name, ReadableMap params, Callback callback) {
                CRNMaskViewHelper.hideMaskView(activity);
            }

            @Override
            public void clearMaskAndDialogs(Activity activity) {
                CRNMaskViewHelper.clearMaskAndDialogs(activity);
            }

            @Override
            public void showIconicLoadingV2(Activity activity, NativeLoadingModule.ProgressParams params, NativeLoadingModule.OnMaskBackCallback callback) {
                CRNMaskViewHelper.showIconicLoadingV2(activity, params, callback);
            }

            @Override
            public void hideIconicLoadingV2(Activity activity, String name, ReadableMap params, Callback callback) {
                CRNMaskViewHelper.hideIconicLoadingV2(activity);
            }

            // The text callbacks return fixed Chinese strings for loading, the permission toast,
            // failure and retry. The feedback and keyboard-finish texts return null.
            @Override
            public String getLoadingText() {
                return "正在加载中";
            }

            @Override
            public String getToastPermissionMsg() {
                return "您已关闭了System_Alert_window访问权限，为了保证功能的正常使用，请前往系统设置页面开启";
            }

            @Override
            public String getLoadingFailedText() {
                return "加载失败";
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
            public String getRetryText() {
                return "重试";
            }

            @Override
            public void showIconView(Activity activity, String name, ReadableMap params, Callback callback) {
                CRNMaskViewHelper.showIconView(activity, name, params, callback);
            }

            @Override
            public void hideIconView(Activity activity, String name, ReadableMap params, Callback callback) {
                CRNMaskViewHelper.hideIconView(activity, name, params, callback);
            }

            @Override
            public void onShowError(Context context) {

            }
        }, new CRNConfig.CRNRouterConfig() {
            @Override
            public void gotoHome(Activity activity) {

            }

            // getPageManager builds a new IPageManager on every call, and its popPageWithCallback
            // does nothing. openUrl below reports false.
            @Override
            public IPageManager getPageManager() {
                return new IPageManager() {
                    @Override
                    public void popPageWithCallback(ActivityStack.ActivityProxy proxy, String bundleName, JSONObject json) {
                    }
                };
            }

            @Override
            public boolean openUrl(Context context, String url, String title) {
                return false;
            }

            @Override
            public void handleCRNProfile(Activity activity) {

            }

            @Override
            public void logCRNPage(String pageId) {

            }
        });
        // Core plugins from CRNProvider are registered after CRNConfig.init, so the config above
        // is in place when CRNInstanceManager is first touched on the next line.
        CRNPluginManager.get().registCorePulgins(CRNProvider.providePlugins());
        CRNInstanceManager.isReactInstanceReady(null);//触发初始化。
        setLocalResourceHandler();//设置监听本地资源文件
        setLocalAssetsResourceHandler();
        setStatusbarContentHandleCallback();
        // c++_shared is loaded with System.loadLibrary directly, not through the SoLoader set up
        // in loadLibrary. It is loaded before hasCRNPage is queried.
        System.loadLibrary("c++_shared");
        CRNInstanceManager.hasCRNPage(null);

        initCRNImageUrlHandler();

        //注入检测图片大小配置
        CRNInspectImageConfig();

        //覆盖React Native新架构特性开关
        overrideReactNativeFlag();
    }

    /**
     * Collects device and app facts into a new map used for UBT globals and monitor reports. It
     * holds a logtime formatted as "yyyy-MM-dd HH:mm:ss" in the default time zone, identity and
     * version values from AppInfoConfig, build and device fields, screen size, network type and
     * carrier. Keys that depend on a check are left out rather than given a default. The three
     * location fields are always "Unknown".
     */
    public static HashMap<String, Object> getAppStatusInfo(Context context) {
        final HashMap<String, Object> appStatusParams = new HashMap<>();

        // app调用时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Builds the Date from DateUtil's current calendar rather than reading the system clock
        // directly, so logtime follows whatever time that calendar supplies.
        Date date = new Date(DateUtil.getCurrentCalendar().getTimeInMillis());

        String datenow = simpleDateFormat.format(date);
        appStatusParams.put("logtime", datenow);

        // sourceID is the only field gated on context, and nothing else in this method reads
        // context, so a null context gives a map without that key.
        if (context != null) {
            appStatusParams.put("sourceID", AppInfoConfig.getSourceId());
        }

        appStatusParams.put("systemCode", AppInfoConfig.getSystemCode());
        appStatusParams.put("UID", AppInfoConfig.getUserId());

        appStatusParams.put("appVersion", AppInfoConfig.getAppInnerVersionCode());
        appStatusParams.put("os", "Android");
        appStatusParams.put("osVersion", Build.VERSION.RELEASE);
        appStatusParams.put("deviceType", Build.MODEL);
        appStatusParams.put("deviceName", Build.USER);
        appStatusParams.put("imsi", DeviceUtil.getTelePhoneIMSI());
        appStatusParams.put("androidID", DeviceUtil.getAndroidID());
        appStatusParams.put("serialNum", Build.SERIAL);
        appStatusParams.put("buildID", ctrip.android.basebusiness.env.Package.getPackageBuildID());

        // isEmulator is added only when true, so the key is absent, not false, when
        // DeviceUtil.isEmulator returns false.
        if (DeviceUtil.isEmulator()) {
            appStatusParams.put("isEmulator", true);
        }

        // Width and height are stored only when getScreenSize returns exactly two values; for
        // example, [1080, 2340] gives screenWidth 1080 and screenHeight 2340. A null array, or one
        // of any other length, omits both.
        int screenSize[] = DeviceUtil.getScreenSize(FoundationContextHolder.getApplication().getResources().getDisplayMetrics());
        if (screenSize != null && screenSize.length == 2) {
            appStatusParams.put("screenWidth", screenSize[0]);
            appStatusParams.put("screenHeight", screenSize[1]);
        }

        // Network type and carrier are read each time the map is built, so every call reflects the
        // network at that moment.
        appStatusParams.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        appStatusParams.put("carrier", NetworkStateUtil.getCarrierName());
        appStatusParams.put("country", "Unknown");
        appStatusParams.put("province", "Unknown");
        appStatusParams.put("city", "Unknown");

        return appStatusParams;
    }

    /**
     * Registers three hybrid callback sets with HybridConfig. View callbacks handle dialogs and
     * layouts. Business callbacks supply init parameters, file choosing, downloads, JavaScript
     * plugins, the user agent and WebView hooks. URL callbacks hand navigation to
     * IntentHandlerUtil and CtripH5Manager.
     */
    private static void initHybrid() {
        HybridConfig.init(new HybridConfig.HybridViewConfig() {
            @Override
            public void showDialog(Fragment fragment, String title, String message, String okStr, String cancelStr, HybridConfig.DialogClickListener listener) {
                // Without a fragment there is no fragment manager to show the dialog on, so the
                // request is dropped and the listener is never called.
                if (fragment == null) {
                    return;
                }
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, title);
                builder.setDialogContext(message).setPostiveText(okStr).setNegativeText(cancelStr);
                CtripDialogCallBackContainer container = new CtripDialogCallBackContainer();
                // Each button callback forwards to the listener only when one was supplied, so a
                // null listener still gets a dialog whose buttons call nothing.
                container.negativeClickCallBack = new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                };
                container.positiveClickCallBack = new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                };
                // The dialog is shown through the fragment's own fragment manager with the built
                // model and the callback container; the last two arguments are null.
                CtripDialogManager.showDialogFragment(fragment.getFragmentManager(), builder.creat(), container, null, null);
            }

            @Override
            public String getLoadingFailedText() {
                return null;
            }

            @Override
            public int getHybridLoadingLayoutResId() {
                return -1;
            }

            @Override
            public int getHybridErrorLayoutResId() {
                return -1;
            }
        }, new HybridConfig.HybridBusinessConfig() {
            private WebView firstWebView;

            @Override
            public JSONObject getHybridInitParams(Context cx) {
                // A null context yields null instead of a partial object. Otherwise the JSON
                // gathers the source ID, a millisecond timestamp from CtripTime as a string,
                // platform "2", device brand and model, app and OS versions, the package name and
                // the client ID. It adds cached location, identity constants, device identifiers,
                // screen metrics, network status and environment.
                if (cx == null) {
                    return null;
                }
                String SOURCEID_INTERNAL = BaseLibInit.SOURCEID;
                JSONObject initJson = new JSONObject();
                Calendar time = CtripTime.getCurrentCalendar();
                long times = time.getTimeInMillis();

                String clientID = "";
                try {
                    initJson.put("userInfo", null);
                    initJson.put("sourceId", SOURCEID_INTERNAL);
                    initJson.put("timestamp", "" + times);
                    initJson.put("platform", "2");
                    initJson.put("device", Build.BRAND + "_" + DeviceUtil.getDeviceModel());
                    initJson.put("version", H5Util.getAppVersion(cx));
                    initJson.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
                    initJson.put("appId", cx.getPackageName());
                    String clientIdOri = ClientID.getClientID();
                    // A null client ID, or one equal to the twenty-zero string ignoring case, is
                    // sent as an empty string.
                    if (clientIdOri != null && !clientIdOri.equalsIgnoreCase("00000000000000000000")) {
                        clientID = clientIdOri;
                    }
                    initJson.put("clientID", clientID);
                    // geoAddress and ctripCity are included only when the location utility already
                    // holds cached values.
                    CTGeoAddress address = CTLocationUtil.getCachedGeoAddress();
                    if (address != null) {
                        JSONObject geoJson = address.toJSONObjectForHybrid();
                        initJson.put("geoAddress", geoJson);
                    }
                    CTCtripCity city = CTLocationUtil.getCachedCtripCity();
                    if (city != null) {
                        //使用城市实体获取城市json
                        JSONObject cityJson = city.toJSONObject();
                        initJson.put("ctripCity", cityJson);
                    }
                    initJson.put("systemCode", "32");
                    initJson.put("internalVersion", BaseLibInit.INNER_VERSION);
                    initJson.put("isPad", DeviceUtil.isTablet());
                    initJson.put("imei", DeviceUtil.getTelePhoneIMEI());
                    initJson.put("imsi", DeviceUtil.getTelePhoneIMSI());
                    initJson.put("mac", DeviceUtil.getMacAddress());
                    initJson.put("androidId", DeviceUtil.getAndroidID());
                    DisplayMetrics displayMetrics = cx.getResources().getDisplayMetrics();
                    initJson.put("screenWidth", displayMetrics.widthPixels);
                    initJson.put("screenHeight", displayMetrics.heightPixels);
                    // screenPxDensity is the 0 to 5 bucket from getDisplayMetricRela, which reads
                    // the application's display metrics. The width and height above come from cx.
                    initJson.put("screenPxDensity", getDisplayMetricRela());
                    initJson.put("deviceOSVersion", Build.VERSION.RELEASE);
                    initJson.put("networkStatus", NetworkStateUtil.getNetworkTypeInfo());
                    // isPreProduction is present only outside production and carries the
                    // environment type's code; env always carries its name.
                    if (!Env.isProductEnv()) {
                        initJson.put("isPreProduction", Env.getNetworkEnvType().getCode());
                    }
                    initJson.put("env", Env.getNetworkEnvType().getName());
                } catch (JSONException e) {
                    // A JSONException stops filling at the failing key, and the object built so
                    // far is returned.
                    e.printStackTrace();
                }
                return initJson;
            }

            @Override
            public boolean isMemberLogin() {
                return false;
            }

            @Override
            public boolean defaultHideNavBar() {
                return false;
            }

            @Override
            public boolean onShowFileChooser(final H5Fragment fragment, final WebView view, final ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }

            @Override
            public void openImageChooser(final Activity currentActivity, final ValueCallback<Uri[]> uploadMessageAboveL) {
                // The album config tags requests with the business type shown and enables the
                // system camera. fileChooserResultDelivered makes uploadMessageAboveL receive at
                // most one value. Every outcome below goes through compareAndSet(false, true), so
                // only the first delivery gets through: a photo, a cancel, a null result, an
                // exception, a refused permission or a permission error.
                final AlbumFilterConfig filterConfig = new AlbumFilterConfig();
                filterConfig.setBizType("hybridv1_welfare");
                filterConfig.setSystemCamera(true);
                final AtomicBoolean fileChooserResultDelivered = new AtomicBoolean(false);
                // The permission request and camera start are posted through
                // ThreadUtils.runOnUiThread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String[] permissionsRequest = CTMediaToolsPermissionsUtil.getOpenCameraPermissions();
                        CTPermissionHelper.requestPermissions(currentActivity, permissionsRequest, new CTPermissionHelper.CTPermissionCallback() {
                            @Override
                            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                                // The grant is re-checked with checkHasPermissions on the
                                // requested set rather than read from permissionResults. The
                                // camera opens only when that check passes; otherwise null is
                                // delivered.
                                boolean hasPermission = CTMediaToolsPermissionsUtil.checkHasPermissions(permissionsRequest);
                                if (hasPermission) {
                                    CameraStartManager.start(currentActivity, filterConfig, new CameraFilterCallback() {
                                        @Override
                                        public void onResult(TakePhotoResultInfo resultInfo) {
                                            super.onResult(resultInfo);
                                            if (resultInfo != null) {
                                                try {
                                                    Uri[] uris = {Uri.fromFile(new File(resultInfo.getOriginalImagePath()))};

                                                    if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                                        uploadMessageAboveL.onReceiveValue(uris);
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    LogUtil.d("onPickSuccess", "hybridv1 error " + e);
                                                    if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                                        uploadMessageAboveL.onReceiveValue(null);
                                                    }
                                                }
                                            } else {
                                                if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                                    uploadMessageAboveL.onReceiveValue(null);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                                uploadMessageAboveL.onReceiveValue(null);
                                            }
                                        }
                                    });
                                } else {
                                    if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                        uploadMessageAboveL.onReceiveValue(null);
                                    }
                                }
                            }

                            @Override
                            public void onPermissionsError(String reason, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                                if (uploadMessageAboveL != null && fileChooserResultDelivered.compareAndSet(false, true)) {
                                    uploadMessageAboveL.onReceiveValue(null);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void downloadFile(final String url, final String savePath, final String fileName) {
                // The activity is taken from MainApplication's currentActivityReference and cast
                // to CtripBaseActivity when the download is requested. The same captured activity
                // is later used for the permission check and the success dialog.
                final CtripBaseActivity currentActivity = (CtripBaseActivity) ((MainApplication) MainApplication.getInstance()).currentActivityReference.get();
                CTPermissionHelper.requestPermissions(currentActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, false, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                        // Permission is re-checked with PermissionChecker once the request
                        // finishes; if it is not granted, nothing happens. Otherwise there are
                        // three outcomes: a toast if the URL is already downloading, a toast with
                        // the saved path if the file already exists, or a new download on a
                        // background thread.
                        if (PermissionChecker.checkSelfPermission(currentActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED) {
                            if (DownloadFileManager.getInstance().isDownloading(url)) {
                                CommonUtil.showToast("PDF文件正在下载中");
                            } else if (DownloadFileManager.getInstance().downloadFileIsExist(url, savePath, fileName)) {
                                CommonUtil.showToast("PDF文件已存在\r\n" + DownloadFileManager.getInstance().getSavePath(url, savePath, fileName));
                            } else {
                                ThreadUtils.runOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 带上当前页面的Cookie下载
                                        DownloadFileManager.HeaderBean cookieHeader = new DownloadFileManager.HeaderBean("Cookie", CookieManager.getInstance().getCookie(url));
                                        // Each download callback posts its toast or dialog through
                                        // ThreadUtils.runOnUiThread rather than touching UI from
                                        // where the download reports.
                                        DownloadFileManager.getInstance().downloadFile(url, savePath, fileName, new DownloadFileManager.DownloadFileCallback() {
                                            @Override
                                            public void beginDownload(String downloadUrl) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtil.showToast("开始下载PDF文件");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void downloadSucceed(final String path) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The saved file goes to the media scanner before
                                                        // the success message so the system indexes it; the
                                                        // scan-completed listener does nothing.
                                                        MediaScannerConnection.scanFile(FoundationContextHolder.getContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                                            @Override
                                                            public void onScanCompleted(String scannedPath, Uri uri) {
                                                            }
                                                        });
                                                        String message = "PDF文件下载成功,请到系统文档中查看\r\n" + path;
                                                        // The success dialog needs the activity captured at
                                                        // request time. If that activity was null, the
                                                        // message is shown as a toast with the same text and
                                                        // path.
                                                        if (currentActivity != null) {
                                                            ctrip.common.view.dialog.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new ctrip.common.view.dialog.CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(ctrip.common.view.dialog.CtripDialogType.SINGLE, "HYBRIDPDFDOWNLOADSUCCEED");
                                                            builder.setDialogContext(message).setBackable(false).setSpaceable(true).setSingleText("知道了");
                                                            ctrip.common.view.dialog.CtripDialogManager.showDialogFragment(currentActivity.getSupportFragmentManager(), builder.creat(), null, currentActivity);
                                                        } else {
                                                            CommonUtil.showToast(message);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void downloadFail(String downloadUrl, String errorMessage) {
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtil.showToast("PDF文件下载失败，请重试");
                                                    }
                                                });
                                            }
                                        }, cookieHeader);
                                    }
                                });
                            }
                        }
                    }

                    // A permission error is only logged under the "TAG" tag; no download is
                    // attempted and no toast is shown.
                    @Override
                    public void onPermissionsError(String reason, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        Log.e("TAG", "onPermissionsError: " + reason);
                    }
                });
            }

            // Creates one instance of each hybrid plugin for this WebView and calls init(webView)
            // on those that take it. Each is exposed to page JavaScript with
            // addJavascriptInterface, under the name shown or the plugin's TAG. The same instances
            // then fill the plugins list, which is cleared first so that a reused list holds only
            // this WebView's plugins.
            @Override
            public void addPlugins(Object ctrip_context, H5WebView webView, List<H5Plugin> plugins) {
                H5BusinessPlugin business = new H5BusinessPlugin();
                business.init(webView);
                H5SharePlugin share = new H5SharePlugin();
                H5HySharePlugin hyshare = new H5HySharePlugin();
                H5HyWebViewPlugin hywebview = new H5HyWebViewPlugin();
                H5LocatePlugin locate = new H5LocatePlugin(webView);
                locate.init(webView);
                H5UtilPlugin h5UtilPlugin = new H5UtilPlugin(webView);
                h5UtilPlugin.init(webView);
                H5HyAppPlugin hyappPlugin = new H5HyAppPlugin(webView);
                hyappPlugin.init(webView);
                H5PagePlugin pagePlugin = new H5PagePlugin();
                H5NavBarPlugin navbar = new H5NavBarPlugin(webView);
                navbar.init(webView);
                H5EventPlugin eventPlugin = new H5EventPlugin();
                H5StoragePlugin storagePlugin = new H5StoragePlugin();
                H5CalendarPlugin calendarPlugin = new H5CalendarPlugin(webView);
                calendarPlugin.init(webView);
                H5UBTPlugin ubtPlugin = new H5UBTPlugin();
                H5UBTEnvPlugin ubtEnvPlugin = new H5UBTEnvPlugin();
                H5PermissionPlugin h5PermissionPlugin = new H5PermissionPlugin(); // 系统权限接口
                H5PermissionPlugin2 h5PermissionPlugin2 = new H5PermissionPlugin2(webView);
                webView.addJavascriptInterface(h5PermissionPlugin2, H5PermissionPlugin2.TAG);
                webView.addJavascriptInterface(calendarPlugin, calendarPlugin.TAG);
                webView.addJavascriptInterface(business, "Business_a");
                webView.addJavascriptInterface(share, "Share_a");
                webView.addJavascriptInterface(hyshare, "HyShare_a");
                webView.addJavascriptInterface(hywebview, "HyWebView_a");
                webView.addJavascriptInterface(h5UtilPlugin, H5UtilPlugin.TAG);
                webView.addJavascriptInterface(hyappPlugin, "HyApp_a");
                webView.addJavascriptInterface(navbar, H5NavBarPlugin.TAG);
                webView.addJavascriptInterface(pagePlugin, "Page_a");
                webView.addJavascriptInterface(locate, H5LocatePlugin.TAG);
                webView.addJavascriptInterface(eventPlugin, "Event_a");
                webView.addJavascriptInterface(storagePlugin, H5StoragePlugin.TAG);
                webView.addJavascriptInterface(ubtPlugin, ubtPlugin.TAG);
                webView.addJavascriptInterface(ubtEnvPlugin, "UBTEnv_a");
                webView.addJavascriptInterface(h5PermissionPlugin, "CheckPermission_a");
                H5AlbumPlugin albumPlugin = new H5AlbumPlugin();
                albumPlugin.init(webView);
                webView.addJavascriptInterface(albumPlugin, albumPlugin.TAG);
                H5VideoPlugin videoPlugin = new H5VideoPlugin();
                videoPlugin.init(webView);
                webView.addJavascriptInterface(videoPlugin, videoPlugin.TAG);

                if (plugins == null) {
                    plugins = new ArrayList<>();
                }
                plugins.clear();
                plugins.add(business);
                plugins.add(share);
                plugins.add(hyshare);
                plugins.add(hywebview);
                plugins.add(h5UtilPlugin);
                plugins.add(navbar);
                plugins.add(pagePlugin);
                plugins.add(locate);
                plugins.add(eventPlugin);
                plugins.add(storagePlugin);
                plugins.add(ubtPlugin);
                plugins.add(ubtEnvPlugin);
                plugins.add(albumPlugin);
                plugins.add(videoPlugin);
                plugins.add(hyappPlugin);
                plugins.add(calendarPlugin);
                plugins.add(h5PermissionPlugin);
                plugins.add(h5PermissionPlugin2);

                // H5Fragment 中追加支付插件
                if (ctrip_context != null && ctrip_context instanceof H5Fragment) {
                    // The payment plugin is requested from the bus only for an H5Fragment context,
                    // and is added only if the result is an H5Plugin. Any Throwable from the bus
                    // call is printed, so the plugins already listed stay in place. It is not
                    // exposed with addJavascriptInterface here.
                    try {
                        Object plugin1 = ctrip.android.bus.Bus.callData(FoundationContextHolder.getCurrentActivity(), "payment/H5PayPlugin", webView, ctrip_context);
                        if (plugin1 instanceof H5Plugin) {
                            plugins.add((H5Plugin) plugin1);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // addPluginAttachedView runs last, once the list is complete, with the caller's
                // context and this WebView.
                webView.addPluginAttachedView(ctrip_context, webView);
            }

            @Override
            public void clearMessageBoxMsg() {

            }

            @Override
            public void putUserData(Context context, String _memberid, String _travelUid) {

            }

            @Override
            public void getMessageBoxMsgStatus(Context context, boolean isCtripAppDevelop, HybridConfig.MessageBoxStatusCallback callback) {

            }

            /**
             * 全局有效的userid
             */
            @Override
            public String getUserId() {
                return null;
            }

            @Override
            public void checkToSetCookie() {
            }

            @Override
            public void commonShare(Activity activity, String sharetitle, String sharedescription, String shareImageUrl, String shareLinkUrl) {
            }

            @Override
            public String useragentAppName() {
                return null;
            }

            @Override
            public String getExtSourceId() {
                return null;
            }

            // Rewrites the app user agent. The longer token is replaced first, then the remaining
            // bare token is removed. Removing the short token first would break up the longer one
            // before it could be matched, and the inserted text contains no bare token, so it
            // survives the second step. A null or empty user agent is returned unchanged.
            public String getCustomUserAgent() {
                String appUserAgent = AppInfoConfig.getAppUserAgent();
                if (!StringUtil.emptyOrNull(appUserAgent)) {
                    appUserAgent = appUserAgent.replace("CtripWireless", "CBP_Wireless CBP (null)").replace("Ctrip", "");
                }
                return appUserAgent;
            }

            @Override
            public Activity getCurrentActivity() {
                return null;
            }

            @Override
            public boolean handleWebViewSSLError(SslErrorHandler handler, boolean isSystemCertificateError) {
                if (getEnv() != EnvType.PRO) {
                    handler.proceed();
                } else {
                    SSLUtil.handleWebViewSSLError(handler, isSystemCertificateError);
                }
                return false;
            }

            @Override
            public boolean blockUBTLogByProductName(Map<String, ?> info) {
                return false;
            }

            @Override
            public H5BusinessJob getBusinessJob(int tranID) {
                return null;
            }

            @Override
            public boolean getEnableWebviewZoom() {
                return false;
            }

            @Override
            public H5Fragment.IH5FragmentWebChromeClientListener getH5FragmentChromeClientListener() {
                return null;
            }

            @Override
            public H5WebView.IH5WebViewClientListener getH5WebviewClientListener() {
                return null;
            }

            @Override
            public Class getH5TestClazz() {
                return null;
            }

            // Keeps the first WebView passed in; later calls leave the field unchanged.
            public void onPageStartedEx(WebView webView, String url) {
                if (firstWebView == null) {
                    firstWebView = webView;
                }
            }

            @Override
            public Map<String, String> getAdditionalHttpHeaders(String url) {
                return null;
            }

            @Override
            public boolean isHomeCreated() {
                return true;
            }
        }, new HybridConfig.HybridUrlConfig() {

            // The URL callbacks delegate. IntentHandlerUtil decides whether a URL is handled by a
            // jump, CtripH5Manager opens plain and hybrid links, and webviewUrlHandler always
            // reports false.
            @Override
            public boolean jumpByUrl(String url) {
                return IntentHandlerUtil.isJumpByUrl(url);
            }

            /**
             * 打开链接
             */
            @Override
            public void openUrl(Context activity, String commonUrl, String customPageCode) {
                CtripH5Manager.openUrl(activity, commonUrl, customPageCode);
            }

            /**
             * 打开Hybrid链接
             */
            @Override
            public void goToH5Container(Context activity, String curUrl, String title) {
                CtripH5Manager.goToH5Container(activity, curUrl, title);
            }

            @Override
            public boolean webviewUrlHandler(String url) {
                return false;
            }
        });
    }

    /**
     * Starts crash reporting with the values in CtripCrashConfig and a context provider. The crash
     * app ID is APP_ID with "0001" appended, for example "51070001". The provider reports empty
     * user and source IDs, the live client ID, and foreground state from AppInfoUtil.
     */
    private static void initCrash(Context context) {
        CtripCrashConfig crashConfig = new CtripCrashConfig(
                20,
                300000L,
                true,
                4,
                0L);
        //应用ID + 0001(崩溃平台ID)
        CtripCrashManager.init(context, BaseLibInit.APP_ID + "0001", crashConfig, new CrashContextProvider() {
            @Override
            public String getUserId() {
                return "";
            }

            @Override
            public String getSourceId() {
                return "";
            }

            @Override
            public String getClientID() {
                return ClientID.getClientID();
            }

            @Override
            public boolean isAppOnForeground() {
                return AppInfoUtil.isAppOnForeground();
            }
        });
    }


    /**
     * 获取H5直达URL
     */
    public static String getWelfareHomeH5Url() {
        // Picks the home H5 URL by environment: FAT is checked before UAT, and any other
        // environment gets the production URL.
        if (Env.isFAT()) {
            return "https://m.fat.giftcard-test.example/webapp/cw/giftcard/xct/index.html";
        } else if (Env.isUAT()) {
            return "https://m.uat.giftcard-test.example/webapp/cw/giftcard/xct/index.html";
        } else {
            return "https://m.giftcard.example/webapp/cw/giftcard/xct/index.html";
        }
    }

    /**
     * 获取福利卡授权book H5直达URL
     */
    public static String getWelfareLicenseH5Url() {
        if (Env.isFAT()) {
            return "https://pages.policy.example/cbp/policy/v2.5.0/policy.html";
        } else if (Env.isUAT()) {
            return "https://pages.policy.example/cbp/policy/v2.5.0/policy.html";
        } else {
            return "https://pages.policy.example/cbp/policy/v2.5.0/policy.html";
        }
    }

    /**
     * Starts from PRO and changes it at the first matching check, in the order production, UAT,
     * FAT. An environment that matches none of them stays PRO.
     */
    public static EnvType getEnv() {

        EnvType env = EnvType.PRO;

        if (Env.isProductEnv()) {
            env = EnvType.PRO;
        } else if (Env.isUAT()) {
            env = EnvType.UAT;
        } else if (Env.isFAT()) {
            env = EnvType.FAT;
        }
        return env;
    }

    /**
     * Buckets the application's densityDpi into 1 to 5 at the cut-offs 160, 240, 320 and 480, each
     * lower bound inclusive. For example, 160 gives 2, 420 gives 4 and 640 gives 5. Zero or a
     * negative value gives 0.
     */
    public static int getDisplayMetricRela() {
        int densityDpi = FoundationContextHolder.getApplication().getResources().getDisplayMetrics().densityDpi;
        int rela;
        if (densityDpi > 0 && densityDpi < 160) {
            rela = 1;
        } else if (densityDpi >= 160 && densityDpi < 240) {
            rela = 2;
        } else if (densityDpi >= 240 && densityDpi < 320) {
            rela = 3;
        } else if (densityDpi >= 320 && densityDpi < 480) {
            rela = 4;
        } else if (densityDpi >= 480) {
            rela = 5;
        } else {
            rela = 0;
        }
        return rela;
    }

    /**
     * Gives the firewall SDK a provider that always reports foreground and maps the environment to
     * "FAT", "UAT" or "PROD". FwBaseContext.start then runs, and any Throwable from it is printed
     * and swallowed.
     */
    public static void initSecurityFireWall(Context context) {
        FwBaseContext.init(context, new FwBaseInfoProvider() {

            @Override
            public Boolean isPrivacyMode() {
                // Privacy mode is evaluated each time the firewall asks: it is on whenever boot
                // permission is not granted.
                return !BootPermissionUtil.isBootPermissionGranted();
            }

            @Override
            public Boolean isOnForeground() {
                return true;
            }

            @Override
            public String getClientID() {
                return ClientID.getClientID();
            }

            @Override
            public String getEnv() {
                return Env.isFAT() ? "FAT" : (Env.isUAT() ? "UAT" : "PROD");
            }

            @Override
            public String getSid() {
                return BaseLibInit.SOURCEID;
            }

            @Override
            public String getAppId() {
                return BaseLibInit.APP_ID;
            }

            @Override
            public String getInnerVersion() {
                return BaseLibInit.INNER_VERSION;
            }
        });
        try {
            FwBaseContext.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 主进程中升级数据库，并升级Hybrid工作区
     */
    public static void packageInit() {
        // Runs only in the main process. DbManage receives the application context before the
        // upgrade. If either step throws, the failure is logged and the method returns, so the
        // hybrid workspace upgrade is skipped for this start. That upgrade is told whether this is
        // the first boot of this package.
        if (AppInfoUtil.isMainProcess(FoundationContextHolder.getApplication())) {
            try {
                DbManage.setContext(FoundationContextHolder.getApplication());
                DBManager.doDatabaseUpgrade(FoundationContextHolder.getApplication());
            } catch (Exception e) {
                LogUtil.e("upgradeDB failed", e);
                return;
            }
            PackageCacheManager.upgradeHybridWorkspaceForAppStart(AppBootUtil.isFirstBootForThisPackage());
        }
    }

    /**
     * Installs the provider that builds keyboard dialogs for CRN text fields; it returns at once
     * when configFlag is set. keyboardType selects both the keyboard type and its key-layout XML.
     * An unrecognised type keeps the default identity keyboard with the common symbol layout.
     */
    public static void initConfigIfNeed() {
        if (configFlag) {
            return;
        }
        CRNKeyboardEditText.setKeyboardDialogProvider(new CRNKeyboardEditText.KeyboardDialogProvider() {
            @Override
            public Dialog initDialog(CRNKeyboardEditText editText, View rootView, String keyboardType, List<String> btnIds, CRNKeyboardDialog.OnVisiableListener onVisiableListener) {
                CtripKeyboardType keyType = CtripKeyboardType.SOFT_KEYBOARD_IDENTITY;
                int commonSymbols = R.xml.common_symbols;
                switch (keyboardType) {
                    case ("ctrip-number"):
                        keyType = CtripKeyboardType.NUMBER;
                        commonSymbols = R.xml.common_keyboard_num;
                        break;
                    case ("ctrip-decimal"):
                        keyType = CtripKeyboardType.NUMBER_DOT;
                        commonSymbols = R.xml.common_keyboard_num_dot;
                        break;
                    case ("ctrip-number-and-capital"):
                        keyType = CtripKeyboardType.NUMBER_ABC;
                        commonSymbols = R.xml.common_keyboard_num_abc;
                        break;
                    case ("ctrip-identity"):
                        keyType = CtripKeyboardType.NUMBER_X;
                        commonSymbols = R.xml.common_keyboard_num_x;
                        break;
                    // The finance-payment type first asks the payment module for its own dialog.
                    // If that yields null, the break leads to the default identity keyboard below.
                    case ("ctrip-finance-payment"):
                        Dialog dialog = initFinancePaymentKeyboard(editText, onVisiableListener);
                        if (dialog != null) {
                            return dialog;
                        }
                        break;
                }

                // The dialog is created on the edit text's activity when one is reachable, with
                // the common keyboard style and layout. It can be cancelled with back or by
                // touching outside it.
                CtripKeyboardDialog keyboardDialog = new CtripKeyboardDialog(
                        getEditTextContext(editText),
                        R.style.CtripKeyboardDialog,
                        R.layout.common_keyboardview_layout,
                        editText, rootView,
                        commonSymbols, keyType, btnIds);
                keyboardDialog.setCancelable(true);
                keyboardDialog.setCanceledOnTouchOutside(true);

                CtripKeyboardDialog dialog = keyboardDialog;
                // Show and dismiss are forwarded to the CRN listener only when one was passed.
                keyboardDialog.setOnVisiableListener(new CtripKeyboardDialog.OnVisiableListener() {
                    @Override
                    public void onShow() {
                        if (onVisiableListener != null) {
                            onVisiableListener.onShow();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (onVisiableListener != null) {
                            onVisiableListener.onDismiss();
                        }
                    }
                });
                return dialog;
            }
        });
    }

    /**
     * A ReactContext is replaced by its current activity, because a dialog needs an activity
     * context. If the React context has no current activity, the edit text's own context is used
     * instead.
     */
    private static Context getEditTextContext(CRNKeyboardEditText editText) {
        Context context = editText.getContext();
        if (context instanceof ReactContext) {
            context = ((ReactContext) context).getCurrentActivity();
        }

        return context == null ? editText.getContext() : context;
    }

    /**
     * Returns null unless the "payment/initKeyboard" bus call produced a Dialog, so the caller can
     * use the built-in keyboard instead. The dialog's show and dismiss listeners are replaced here
     * to emit React Native's keyboardDidShow and keyboardDidHide events. JavaScript keyboard
     * listeners then react as they would to the system keyboard.
     */
    private static Dialog initFinancePaymentKeyboard(CRNKeyboardEditText editText, CRNKeyboardDialog.OnVisiableListener onVisiableListener) {
        final Object result = Bus.callData(getEditTextContext(editText), "payment/initKeyboard", getEditTextContext(editText), editText);
        if (result == null || !(result instanceof Dialog)) {
            return null;
        }

        Dialog dialog = (Dialog) result;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismiss reports a zero-size end frame with zero duration, then notifies the CRN
                // listener. The event is skipped when the edit text has no React context.
                WritableMap params = Arguments.createMap();
                WritableMap endCoordinates = Arguments.createMap();
                endCoordinates.putDouble("height", 0);
                endCoordinates.putDouble("width", 0);
                params.putMap("endCoordinates", endCoordinates);
                params.putString("easing", "keyboard");
                params.putDouble("duration", 0);
                ReactContext context = UIManagerHelper.getReactContext(editText);
                if (context != null) {
                    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("keyboardDidHide", params);
                }
                if (onVisiableListener != null) {
                    onVisiableListener.onDismiss();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (result != null && result instanceof Dialog) {
                    // The size comes from the dialog's decor view in pixels and is converted to
                    // density-independent units; for example, 1080 × 720 pixels at density 3.0
                    // becomes 360 × 240.
                    int width = ((Dialog) result).getWindow().getDecorView().getWidth();
                    int height = ((Dialog) result).getWindow().getDecorView().getHeight();
                    WritableMap params = Arguments.createMap();
                    WritableMap endCoordinates = Arguments.createMap();
                    endCoordinates.putDouble("height", PixelUtil.toDIPFromPixel(height));
                    endCoordinates.putDouble("width", PixelUtil.toDIPFromPixel(width));
                    params.putMap("endCoordinates", endCoordinates);
                    params.putString("easing", "keyboard");
                    params.putDouble("duration", 0);
                    ReactContext context = UIManagerHelper.getReactContext(editText);
                    if (context != null) {
                        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("keyboardDidShow", params);
                    }
                }
                if (onVisiableListener != null) {
                    onVisiableListener.onShow();
                }
            }
        });
        return dialog;
    }

    /**
     * 设置监听本地资源文件
     */
    private static void setLocalResourceHandler() {
        // Resolves a drawable name by trying each package in the resource map, logging a dev trace
        // for every attempt, and returning the first non-zero resource ID. It returns 0 when the
        // map or context is null or no package has the name. The map is read from CRNProvider
        // once, when the handler is created. HashMap order is unspecified, so which package wins a
        // name held by several is not fixed.
        ResourceDrawableIdHelper.Companion.setCRNLocalSourceHandler(new CRNLocalSourceHandler() {
            HashMap<String, String> resourceMap = CRNProvider.provideResourceModuleConfig();

            @Override
            public int resolveResourceId(Context context, String name) {
                int resId = 0;
                if (resourceMap != null && context != null) {
                    for (String key : resourceMap.keySet()) {
                        //写日志，查看哪里使用了本地图片资源
                        Map<String, String> props = new HashMap<>();
                        if (key != null) {
                            if (resourceMap.get(key) != null) {
                                props.put("package", resourceMap.get(key));
                            }
                        }
                        props.put("name", name);
                        props.put("from", "CRNInstanceManager_resolveResourceId");
                        UBTLogUtil.logDevTrace("base_rn_call_method", props);
                        if ((resId = context.getResources().getIdentifier(name, "drawable", resourceMap.get(key))) != 0) {
                            return resId;
                        }
                    }
                }
                return resId;
            }
        });
    }

    private static void setLocalAssetsResourceHandler() {
        CRNResourceUriHelper.setCRNAssetResourceHandler(new CRNAssetResourceHandler() {
            @Override
            public Uri resolveResource(Context context, Uri uri) {
                String filePath = uri.getPath();
                if (filePath != null && new File(filePath).exists()) {
                    return Uri.parse("file://" + filePath);
                }
                return Uri.EMPTY;
            }
        });
    }

    /**
     * 将处理系统状态栏字体颜色的方法进行回调
     */
    public static void setStatusbarContentHandleCallback() {
        // Status-bar text colour changes from CRN are applied only on the main thread. Calls from
        // other threads are dropped without being reposted.
        CRNResourceUriHelper.setStatusContentHandled(new CRNStatusContentChangeHandler() {
            @Override
            public void handledCRNStatusContent(boolean isDark) {
                if (ThreadUtils.isMainThread()) {
                    CtripStatusBarUtil.setStatusBarTextColorIsDark(isDark);
                }
            }
        });
    }

    /**
     * Reads the "ImageInspect" config. "crn_open" (default false) switches React image inspection
     * on or off. "ratio" (default 2) is stored and reported by the size-check handler only when
     * inspection is on. A missing model or JSON returns before CRNResourceUriHelper is touched,
     * and any exception is swallowed. The handler never asks for size logging.
     */
    private static void CRNInspectImageConfig() {
        try {
            final CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory("ImageInspect");
            if (config == null) {
                return;
            }
            JSONObject imageConfig = config.configJSON();
            if (imageConfig == null) {
                return;
            }
            final double configRation = imageConfig.optDouble("ratio", 2f);
            boolean openCheck = imageConfig.optBoolean("crn_open", false);
            CRNResourceUriHelper.setReactImageInspectOpen(openCheck);
            if (openCheck) {
                CRNResourceUriHelper.setMcdImageConfigRation((float) configRation);
                CRNResourceUriHelper.setCRNImageSizeCheckHandler(new CRNImageSizeCheckHandler() {
                    @Override
                    public boolean isNeedToLogCheckSize(String host, float ratio, String disPlayDetails, int imageWidth, int imageHeight, int desWidth, int desHeight) {
                        return false;
                    }

                    @Override
                    public boolean isReactImageSizeInspectOpen() {
                        return true;
                    }

                    @Override
                    public float getMcdImageConfigRation() {
                        return (float) configRation;
                    }
                });
            }

        } catch (Exception ex) {

        }
    }


    /**
     * CRN图片流量监控
     */
    private static void initCRNImageUrlHandler() {
        // Registers an image URL handler that returns null for both UBT lookups and ignores
        // bundle-resource reports.
        CRNResourceUriHelper.setCRNImageUrlHandler(new CRNImageUrlHandler() {

            @Override
            public HashMap<String, String> getUrlUBTDataToHashMap(String url) {
                return null;
            }

            @Override
            public String deleteUBTQueryParamsInImageUrl(String url, Map<String, String> headers) {
                return null;
            }

            @Override
            public void handleBundleResource(String containerName, String containerVersion, String urlInfo) {
            }
        });
    }

    /**
     * isFlagSet becomes 1 after overrideReactNativeFlag applies the override, so later calls skip
     * it; volatile makes the update visible across threads.
     */
    static volatile int isFlagSet = 0;

    public static void overrideReactNativeFlag() {
        if (isFlagSet == 0) {
            // The override turns on bridgeless mode, the Fabric renderer, TurboModules, Fabric
            // interop and event-emitter retention during gestures. useTurboModuleInterop keeps the
            // defaults' value.
            ReactNativeFeatureFlags.override(new ReactNativeNewArchitectureFeatureFlagsDefaults() {
                @Override
                public boolean useTurboModuleInterop() {
                    return super.useTurboModuleInterop();
                }

                @Override
                public boolean enableBridgelessArchitecture() {
                    return true;
                }

                @Override
                public boolean enableFabricRenderer() {
                    return true;
                }

                @Override
                public boolean useTurboModules() {
                    return true;
                }

                @Override
                public boolean useFabricInterop() {
                    return true;
                }

                @Override
                public boolean enableEventEmitterRetentionDuringGesturesOnAndroid() {
                    return true;
                }
            });
            isFlagSet = 1;
        }
    }

    /**
     * getEnv maps Env's environment checks onto these values.
     */
    public enum EnvType {
        UAT, FAT, LPT, PRO
    }

}
