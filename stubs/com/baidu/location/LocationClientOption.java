/* Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): the
 * settings LocationClient reads (coordinate type, scan span, once). */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;
    boolean onceLocation;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setCoorType(String type) { coorType = type; }
    public void setScanSpan(int span) { scanSpan = span; }
    public void setOpenGps(boolean open) { openGps = open; }
    public void setOpenGnss(boolean open) { openGps = open; }
    public void setOnceLocation(boolean once) { onceLocation = once; }
    /**
     * These setters ignore their argument in this stub, unlike the Baidu SDK, where for example
     * setIsNeedAddress(true) adds an address to each BDLocation.
     */
    public void setIsNeedAddress(boolean need) { }
    public void setIsNeedAltitude(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void SetIgnoreCacheException(boolean ignore) { }
    public void setLocationNotify(boolean notify) { }
}
