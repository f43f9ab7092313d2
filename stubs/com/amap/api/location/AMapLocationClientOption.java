/* Stand-in for the AMap location SDK's AMapLocationClientOption (no registry here serves the SDK):
 * the settings AMapLocationClient reads (interval, once, mock). */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;
    long httpTimeOut = 30000;
    boolean onceLocation;
    boolean mockEnable;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }
    public AMapLocationClientOption setInterval(long interval) { this.interval = interval; return this; }
    public AMapLocationClientOption setHttpTimeOut(long timeout) { httpTimeOut = timeout; return this; }
    public AMapLocationClientOption setOnceLocation(boolean once) { onceLocation = once; return this; }
    public AMapLocationClientOption setMockEnable(boolean enable) { mockEnable = enable; return this; }
    /**
     * These setters ignore their argument and change nothing in this stub, unlike the AMap SDK,
     * where for example setNeedAddress(true) makes each reported AMapLocation carry an address.
     */
    public AMapLocationClientOption setNeedAddress(boolean need) { return this; }
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) { return this; }
    public AMapLocationClientOption setWifiActiveScan(boolean scan) { return this; }
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { return this; }
    public AMapLocationClientOption setSensorEnable(boolean enable) { return this; }
    public boolean isOnceLocation() { return onceLocation; }
    public long getInterval() { return interval; }
}
