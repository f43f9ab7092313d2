/*
 * Static state and lookups shared by the monitor modules: the active configuration, a listener
 * list, and thin wrappers over app, environment, UBT and Matrix helpers. CTMonitor.init sets
 * sMonitorConfig, so the getters backed by the config need init to have run first. Listener access
 * is synchronized on the class.
 */
package ctrip.business.performance;

import android.app.Application;
import android.os.Handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.tencent.matrix.util.MatrixHandlerThread;

import ctrip.android.basebusiness.env.Env;
import ctrip.business.performance.config.CTMonitorConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTMonitorContext {


    /**
     * Null until CTMonitor.init runs; getAppId and getExtMap dereference it directly.
     */
    public static CTMonitorConfig sMonitorConfig;
    public static long appBootTime = -1;
    /**
     * Created on the first add and null until then.
     */
    private static List<CTMonitorEventListener> sEventListeners;

    /**
     * 添加事件监听器
     */
    public static synchronized void addEventListener(CTMonitorEventListener listener) {
        if (sEventListeners == null) {
            sEventListeners = new ArrayList<>();
        }
        sEventListeners.add(listener);
    }

    /**
     * 移除事件监听器
     */
    public static synchronized void removeEventListener(CTMonitorEventListener listener) {
        if (sEventListeners == null) {
            return;
        }
        sEventListeners.remove(listener);
    }

    /**
     * Returns the shared list itself, not a copy, or null if no listener was ever added, so
     * callers must check for null.
     */
    public static synchronized List<CTMonitorEventListener> getEventListeners() {
        return sEventListeners;
    }

    public static String getAppId() {
        return sMonitorConfig.getMCDAppId();
    }

    public static Application getApplication() {
        return FoundationContextHolder.getApplication();
    }

    public static boolean isAppOnForeground() {
        return FoundationContextHolder.isAppOnForeground();
    }

    /**
     * Monitor work shares Matrix's default handler thread.
     */
    public static Handler getMonitorHandler() {
        return MatrixHandlerThread.getDefaultHandler();
    }

    public static boolean logEnable() {
        return LogUtil.xlgEnabled();
    }

    public static boolean isDebugEnv() {
        return Env.isTestEnv();
    }

    public static String getPageId() {
        return UBTMobileAgent.getInstance().getPageID();
    }

    public static Map<String, String> getPageMetaInfo() {
        return UBTLogPrivateUtil.getPageMetaInfo();
    }

    public static String getBuildId() {
        return ctrip.android.basebusiness.env.Package.getPackageBuildID();
    }

    public static String getAbiType() {
        return FoundationLibConfig.getBaseInfoProvider().getAbiType();
    }

    public static Map<String, Object> getExtMap() {
        return sMonitorConfig.getExtMap();
    }

    /**
     * Returns a new shallow copy of the config's ext map, or an empty map when there is none, so
     * callers can add entries without changing the config.
     */
    public static Map<String, Object> createExtMap() {
        Map<String, Object> extMap = getExtMap();
        if (extMap == null) {
            return new HashMap<>();
        } else {
            return new HashMap<>(extMap);
        }
    }
}
