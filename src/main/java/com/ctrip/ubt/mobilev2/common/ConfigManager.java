package com.ctrip.ubt.mobilev2.common;

import android.text.TextUtils;

import java.util.ArrayDeque;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;

/** Upload settings: collector addresses (config "IP_LIST") and the send interval per queue. */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** configured collector addresses ("ip:port,..."), empty when none */
    public ArrayDeque<String> getIPList() {
        ArrayDeque<String> list = new ArrayDeque<>();
        String ips = DispatcherContext.getInstance().getConfigString("IP_LIST", "");
        if (!TextUtils.isEmpty(ips)) {
            for (String ip : ips.split(",")) {
                if (!TextUtils.isEmpty(ip.trim())) list.add(ip.trim());
            }
        }
        return list;
    }

    /** ms between uploads: short for realtime events, the dispatch period otherwise */
    public int getInterval(UBTPriorityType type) {
        if (type == UBTPriorityType.REALTIME) {
            return DispatcherContext.getInstance().getConfigInt("REALTIME_INTERVAL", 1000);
        }
        return Math.max(1000, DispatcherContext.getInstance().getDispathPeriod());
    }

    public String getIPV6HostName() {
        return DispatcherContext.getInstance().getConfigString("IPV6_HOST", "");
    }
}
