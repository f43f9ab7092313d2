/*
 * Holds a latitude/longitude pair tagged with a coordinate type, and keeps the legacy
 * isBaiduLatLng flag in step with that type.
 */
package ctrip.business.map;

public class CtripLatLng {
    public double latitude;
    public double longitude;
    public CTLatLngType mCTLatLngType = CTLatLngType.COMMON;
    public boolean isBaiduLatLng = false;
    /**
     * @param mCTLatLngType         坐标类型 {@link CTLatLngType}
     */
    public CtripLatLng(double latitude, double longitude, CTLatLngType mCTLatLngType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mCTLatLngType = mCTLatLngType;
        // The flag becomes true only for BAIDU; COMMON and GPS leave it false.
        if (mCTLatLngType == CTLatLngType.BAIDU) {
            isBaiduLatLng = true;
        }
    }

    public CtripLatLng(double latitude, double longitude) {
        this(latitude, longitude, CTLatLngType.COMMON);
    }

    @Deprecated
    public CtripLatLng(double latitude, double longitude, boolean isBaiduLatLng) {
        // Maps true to BAIDU and false to COMMON, so this constructor never yields GPS.
        this(latitude, longitude, isBaiduLatLng ? CTLatLngType.BAIDU : CTLatLngType.COMMON);
    }

    public enum CTLatLngType {
        COMMON, BAIDU, GPS
    }
}
