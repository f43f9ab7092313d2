/*
 * Maps an AMap location's coordinate-type string and error fields onto values the rest of the
 * location code uses.
 */
package ctrip.android.location.gaode;

import com.amap.api.location.AMapLocation;

import ctrip.android.location.CTCoordinateType;

public class AMapUtils {
    /**
     * Exact, case-sensitive match on "GCJ02" or "WGS84"; a null location or any other string
     * yields UNKNOWN.
     */
    public static CTCoordinateType AMapCoordTypeToCTCoordinateType(AMapLocation location) {
        CTCoordinateType coordinateType = CTCoordinateType.UNKNOWN;
        if (location == null){
            return coordinateType;
        }
        if ("GCJ02".equals(location.getCoordType())) {
            coordinateType = CTCoordinateType.GCJ02;
        } else if ("WGS84".equals(location.getCoordType())) {
            coordinateType = CTCoordinateType.WGS84;
        }
        return coordinateType;
    }

    public static String getGaodeLocationErrorString(AMapLocation location, String defaultError){
        if(location == null){
            return defaultError;
        }
        // For example, error code 12 with info "x" gives "12__x".
        return location != null ? (location.getErrorCode() + "__" + location.getErrorInfo()) : defaultError;
    }

}
