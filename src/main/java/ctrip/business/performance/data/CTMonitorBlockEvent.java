package ctrip.business.performance.data;

/**
 * One click or scroll block seen on a page: when it started, how long (ms), the screenshot taken
 * for it and, for a click, the clicked view (xPath, bound).
 */
public class CTMonitorBlockEvent {
    public long startTime;
    public long blockTime;
    public String thransactionID;
    public String screenShot;
    public String xPath;
    public String bound;
}
