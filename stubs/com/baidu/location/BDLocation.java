/* Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one fix as
 * LocationClient reports it. Only the members the app calls. */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    public static final int LOCATION_WHERE_OUT_CN = 0;
    public static final int LOCATION_WHERE_IN_CN = 1;

    private double latitude;
    private double longitude;
    private float radius;
    private double altitude;
    private int locType = TypeCriteriaException;
    private int locationWhere = LOCATION_WHERE_OUT_CN;
    private String coorType = "wgs84";
    private String locationID = "";
    private String locTypeDescription = "";

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public int getLocationWhere() { return locationWhere; }
    public void setLocationWhere(int locationWhere) { this.locationWhere = locationWhere; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public String getLocationID() { return locationID; }
    public void setLocationID(String locationID) { this.locationID = locationID; }
    public String getLocTypeDescription() { return locTypeDescription; }
    public void setLocTypeDescription(String d) { this.locTypeDescription = d; }
}
