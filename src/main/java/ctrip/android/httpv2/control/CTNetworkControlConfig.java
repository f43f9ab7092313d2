/*
 * Reads the request-control settings lazily, the first time any getter is called, and keeps them
 * for the life of the process.
 */
package ctrip.android.httpv2.control;

import org.json.JSONObject;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;

/**
 * Switch and limits of the request control queue, read once from the mobile config category
 * "NetworkControlConfig" ({"enable":bool,"maxRunning":int,"abVersion":str}); off by default.
 */
public class CTNetworkControlConfig {
    private static final CTNetworkControlConfig instance = new CTNetworkControlConfig();
    private volatile boolean loaded;
    private boolean enable;
    private int maxRunningCount = 6;
    private String abVersion = "";

    public static CTNetworkControlConfig getInstance() {
        return instance;
    }

    private synchronized void load() {
        if (loaded) return;
        BaseInfoProvider provider = FoundationLibConfig.getBaseInfoProvider();
        // With no provider yet, loaded stays false and the next getter call tries again; until
        // then the defaults apply (off, 6, empty).
        if (provider == null) return;
        loaded = true;
        JSONObject config = provider.getMobileConfigModelByCategory("NetworkControlConfig");
        if (config != null) {
            enable = config.optBoolean("enable", false);
            // A configured maxRunning below 1, e.g. 0 or -3, is raised to 1 so the queue can still
            // run one request; a missing key keeps 6.
            maxRunningCount = Math.max(1, config.optInt("maxRunning", maxRunningCount));
            abVersion = config.optString("abVersion", "");
        }
    }

    public boolean isEnable() {
        load();
        return enable;
    }

    public int getMaxRunningCount() {
        load();
        return maxRunningCount;
    }

    public String getABVersion() {
        load();
        return abVersion;
    }
}
