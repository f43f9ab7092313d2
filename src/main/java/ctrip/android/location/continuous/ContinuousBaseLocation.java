/*
 * Base type for continuous-location clients: subclasses override start and stop and call the
 * success and failure callbacks, which cache the last fix and forward events to one listener. The
 * cached fix is served only while the manager's configured validity window has not run out.
 */
package ctrip.android.location.continuous;

import android.content.Context;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationUtil;

import java.util.Map;

public class ContinuousBaseLocation {

    protected Context mContext;

    protected boolean isLocating= false;

    protected CTCoordinate2D cachedCoordinate2D =null;

    private static final String tag="ContinuousBaseLocation";

    protected IContinuousLocationListener mLocationListener;

    /**
     * Does nothing here; subclasses supply the SDK start and set isLocating.
     */
    public  void startContinuousLocation(){

    }

    public void stopContinuousLocation() {

    }

    public void locationSuccessCallback(CTCoordinate2D coordinate2D) {
        // The fix is cached before the listener check, so the cache updates even when no listener
        // is attached.
        cachedCoordinate2D = coordinate2D;
        if (mLocationListener != null) {
            mLocationListener.onCoordinateSuccess(coordinate2D);
        }
    }

    public void locationFailCallback(CTLocation.CTLocationFailType ctLocationFailType, String errorCode, String errorMessage,
        Map<String, String> pathMap) {
        if (mLocationListener != null) {
            mLocationListener.onLocationFail(ctLocationFailType, errorCode, errorMessage,pathMap);
        }
    }

    public CTCoordinate2D getCachedContinueCoordinate2D(){
        // Returns null whenever CTLocationUtil.checkOverdue reports the fix's update timestamp
        // past the window, 300000 ms by default. The stale fix is not cleared, only hidden.
        long configCacheValid = CTContinuousLocationManager.getInstance(mContext)
                .getConfigCacheValidTime();

        //Expired cached data
        if (cachedCoordinate2D != null) {
            long location_time = cachedCoordinate2D.getTimestampFromUpdate();
            if (CTLocationUtil.checkOverdue(location_time,configCacheValid)) {
                return  null;
            }
        }

        return cachedCoordinate2D;
    }

    public boolean isLocating() {
        return isLocating;
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void setLocationListener(IContinuousLocationListener mLocationListener) {
        this.mLocationListener = mLocationListener;
    }

}
