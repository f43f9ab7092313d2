/*
 * Application entry that sets up shared context, activity tracking and the client libraries when
 * the process starts. onCreate stores the instance and context, adapts WebView data directories
 * for secondary processes and registers the lifecycle callbacks. If boot permission is already
 * granted it starts the full library set at once; otherwise it starts only the foundation and
 * waits for onBootPermissionGranted to run initCtripLibs on the UI thread. In initCtripLibs, push,
 * A/B, mobile config and UBT setup wait for a successful client ID. The lifecycle callbacks keep
 * activityCounts and the latest resumed activity, and open the pending jurl once inside the
 * welfare home page.
 */
package ctrip.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.ctrip.apm.uiwatch.CTUIWatch;
import com.ctrip.ubt.mobile.UBTInitiator;

import ctrip.base.component.CtripBaseApplication;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.bus.Bus;
import ctrip.android.pkg.PackageManager;
import ctrip.android.pushsdk.PushSDK;
import ctrip.android.pushsdk.PushSDKConfig;
import ctrip.android.serverpush.PushServerClient;
import ctrip.android.serverpush.PushServerConfig;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.service.clientinfo.ClientIDManager;
import ctrip.android.service.clientinfo.DeviceProfileManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.view.H5Container;
import ctrip.business.CTUsageStatistics;
import ctrip.business.orm.DbManage;
import ctrip.business.util.AppLifecycleUtil;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.common.util.BootPermissionUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;

/**
 * describe: Start basic modules and perform initialization tasks such as permission registration and collection statistics
 */
public class MainApplication extends CtripBaseApplication implements BootPermissionUtil.OnBootPermissionGrantedListener {
    /**
     * Set in the constructor, so it marks when this process created the Application object;
     * onActivityStopped reports duration measured from it.
     */
    public static long APP_BOOT_TIMESTAMP;//Record boot time
    public static Activity currentActivity;
    /**
     * Rewritten on every resume; the weak reference lets a finished activity be garbage collected.
     */
    public WeakReference<Activity> currentActivityReference;
    /**
     * Pending URL to open from the welfare home page; empty means nothing is pending, and the
     * resume callback resets it to empty after opening it once.
     */
    public static String jurl = "";
    public static MainApplication mainApplication;
    /**
     * Number of activities created and not yet destroyed, kept by lifecycleCallback; it counts
     * live activities, not visible ones.
     */
    public static int activityCounts;

    public MainApplication() {
        APP_BOOT_TIMESTAMP = System.currentTimeMillis();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 建议在此处分包，避免运行过程中因类加载导致 NoClassDefFoundError 等问题
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library starts, so getInstance returns this object to code called
        // from the steps below.
        mainApplication = this;
        FoundationContextHolder.setContext(this);
        FoundationContextHolder.setApplication(this);
        // Must run before any WebView is used in this process, because a data directory suffix can
        // only be set before first use.
        fixWebViewMultiProcess();
        CtripBaseActivity.setActivityShadowClz(ActivityShadow.class);// 设置BaseActivity 开关
        // Registered before the permission branch, so counting covers every activity, including
        // those shown while boot permission is pending.
        registerActivityLifecycleCallbacks(lifecycleCallback);
        // the UI watch gives each activity its entry from creation (web pages read it when their WebView starts)
        CTUIWatch.getInstance();
        AppLifecycleUtil.init();
        // When permission is already granted, the map and location SDKs get privacy consent and
        // the full library set starts now; otherwise only the foundation starts and the rest waits
        // for the grant listener.
        if (BootPermissionUtil.isBootPermissionGranted()) {
            SDKInitializer.setAgreePrivacy(FoundationContextHolder.getApplication(), true);
            LocationClient.setAgreePrivacy(true);
            initCtripLibs();
        } else {
            BaseLibInit.initFoundation(this, true);
            BootPermissionUtil.registerBootPermissionGrantedListener(this);
        }
        // 安全加固初始化
        BaseLibInit.initSecurityFireWall(getApplicationContext());
    }

    /**
     * Android 9及以上版本进行Webview多进程适配,防止多进程加载同一个webview的用户数据目录而报错
     */
    private void fixWebViewMultiProcess() {
        // Only secondary processes on API 28 and up get a suffix, and the main process keeps the
        // default directory; a process named com.example:push would use com.example:push.webview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !AppInfoUtil.isMainProcess(getApplicationContext())) {
            try {
                WebView.setDataDirectorySuffix(getProcessName() + ".webview");
            } catch (Exception e) {
                // A failure is logged and startup continues.
                LogUtil.e("error when setDataDirectorySuffix", e);
            }
        }
    }

    @Override
    public void onBootPermissionGranted() {
        // Runs initialization on the UI thread whichever thread reports the grant; initCtripLibs
        // comes first so tasks queued until the grant run with the libraries already up.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initCtripLibs();
                BootPermissionUtil.executeAfterBootPermissionGrantedTasks();
            }
        });
    }

    /**
     * 初始化基础库、客户端ID、推送及设备信息上报
     */
    public void initCtripLibs() {
        BaseLibInit.init(this);
        DbManage.setContext(this);
        BaseLibInit.packageInit();

        // Push registration, A/B models, mobile configs and UBT all start only on success; on
        // failure just a log line is written and none of them start in this call.
        ClientIDManager.sendCreateClientID(this, "5107", new ClientIDManager.OnGetClientResult() {
            @Override
            public void onFailed() {
                LogUtil.d("clientId failed");
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("clientId success");
                // Saved before registerCtripPushService, which reads it back through
                // ClientID.getClientID.
                ClientID.saveClientID(result);
                registerCtripPushService();
                CtripABTestingManager.getInstance().sendGetABTestModels();
                CtripMobileConfigManager.sendGetMobileConfigs(new CtripMobileConfigManager.CtripMobileConfigCallBack() {
                    @Override
                    public void mobileConfigCallback(boolean isSuccess) {

                    }
                });
                BaseLibInit.initUBTIfNeed(MainApplication.this);
            }
        }, false);
        // Started without waiting for the client ID result.
        PackageManager.requestAndDownloadNewestPackagesIfNeed();
        // Device profile upload runs on a new background thread, and its result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceProfileManager.uploadDeviceProfile(MainApplication.this, "5107", null, new DeviceProfileManager.OnSendDeviceInfoResult() {
                    @Override
                    public void onFailed() {
                        LogUtil.d("device profile failed");
                    }

                    @Override
                    public void onSuccess() {
                        LogUtil.d("device profile success");
                    }
                });
            }
        }).start();
        UBTInitiator.getInstance().setNeedDebugLogWarning(false);
        // 恢复登录状态，失败时上报
        Object ret = Bus.callData(getApplicationContext(), "login/restoreLoginStatus", new Handler());
        String result = "T";
        if (ret != null) {
            result = (String) ret;
        }
        if (!result.equalsIgnoreCase("T")) {
            UBTLogUtil.logDevTrace("o_restoreLoginStatus_failed", null);
        }
    }

    /**
     * 注册携程push服务
     */
    private void registerCtripPushService() {
        // Push channels start only in the main process, so no other process of the app opens them.
        if (AppInfoUtil.isMainProcess(this)) {
            PushSDKConfig pushSDKConfig = PushSDKConfig.builder()
                    .setAppId("5107")
                    .setClientId(ClientID.getClientID())
                    .setContext(getApplicationContext())
                    .setVIVOEnable(false)   //true:可以使用VIVO旧版本(1.1.4)进行推送
                    .setDebugable(false)    //true: 输出详细日志 注意：正式包请不要开
                    .setPushEnv(switchAppPushEnv())
                    .build();

            PushSDK.getInstance().init(pushSDKConfig);
            PushSDK.getInstance().startPush();
            // the server push (long-lived channel of CRN ServerPush) with the same app, client and environment
            PushServerClient.getInstance().init(PushServerConfig.builder()
                    .setAppId("5107")
                    .setClientId(ClientID.getClientID())
                    .setContext(getApplicationContext())
                    .setPushEnv(PushServerConfig.PushEnv.valueOf(switchAppPushEnv().name()))
                    .build());
            PushServerClient.getInstance().startServerPush(getApplicationContext());
        }
    }

    /**
     * 新推送逻辑关于环境设置
     */
    public static PushSDKConfig.PushEnv switchAppPushEnv() {
        // Defaults to PRO; FAT is checked before UAT, so FAT wins if both report true.
        PushSDKConfig.PushEnv pushEnv = PushSDKConfig.PushEnv.PRO;
        if (Env.isFAT()) {
            pushEnv = PushSDKConfig.PushEnv.FAT;
        } else if (Env.isUAT()) {
            pushEnv = PushSDKConfig.PushEnv.UAT;
        }
        return pushEnv;
    }

    public static int getActivityCounts() {
        return activityCounts;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCounts++;
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Replaces the reference on each resume.
            currentActivityReference = new WeakReference<>(activity);

            // 旧版H5容器不处理，新版H5容器打开福利首页时跳转到待打开的jurl
            if (activity instanceof H5Container) {
            } else if (activity instanceof ctrip.android.view.h5v2.view.H5Container) {
                final ctrip.android.view.h5v2.view.H5Container h5Container = (ctrip.android.view.h5v2.view.H5Container) activity;
                // Only the newer H5 container acts. When its loaded URL contains the welfare home
                // URL and jurl is pending, jurl opens after a 1000 ms delay and is then cleared so
                // it opens just once.
                if (h5Container.getLoadURL().contains(BaseLibInit.getWelfareHomeH5Url())) {
                    if (TextUtils.isEmpty(jurl)) {
                        return;
                    }
                    // new Handler() binds to the current thread's looper, which is the main looper
                    // inside lifecycle callbacks.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            CtripH5Manager.goToH5Container(h5Container, jurl, "携程通", "", false);
                            jurl = "";
                        }
                    }, 1000);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Because activityCounts holds activities created but not destroyed, 1 means the
            // stopping activity is the last one alive; boot at 1000 ms and a stop at 61000 ms send
            // a 60000 ms span.
            if (activityCounts == 1) {
                //仅剩一个页面时停止，统计app前台运行时长
                CTUsageStatistics.getInstance().sendDuration(APP_BOOT_TIMESTAMP, System.currentTimeMillis(), "", false);

            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Paired with the increment in onActivityCreated.
            activityCounts--;
        }

    };

    /**
     * Returns null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return mainApplication;
    }
}
