package ctrip.business.performance.data;

import java.util.Map;

/**
 * One main-thread block or ANR as reported: timing, page, stacks, and the ext / ubtInfo maps sent
 * with it.
 */
public class CTMonitorBlockModel {
    public boolean isForeground;
    public String thransactionID;
    public long timeStartMillis;
    public long timeEndMillis;
    public long blockTimeMillis;
    public long blockThreadTimeMillis;
    public String stackTrace;
    public String pageId;
    public String appId;
    public String cpuRatio;
    public Map<String, Object> deviceInfo;
    public Map<String, Object> ext;
    public Map<String, Object> ubtInfo;
}
