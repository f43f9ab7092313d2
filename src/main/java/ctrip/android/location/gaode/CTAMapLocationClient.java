/*
 * Runs one high-accuracy AMap fix without address lookup and hands its single answer to the
 * caller's listener. mClient is the only link between startLocate and stopLocate. The internal
 * callback calls stopLocate before forwarding the answer, and stopLocate clears the field, so a
 * second stop does nothing. The location type is only stored here for callers to read back.
 */
package ctrip.android.location.gaode;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import ctrip.android.location.CTLocationType;
import ctrip.foundation.FoundationContextHolder;

/** One Gaode fix: starts the AMap client once and reports its first answer (null if it cannot start). */
public class CTAMapLocationClient {
    private AMapLocationClient mClient;
    private CTLocationType mLocationType = CTLocationType.Unsetted;

    public void setLocationType(CTLocationType locationType) {
        mLocationType = locationType;
    }

    public CTLocationType getLocationType() {
        return mLocationType;
    }

    public void startLocate(final AMapLocationListener listener, long timeoutMs, int accuracy, String deviceCode) {
        try {
            mClient = new AMapLocationClient(FoundationContextHolder.getContext());
        } catch (Exception e) {
            // A client that fails to construct is reported as a null location, so listeners must
            // handle null.
            if (listener != null) {
                listener.onLocationChanged(null);
            }
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(false);
        // Only a positive timeout overrides the SDK's HTTP timeout; zero or less keeps its
        // default.
        if (timeoutMs > 0) {
            option.setHttpTimeOut(timeoutMs);
        }
        mClient.setLocationOption(option);
        mClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Tearing the client down first means the listener may call startLocate again
                // without the new client being destroyed right after.
                stopLocate();
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
        mClient.startLocation();
    }

    public void stopLocate() {
        if (mClient != null) {
            mClient.stopLocation();
            mClient.onDestroy();
            mClient = null;
        }
    }
}
