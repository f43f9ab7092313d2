/*
 * Static entry point over a single CrashEngine: init builds the engine, and the other methods
 * forward to it, to XCrash or to CrashUtils. Methods that need the engine do nothing, or return
 * false, before init. The two flags here are read by the engine's crash callback to skip clearing
 * app data after repeated crashes.
 */
package ctrip.android.crash;

import android.content.Context;

import ctrip.android.crash.utils.CrashUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.common.util.AppInfoUtil;

import java.util.Map;

import xcrash.XCrash;

public class CtripCrashManager {

    /**
     * Null until init; each init call replaces it.
     */
    static CrashEngine engine;
    /**
     * Separate from CrashEngine.CRASH_APP_ID; init sets both to the same value, but setCrashAppId
     * changes only this one.
     */
    static String CRASH_APP_ID = "";
    private static boolean disableClearAppData;
    private static boolean isAutoTest;

    public static void init(Context application, String crashAppId, CtripCrashConfig crashConfig, CrashContextProvider crashContextProvider) {
        CtripCrashManager.setCrashAppId(crashAppId);
        engine = new CrashEngine(crashAppId, crashConfig, crashContextProvider);
    }

    public static void setPageCode(String code) {
        XCrash.setPageCode(code);
    }

    /**
     * Returns false without reporting when init has not run.
     */
    public static boolean postException(Thread ex, Throwable exception) {
        if (engine != null) {
            return engine.postException(ex, exception);
        }
        return false;
    }

    /**
     * 主动拦截xCrash上传
     */
    public static void setBlockCrashSender(boolean blockCrashSender) {
        CrashUtils.setBlockCrashSender(blockCrashSender);
    }

    public static void setOnCustomCrashCallback(CrashEngine.OnCustomCrashCallback onCustomCrashCallback) {
        if (engine != null) {
            engine.setOnCustomCrashCallback(onCustomCrashCallback);
        }
    }

    /**
     * Turns the sender block on and then resends a heartbeat through doBeatSender, which sends
     * nothing unless the engine already has a sender.
     */
    public static void swipeCrashSenderBlock() {
        CrashUtils.setBlockCrashSender(true);
        if (engine != null) {
            engine.doBeatSender();
        }
    }

    public static void sendCrashHeartBeat() {
        // Only the main process sends; other processes and calls made before init do nothing.
        if (engine != null && AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            engine.sendHeartBeat();
        }
    }

    /**
     * 设置xCrash是否上传deviceInfo相关字段
     * @param block true 表示不上传deviceInfo，false表示上传
     */
    public static void blockDeviceInfo(boolean block) {
        XCrash.setBlockDeviceInfo(block);
    }

    public static Map<Long,String> getCrashAbnormalIds(){
        // Delegates to CrashReport, which holds the abnormal ids keyed by a long.
        return CrashReport.getInstance().getAbnormalIds();
    }

    /**
     * 获取当前设置的crash给服务侧的app_id
     */
    public static String getCrashAppId() {
        return CRASH_APP_ID;
    }

    /**
     * 是否屏蔽连续闪退时的数据清除，一般为测试或者用户自己控制调用
     */
    public static boolean isDisableClearAppData() {
        return disableClearAppData;
    }

    /**
     * 是否是自动化测试，自动化测试不做连续闪退的数据清除
     */
    public static boolean isIsAutoTest() {
        return isAutoTest;
    }

    public static void setCrashAppId(String crashAppId) {
        CRASH_APP_ID = crashAppId;
    }

    public static void setDisableClearAppData(boolean disableClearAppData) {
        CtripCrashManager.disableClearAppData = disableClearAppData;
    }

    public static void setIsAutoTest(boolean isAutoTest) {
        CtripCrashManager.isAutoTest = isAutoTest;
    }

}
