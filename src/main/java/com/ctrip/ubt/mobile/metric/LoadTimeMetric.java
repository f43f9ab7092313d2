package com.ctrip.ubt.mobile.metric;

import com.ctrip.ubt.mobile.UBTMobileAgent;

/** Values kept across starts for load-time metrics. */
public class LoadTimeMetric {
    private static final LoadTimeMetric instance = new LoadTimeMetric();

    public static LoadTimeMetric getInstance() {
        return instance;
    }

    /** the visitor id, which survives restarts */
    public String getPersistVid() {
        return UBTMobileAgent.getInstance().getVid();
    }
}
