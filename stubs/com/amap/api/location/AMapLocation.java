/* Stand-in for the AMap location SDK's AMapLocation (no registry here serves the SDK): one fix or
 * one error as AMapLocationClient reports it. Only the members the app calls. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 12;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;
    public static final String COORD_TYPE_WGS84 = "WGS84";
    public static final String COORD_TYPE_GCJ02 = "GCJ02";

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String coordType = COORD_TYPE_WGS84;
    private int locationType;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public String getCoordType() { return coordType; }
    public void setCoordType(String coordType) { this.coordType = coordType; }
    public int getLocationType() { return locationType; }
    public void setLocationType(int locationType) { this.locationType = locationType; }
}
