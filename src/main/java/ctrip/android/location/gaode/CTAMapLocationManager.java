/*
 * Starts AMap location requests and turns each callback into either a CTCoordinate2D success or a
 * CTLocationFailType failure on an IGaoDeLocationListener. A shared instance comes from
 * getInstance, and building a manager first passes privacy display and consent flags to
 * AMapLocationClient. Each startLocating call builds and returns a new CTAMapLocationClient that
 * carries the request.
 */
package ctrip.android.location.gaode;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCoordinateType;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

public class CTAMapLocationManager {
    private final static  String tag = "CTAMapLocationManager";

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class CTAMapLocationManagerHolder{
        private static final CTAMapLocationManager INSTANCE = new CTAMapLocationManager();
    }

    public static CTAMapLocationManager getInstance(){
        return CTAMapLocationManagerHolder.INSTANCE;
    }

    /**
     * Runs on every construction, including the shared instance, before this manager starts any
     * request.
     */
    public CTAMapLocationManager() {
        AMapLocationClient.updatePrivacyShow(FoundationContextHolder.getApplication(),true,true);
        AMapLocationClient.updatePrivacyAgree(FoundationContextHolder.getApplication(),true);
    }

    /**
     * locationType is set on the client before startLocate, which gets timeoutMs, accuracy and
     * deviceCode unchanged; with a null listener every result is dropped.
     */
    public CTAMapLocationClient startLocating(final IGaoDeLocationListener gaodeLocationListener,
                                              long timeoutMs, final CTLocationType locationType, int accuracy, String deviceCode) {
        CTAMapLocationClient locationClient = new CTAMapLocationClient();
        locationClient.setLocationType(locationType);
        locationClient.startLocate(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // Only error code 0 builds a coordinate; every other code takes the failure
                    // branch.
                    if (aMapLocation.getErrorCode() == 0) {
                        CTCoordinate2D coordinate2D = new CTCoordinate2D(aMapLocation.getLongitude(), aMapLocation.getLatitude(), aMapLocation.getAccuracy());
                        CTCoordinateType coordinateType = AMapUtils.AMapCoordTypeToCTCoordinateType(aMapLocation);
                        coordinate2D.coordinateType = coordinateType;
                        // Tags the source; for example, provider "lbs" with location type 5 gives
                        // "gaode_lbs_5".
                        coordinate2D.provider = "gaode_" + aMapLocation.getProvider() + "_" + String.valueOf(aMapLocation.getLocationType());
                        // The timestamp is the device clock at the moment the callback runs.
                        coordinate2D.setTimestampFromUpdate(System.currentTimeMillis());
                        coordinate2D.setAltitude(aMapLocation.getAltitude());
                        // countryType is whatever the CTCoordinate2D constructor set; any value
                        // other than Domestic is marked as outside CN.
                        if(coordinate2D.countryType == CTCountryType.Domestic){
                            coordinate2D.fromWhere = CTCoordinate2D.WHERE.WHERE_IN_CN;
                        }else{
                            coordinate2D.fromWhere = CTCoordinate2D.WHERE.WHERE_OUT_CN;
                        }
                        if (gaodeLocationListener != null){
                            gaodeLocationListener.onLocationSuccess(coordinate2D, aMapLocation);
                        }
                    } else {
                        if (gaodeLocationListener != null){
                            // Defaults to a coordinate failure; error code 12 is reported as
                            // NotEnabled and 7 as KeyError.
                            CTLocation.CTLocationFailType failType = CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate;
                            if(aMapLocation.getErrorCode() == 12){
                                failType = CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled;
                            }else if(aMapLocation.getErrorCode() == 7){
                                failType = CTLocation.CTLocationFailType.CTLocationFailTypeKeyError;
                            }
                            gaodeLocationListener.onLocationFail(failType,aMapLocation);
                        }
                    }

                }else{
                    // A null result from AMap is reported as a timeout, with no location attached.
                    if (gaodeLocationListener != null){
                        gaodeLocationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout, null);
                    }
                }
            }
        }, timeoutMs, accuracy, deviceCode);
        return locationClient;
    }


    /**
     * 高德定位回调
     */
    @ProguardKeep
    public interface IGaoDeLocationListener {

        void onLocationSuccess(CTCoordinate2D ctCoordinate2D, AMapLocation aMapLocation);

        /**
         * aMapLocation carries the AMap error code and info, except for a timeout, where it is
         * null.
         */
        void onLocationFail(CTLocation.CTLocationFailType failType, AMapLocation aMapLocation);

    }
}
