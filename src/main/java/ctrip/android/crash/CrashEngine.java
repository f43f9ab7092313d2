/*
 * Installs Java and native crash capture through XCrash and, when a crash is caught, adds app
 * context to the XCrash log file before handing the file off for upload. The constructor runs
 * init, which stores the context provider and app id, calls setupCrash, and may start a heartbeat
 * in the main process. setupCrash builds one ICrashCallback2 that serves the Java, native and ANR
 * handlers, then initializes XCrash. It also keeps the XCrash page code in step with page views,
 * asks for delayed reports on activity resume, and wraps the default uncaught-exception handler so
 * a fixed list of known exceptions is ignored. CRASH_APP_ID is a static shared across instances
 * and is read by sendHeartBeat.
 */
package ctrip.android.crash;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTBusinessManager;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.crash.collectors.ActivityCollector;
import ctrip.android.crash.collectors.ThreadCollector;
import ctrip.android.crash.delivery.CrashLogService;
import ctrip.android.crash.delivery.HeartBeatSender;
import ctrip.android.crash.utils.CrashUtils;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.service.upload.CTCrashWindowImageManager;
import ctrip.android.service.upload.CTUploadFileImageModel;
import ctrip.business.malfunctioncenter.CTMalfunctionCenter;
import ctrip.foundation.ActivityLifecycleCallbacksImpl;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.pageflow.CTUserPageFlow;
import ctrip.foundation.sign.BaseSign;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.AppStatusUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.PerformanceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import xcrash.ICrashCallback2;
import xcrash.JavaCrashHandler;
import xcrash.TombstoneManager;
import xcrash.XCrash;

public class CrashEngine {

    /**
     * Optional hook read at crash time, so it can be set after construction; while it is null the
     * callback skips it.
     */
    private OnCustomCrashCallback onCustomCrashCallback;
    private CrashContextProvider crashContextProvider;
    /**
     * Created in init only for the main process when autoSendHeartBeat is on, or later by
     * sendHeartBeat; doBeatSender does nothing while it is null.
     */
    private HeartBeatSender heartBeatSender;
    /**
     * Static, so the app id of the most recently constructed engine is the one kept; while it is
     * empty, sendHeartBeat does nothing.
     */
    static String CRASH_APP_ID = "";
    private static final String TAG = "CrashEngine";

    public CrashEngine(String appid, CtripCrashConfig config, CrashContextProvider crashContextProvider) {
        this.init(appid, config, crashContextProvider);
    }

    /**
     * Order matters: the provider must be stored before setupCrash, which reads it at once to
     * decide whether capture is enabled and to fetch the client ID. The startup heartbeat is sent
     * with false as its first argument, unlike the later calls.
     */
    private void init(String appid, CtripCrashConfig config, CrashContextProvider crashContextProvider) {
        this.crashContextProvider = crashContextProvider;
        CRASH_APP_ID = appid;
        setupCrash(FoundationContextHolder.getContext());
        if (AppInfoUtil.isMainProcess(FoundationContextHolder.getContext()) && config.autoSendHeartBeat) {
            LogUtil.e("CTRIP_CRASH", "send crash heart beat");
            heartBeatSender = new HeartBeatSender(appid);
            heartBeatSender.sendHeartBeat(false, crashContextProvider);
        }
    }

    /**
     * Resends the heartbeat with true, but only if a sender already exists; unlike sendHeartBeat
     * it never creates one.
     */
    void doBeatSender() {
        if (heartBeatSender != null && crashContextProvider != null) {
            heartBeatSender.sendHeartBeat(true, crashContextProvider);
        }
    }

    /**
     * Needs a non-empty app id and a provider. It creates the sender on first use, so it still
     * works when autoSendHeartBeat was off in the config.
     */
    void sendHeartBeat() {
        if (!StringUtil.isEmpty(CRASH_APP_ID) && crashContextProvider != null) {
            if (heartBeatSender == null) {
                heartBeatSender = new HeartBeatSender(CRASH_APP_ID);
            }
            heartBeatSender.sendHeartBeat(true, crashContextProvider);
        }
    }

    /**
     * Routes a caught throwable through XCrash's Java handler, so it follows the same log and
     * callback path as a real crash. In production it returns false without reporting when the
     * provider says capture is closed; outside production the throwable is always forwarded.
     */
    public boolean postException(Thread thread, Throwable throwable) {

        if (!crashContextProvider.isCrashOpen() && Env.isProductEnv()) {
            return false;
        }

        return JavaCrashHandler.getInstance().handleException(thread, throwable);
    }

    /**
     * Does nothing when the context is null, or when capture is closed in production; outside
     * production capture is always installed.
     */
    private void setupCrash(final Context context) {
        boolean needCrash = crashContextProvider.isCrashOpen() || !Env.isProductEnv();

        if (context != null && needCrash) {
            // The client ID known at startup is captured once; the callback reads this local later
            // to decide whether it must retry storing an ID.
            String defaultClientId = crashContextProvider.getClientID();
            // An empty ID or the fixed zero-filled ID is not stored, so such a value never
            // replaces an ID stored before.
            if (!TextUtils.isEmpty(defaultClientId) && !"00000000000000000000".equals(defaultClientId)) {
                SharedPreferenceUtil.putString("crash_report_with_clientid", defaultClientId);
            }
            // A single instance is passed to the Java, native and ANR handlers; isNativeCrash and
            // isANR tell the cases apart.
            ICrashCallback2 crashCallback = new ICrashCallback2() {
                @Override
                public void onCrash(String crashFile, String crashType) {

                }

                @Override
                public void onCrash(String logPath, String emergency, boolean isNativeCrash, boolean isANR) {
                    // time is taken once and used later for the 30-second repeat-crash check.
                    // crashLocalId joins the client ID and the current millis, e.g. "abc_12345";
                    // it goes into the log, the metric and app_status storage so they can be
                    // matched.
                    long time = System.currentTimeMillis();
                    String crashLocalId = crashContextProvider.getClientID() + "_" + System.currentTimeMillis();
                    LogUtil.fmt(TAG, "crash local id: %s", crashLocalId);
                    String abnormalId = CrashUtils.createAbnormalId(crashContextProvider.getClientID());
                    // Each section is a label line followed by its value; the whole text is
                    // appended to the XCrash log file.
                    StringBuilder builder = new StringBuilder();
                    //noinspection StringConcatenationInsideStringBufferAppend
                    builder.append("\nlocalId:\n" + crashLocalId)
                            .append("\n\nabnormalId:\n" + abnormalId)
                            .append("\n\nuID:\n" + crashContextProvider.getUserId())
                            .append("\n\nsourceID:\n" + crashContextProvider.getSourceId())
                            .append("\n\nthransactionID:\n" + PerformanceUtil.thransactionID);
                    builder.append("\n\npageFlow:\n");
                    // Falls back to the page ID from UBT logging when the provider gives none; the
                    // result replaces the pageId of the page-flow ext info below.
                    String pageID = crashContextProvider.getPageID();
                    if (TextUtils.isEmpty(pageID)) {
                        pageID = getCurrentPageName();
                    }
                    Map<String, Object> extData = crashContextProvider.extData();
                    builder.append(JSON.toJSONString(extData.get("pageFlow"))).append("\n\ncrnURL:\n");
                    builder.append(extData.get("crnURL")).append("\n\nhybridURL:\n");
                    builder.append(extData.get("hybridURL")).append("\n\nappForegroundTime:\n");
                    // Writes "0" when the provider's extra data has no appForegroundTime key.
                    builder.append(extData != null && extData.containsKey("appForegroundTime") ? String.valueOf(extData.get("appForegroundTime")) : "0").append("\n\ncrashPageInfo:\n");
                    CTUserPageFlow.PageFlowExtInfo extInfo = CTUserPageFlow.INSTANCE().getCurrentPageFlowExtInfo();
                    // A fresh PageFlowExtInfo is used when no current page flow exists, so pageId
                    // can still be set and serialized.
                    if (extInfo == null) {
                        extInfo = new CTUserPageFlow.PageFlowExtInfo();
                    }

                    extInfo.pageId = pageID;

                    builder.append(JSON.toJSONString(extInfo));
                    builder.append("\n\npageMetaInfo:\n").append(JSON.toJSONString(UBTLogPrivateUtil.getPageMetaInfo())).append("\n\nextraDeviceInfo:\n").append(JSON.toJSONString(crashContextProvider.extDeviceData()));
                    builder.append("\n\nactivityInfo:\n").append(ActivityCollector.collectActivity(crashContextProvider));
                    builder.append("\n\nisForeground:\n").append(crashContextProvider.isAppOnForeground());
                    builder.append("\n\nthreadStack:\n").append(ThreadCollector.collect());
                    builder.append("\n\ncrackStatus:\n").append(BaseSign.getCrackStatus());
                    // Power state at crash time: doze, power-save and whether the device is
                    // interactive, each on its own line.
                    PowerManager powerManager = (PowerManager) FoundationContextHolder.getContext().getSystemService(Context.POWER_SERVICE);
                    builder.append("\n\ndozeMode:\n").append(powerManager.isDeviceIdleMode() + "\n");
                    builder.append("\npowerSaveMode:\n").append(powerManager.isPowerSaveMode() + "\n");
                    builder.append("\ndeviceInteractive:\n").append(powerManager.isInteractive() + "\n");
                    String webViewVersion = "unknown";
                    // WebView.getCurrentWebViewPackage exists from API 26, so older devices and a
                    // null package keep "unknown".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PackageInfo webViewInfo = WebView.getCurrentWebViewPackage();
                        if (webViewInfo != null)
                            webViewVersion = webViewInfo.versionName;
                    }
                    builder.append("\nwebViewVersion:\n").append(webViewVersion);
                    builder.append("\n\nscreenShotFileName:\n");
                    // A random UUID makes the screenshot name unique; the same name goes into the
                    // log, the upload model and the metric so they can be joined.
                    String screenShotFileName = CTCrashWindowImageManager.createFileNameWithUUID(UUID.randomUUID().toString(), "crash");
                    builder.append(screenShotFileName + "\n");
                    // Outside production the whole appended text is also printed to the log.
                    if (!Env.isProductEnv())
                        LogUtil.e("CrashReport", "AppendMoreInfo:\n" + builder.toString());
                    // Written into the log file before the file is handed to the upload path
                    // below, so the uploaded file carries this context.
                    TombstoneManager.appendFormatContent(logPath, builder + "\n\n");
                    //crash 上传截屏
                    CTUploadFileImageModel model = new CTUploadFileImageModel();
                    model.filename = screenShotFileName;
                    model.channel = "bbz_baseframework";

                    Activity currentActivity = FoundationContextHolder.getCurrentActivity();
                    CTCrashWindowImageManager.uploadCrashCurrentWindowImage(currentActivity, model, null);
                    //若onCreate的时候未拿到clientId，则在onCrash的时候尝试获取获取
                    if (TextUtils.isEmpty(defaultClientId) || "00000000000000000000".equals(defaultClientId)) {
                        String clientId = crashContextProvider.getClientID();
                        if (!TextUtils.isEmpty(clientId) && !"00000000000000000000".equals(clientId)) {
                            SharedPreferenceUtil.putString("crash_report_with_clientid", clientId);
                        }
                    }

                    // With an app context, the log path goes to CrashLogService for upload;
                    // otherwise CrashReport sends it in-process right away.
                    if (FoundationContextHolder.context != null) {
                        //启动服务
                        Intent intent = new Intent(FoundationContextHolder.context, CrashLogService.class);
                        intent.putExtra("targetCrashFile", logPath);
                        FoundationContextHolder.context.startService(intent);
                    } else CrashReport.getInstance().reportCrashNow(logPath);


                    // Only crashes get metrics, the repeat-crash check and possible data clearing;
                    // ANRs log just the o_anr_happened metric.
                    if (!isANR) {
                        Map<String, String> metricData = new HashMap<>();
                        //crash 太频繁清除自身数据
                        long lastCrashTime = CTKVStorage.getInstance().getLong("CrashEngine", "lastCrashTime", -1);
                        //记录当前时间
                        CTKVStorage.getInstance().setLong("CrashEngine", "lastCrashTime", time);
                        boolean clearData = false;
                        // A crash within 30 seconds of the previous one flags clearData; e.g. last
                        // at 1000 and now at 25000 gives 24000, which is under 30000.
                        if (lastCrashTime >= 0 && time - lastCrashTime < 30 * 1000) {
                            clearData = true;
                            metricData.put("clearData", "true");
                            LogUtil.e("crash happened twice in 30 * 1000 ! clear userData");
                        }

                        // The prefix tells native from Java crashes in the metric's stacktrace.
                        String stacktrace = (isNativeCrash ? "Native Crash:\n" : "Java Crash\n") + emergency;

                        metricData.put("stacktrace", stacktrace);
                        metricData.put("crashLocalId", crashLocalId);
                        metricData.put("screenShotFileName", screenShotFileName);
                        // Stored under app_status so the ids can be read back after the process
                        // ends.
                        CTKVStorage.getInstance().setString("app_status", "crashLocalId", crashLocalId);
                        CTKVStorage.getInstance().setString("app_status", "crashAbnormalId", abnormalId);
                        LogUtil.e("Crash Report", JSON.toJSONString(metricData));
                        UBTLogUtil.logMetric("o_crash_happened", 1, metricData);
                        //种维度日志
                        if (CTMalfunctionCenter.INSTANCE.isEnable()) {
                            Map<String, String> dims = new HashMap<>();
                            dims.put("crashLocalId", crashLocalId);
                            dims.put("crashAbnormalId", abnormalId);
                            dims.put("thransactionID", PerformanceUtil.thransactionID);
                            CTMalfunctionCenter.INSTANCE.collect("o_crash_happened", 1d, "Crash", dims, metricData);
                        }
                        // Clearing is skipped during automated tests and when turned off through
                        // CtripCrashManager. Otherwise the CTCrashConfig remote config key
                        // continuousCrashResotreEnable decides, defaulting to true when the config
                        // or key is missing. The o_restore_app trace records the decision before
                        // clearApplicationUserData wipes the app's data.
                        if (clearData && !CtripCrashManager.isIsAutoTest() && !CtripCrashManager.isDisableClearAppData()) {
                            //云控
                            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTCrashConfig");
                            boolean enable = true;
                            if (configModel != null && configModel.configJSON() != null) {
                                enable = configModel.configJSON().optBoolean("continuousCrashResotreEnable", true);
                            }
                            Map<String, String> ubtData = new HashMap<>();
                            ubtData.put("frist5SecCrash", "0");
                            ubtData.put("cleanData", enable ? "1" : "0");
                            UBTLogUtil.logDevTrace("o_restore_app", ubtData);
                            if (enable) {
                                ((ActivityManager) FoundationContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                            }
                        }
                    } else {
                        UBTLogUtil.logMetric("o_anr_happened", 1, null);
                    }


                    // The provider's listener runs only for crashes, not ANRs; any throwable it
                    // raises is caught so the later steps still run.
                    if (!isANR) {
                        if (crashContextProvider != null && crashContextProvider.getCrashCatchedListener() != null) {
                            try {
                                crashContextProvider.getCrashCatchedListener().cathedCrashCalback();
                            } catch (Throwable t) {
                            }
                        }
                    }
                    //回调
                    try {
                        // The custom callback gets the log path last, after the log has been
                        // enriched and handed off for upload.
                        if (onCustomCrashCallback != null) {
                            onCustomCrashCallback.onCrash(isANR, logPath);
                        }
                    } catch (Exception e) {
                    }

                    //只记录c++ crash，java code 不考虑
                    if (isNativeCrash) {
                        // Only native crashes are marked here; Java crashes are marked by
                        // recordStatus in the uncaught-exception handler below.
                        AppStatusUtils.markStatus("4");
                    }
                }
            };

            // crash and tombstone
            XCrash.InitParameters initParameters = new XCrash.InitParameters()
                    .setAppVersion(AppInfoConfig.getAppVersionName())
                    .setClientID(defaultClientId)
                    .setAPKBuildID(crashContextProvider.getBuildId())
                    //java相关
                    .setJavaRethrow(true)
                    .setJavaLogCountMax(10)
                    .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                    .setJavaDumpAllThreadsCountMax(10)
                    .setJavaCallback(crashCallback)
                    //native
                    .setNativeRethrow(true)
                    .setNativeLogCountMax(10)
                    .setNativeDumpAllThreadsWhiteList(new String[]{"^xcrash\\.sample$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                    .setNativeDumpAllThreadsCountMax(10)
                    .setNativeCallback(crashCallback)
                    //占位
                    .setPlaceholderCountMax(2)
                    .setPlaceholderSizeKb(200)
                    //anr
                    .setAnrCheckProcessState(false)
                    .setAnrRethrow(true)
                    .setAnrLogCountMax(10)
                    .setAnrCallback(crashCallback)
                    .setLogFileMaintainDelayMs(1000)
                    //logcat：
                    .setJavaLogcatEventsLines(20)
                    .setJavaLogcatSystemLines(20)
                    .setJavaLogcatMainLines(100)
                    .setNativeLogcatEventsLines(20)
                    .setNativeLogcatSystemLines(20)
                    .setNativeLogcatMainLines(100)
                    .setAnrLogcatEventsLines(20)
                    .setAnrLogcatSystemLines(20)
                    .setAnrLogcatMainLines(100);
            //默认不注册ANR监控 AnrCallback
            initParameters.disableAnrCrashHandler();
            // The parameters above pass each crash on to the handlers that were installed before,
            // keep at most ten logs per kind, dump at most ten other threads whose names match the
            // patterns, and capture tail lines of the events, system and main logcat buffers.
            XCrash.init(context, initParameters);
            //Step1设置初始PageCode
            XCrash.setPageCode("__crash_init__");
            //监听pv
            UBTBusinessManager.getInstance().addPageViewChangeListener(new UBTBusinessManager.IUBTExtraKeyDataListener() {
                @Override
                public void onResult(String s, Map<String, String> map) {
                    // Every page view except the background event updates the XCrash page code, so
                    // a crash log names the last page entered.
                    if (!"sdk_enter_background".equals(s)) {
                        XCrash.setPageCode(s);
                    }
                }
            });

            // Registered only when an Application is available. Each resume in the main process
            // asks CrashReport to send pending logs after a delay, checking the open flag on every
            // resume rather than once.
            if (FoundationContextHolder.getApplication() != null)
                FoundationContextHolder.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (crashContextProvider.isCrashOpen() || !Env.isProductEnv()) {
                            boolean isMainProcess = AppInfoUtil.isMainProcess(FoundationContextHolder.getContext());
                            if (isMainProcess) {
                                CrashReport.getInstance().reportCrashDelay();
                            }
                        }
                    }
                });

            // The handler present at this point is kept and called for every exception not on the
            // ignore list, so the normal crash path still runs for them.
            final Thread.UncaughtExceptionHandler defaultUnCaughtException = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, final Throwable e) {
                    // Runs for every uncaught exception, including ignored ones.
                    recordStatus(e);
                    String stackTraces = e == null ? "" : ThreadCollector.getStackTraceString(e.getStackTrace());
                    // An exception is ignored when it is a TimeoutException on
                    // FinalizerWatchdogDaemon, or when its stack text matches one of the listed
                    // strings: the push service's startForeground message, a Toast window on a
                    // finished activity, GcWatcher or AssetInputStream finalize timeouts, or a
                    // CRNDebugTool runnable.
                    if (t.getName().equals("FinalizerWatchdogDaemon") && e instanceof TimeoutException
                            || stackTraces.contains("Context.startForegroundService() did not then call Service.startForeground()") && stackTraces.contains("ctrip.android.view/ctrip.android.pushsdk.PushService")
                            || stackTraces.contains("Unable to add window") && stackTraces.contains("is your activity running") && stackTraces.contains("android.widget.Toast$TN.handleShow")
                            || stackTraces.contains("com.android.internal.os.BinderInternal$GcWatcher.finalize() timed out after")
                            || stackTraces.contains("ctrip.android.reactnative.tools.CRNDebugTool$3$3.run")
                            || stackTraces.contains("android.content.res.AssetManager$AssetInputStream.finalize() timed out after")
                    ) {
                        LogUtil.e("ignore uncaughtException:" + stackTraces);
                        Map<String, String> data = new HashMap<>();
                        data.put("ignoreCrash", stackTraces);
                        UBTLogUtil.logDevTrace("o_crash_happend_ignore", data);
                        // An ignored exception on the main thread of the main process ends the
                        // process without a crash report; on other threads the handler returns and
                        // only that thread ends.
                        if (AppInfoUtil.isMainProcess(FoundationContextHolder.getContext()) && Looper.getMainLooper().getThread() == t) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        }
                    } else {
                        // Anything not ignored goes to the earlier handler, which produces the
                        // normal crash report.
                        defaultUnCaughtException.uncaughtException(t, e);
                    }
                }
            });

        }
    }

    /**
     * OutOfMemoryError marks "9" in the foreground and "8" in the background; any other throwable
     * marks "4", the same value native crashes record.
     */
    private void recordStatus(Throwable throwable) {
        AppStatusUtils.markStatus(throwable instanceof OutOfMemoryError
                ? FoundationContextHolder.isAppOnForeground() ? "9" : "8" : "4");
    }

    private String getCurrentPageName() {
        return UBTLogPrivateUtil.getFactPageId();
    }

    public void setOnCustomCrashCallback(OnCustomCrashCallback onCustomCrashCallback) {
        this.onCustomCrashCallback = onCustomCrashCallback;
    }

    /**
     * Receives whether the event was an ANR and the log path, once the engine has finished its own
     * handling.
     */
    public interface OnCustomCrashCallback {
        void onCrash(boolean isANR, String logPath);
    }
}
