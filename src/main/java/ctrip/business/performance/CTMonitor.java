/*
 * Boots the performance monitor once per process. It publishes the configuration to
 * CTMonitorContext, hooks the malfunction center to app backgrounding, builds one module for each
 * config section that is present, and then starts them all. Modules stay in a static map keyed by
 * CTMonitorConstants.MODULE_* names, so other code can fetch one with getModule. Event listeners
 * are passed straight through to CTMonitorContext.
 */
package ctrip.business.performance;

import ctrip.business.malfunctioncenter.CTMalfunctionCenter;
import ctrip.business.performance.config.CTMonitorConfig;
import ctrip.foundation.FoundationContextHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CTMonitor {

    /**
     * Flipped with compareAndSet, so repeated or concurrent init calls run the setup only once.
     * The flag is never reset, so any later config is ignored.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Filled only inside init. getModule returns null for a key whose config section was absent,
     * and for any key before init has run.
     */
    private static final Map<String, CTMonitorModule> modules = new HashMap<>();

    /**
     * 按配置创建各监控模块并启动，只执行一次
     */
    public static void init(CTMonitorConfig monitorConfig) {
        // monitorConfig must be non-null, because the flag is already set by the time its getters
        // are called.
        if (isInit.compareAndSet(false, true)) {
            // Set before any module is constructed, so modules can read the config and app id
            // through CTMonitorContext.
            CTMonitorContext.sMonitorConfig = monitorConfig;
            CTMalfunctionCenter.INSTANCE.init(new CTMonitorMalfunctionHandler());
            FoundationContextHolder.addOnAppEnterBackgroundListener(CTMalfunctionCenter.INSTANCE::onBackground);
            if (monitorConfig.getBlockConfig() != null) {
                modules.put(CTMonitorConstants.MODULE_BLOCK, new CTMonitorBlockModule(monitorConfig.getBlockConfig()));
            }
            if (monitorConfig.getHitchConfig() != null) {
                CTMonitorHitchModule hitchModule = new CTMonitorHitchModule(
                        monitorConfig.getHitchConfig());
                modules.put(CTMonitorConstants.MODULE_HITCH, hitchModule);
            }
            if (monitorConfig.getMemoryConfig() != null) {
                modules.put(CTMonitorConstants.MODULE_MEMORY,
                        new CTMonitorMemoryModule(monitorConfig.getMemoryConfig()));
            }
            if (monitorConfig.getMemoryConfigV2() != null) {
                CTMonitorMemoryModuleV2 memoryModuleV2 = new CTMonitorMemoryModuleV2(
                        monitorConfig.getMemoryConfigV2());
                modules.put(CTMonitorConstants.MODULE_MEMORY_V2, memoryModuleV2);
            }
            if (monitorConfig.getQuickClickConfig() != null) {
                modules.put(CTMonitorConstants.MODULE_QUICK_CLICK,
                        new CTMonitorQuickClickModule(monitorConfig.getQuickClickConfig()));
            }

            if (monitorConfig.getClickBlockConfig() != null) {
                modules.put(CTMonitorConstants.MODULE_CLICK_BLOCK,
                        new CTMonitorClickBlockModule(monitorConfig.getClickBlockConfig()));
            }

            if (monitorConfig.getOpenUrlConfig() != null) {
                modules.put(CTMonitorConstants.MODULE_OPEN_URL,
                        new CTMonitorOpenUrlModule(monitorConfig.getOpenUrlConfig()));
            }

            if (monitorConfig.getBackEventConfig() != null) {
                modules.put(CTMonitorConstants.MODULE_BACK_EVENT,
                        new CTMonitorBackEventModule(monitorConfig.getBackEventConfig()));
            }
            // The common module is added unconditionally, even when getCommonConfig returns null.
            modules.put(CTMonitorConstants.MODULE_COMMON,
                    new CTMonitorCommonModule(monitorConfig.getCommonConfig()));

            // Starting begins only after every module is in the map. The HashMap's iteration
            // order, not insertion order, decides which module starts first.
            for (CTMonitorModule module : modules.values()) {
                module.start();
            }
        }
    }

    public static CTMonitorModule getModule(String key) {
        return modules.get(key);
    }

    /**
     * 添加事件监听器
     */
    public static void addEventListener(CTMonitorEventListener listener) {
        CTMonitorContext.addEventListener(listener);
    }

    /**
     * 移除事件监听器
     */
    public static void removeEventListener(CTMonitorEventListener listener) {
        CTMonitorContext.removeEventListener(listener);
    }

}
