/*
 * Runs one Baidu SDK locating per startLocating call and turns its answer into either a cached
 * coordinate success or a failure. startLocating builds a one-shot option and starts the client.
 * The SDK then calls onReceiveLocation, which handles only the first answer and releases the
 * client through stopLocationManager. The inherited status listener hears onLocationStarted just
 * before the SDK starts, and onLocationFinished from stopLocating.
 */
package ctrip.android.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The main locating client: one GCJ02 fix from the Baidu SDK, then the base class geocodes it.
 * Types 61 (GPS), 66 (offline) and 161 (network) are fixes; 505-700 are key errors; others fail
 * with Coordinate.
 */
class CTBDLocationClient extends CTBaseLocationClient {
    private LocationClient mLocationClient;
    /**
     * Set by the first accepted answer and cleared by startLocating, so later or duplicate
     * callbacks for the same run are ignored.
     */
    private boolean mNotified;

    CTBDLocationClient(Context context) {
        super(context, BD_NET_PROVIDER);
    }

    @Override
    public void startLocating() {
        mNotified = false;
        try {
            // A client released by stopLocationManager is null again, so each run after a stop
            // creates and registers a fresh one.
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(mContext);
                mLocationClient.registerLocationListener(this);
            }
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("gcj02");
            option.setOpenGps(true);
            option.setOnceLocation(true);
            option.setIsNeedAltitude(true);
            // The mode used follows the config switch: high accuracy by default, battery saving
            // when the switch is off.
            option.setLocationMode(CTLocationConfig.isBdLocationHighAccuracy()
                    ? LocationClientOption.LocationMode.Hight_Accuracy : LocationClientOption.LocationMode.Battery_Saving);
            mLocationClient.setLocOption(option);
            if (onLocationStatusChangeListener != null) {
                onLocationStatusChangeListener.onLocationStarted(this);
            }
            mLocationClient.start();
        } catch (Exception e) {
            LocationLogUtil.d("CTBDLocationClient start failed " + e);
            // Any exception while setting up or starting becomes a coordinate failure carrying -2
            // instead of an SDK type.
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, "-2");
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || mNotified) {
            return;
        }
        mNotified = true;
        mBdLocType = location.getLocType();
        mLocationID = location.getLocationID();
        // Only these three SDK types count as fixes; the coordinate goes into both caches before
        // success is sent, so the caches already hold it then.
        if (mBdLocType == BDLocation.TypeGpsLocation || mBdLocType == BDLocation.TypeOffLineLocation
                || mBdLocType == BDLocation.TypeNetWorkLocation) {
            CTCoordinate2D coordinate = CTLocationUtil.getCoordinateFromLocation(location);
            coordinate.fromWhere = location.getLocationWhere() == BDLocation.LOCATION_WHERE_IN_CN
                    ? CTCoordinate2D.WHERE.WHERE_IN_CN : CTCoordinate2D.WHERE.WHERE_OUT_CN;
            CTLocationUtil.setCachedCoordinate(coordinate);
            CTLocationUtil.setOrUpdateLastCoordinate(coordinate);
            notifyCoordinateSuccess(coordinate, true);
        } else if (mBdLocType > 501 && mBdLocType < 700) {
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeKeyError, String.valueOf(mBdLocType));
        } else {
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, String.valueOf(mBdLocType));
        }
        // The client is released after every answer, fix or failure, since the option asks for a
        // single fix.
        stopLocationManager();
    }

    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
        // Only the latest diagnostic message is kept, replacing any earlier one.
        mDiagnosticMessageModel = new DiagnosticMessageModel(locType, diagnosticType, diagnosticMessage);
    }

    @Override
    public void stopLocationManager() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    public void stopLocating() {
        // The base stops first, then the SDK client is released, and only then does the status
        // listener hear that the run finished.
        super.stopLocating();
        stopLocationManager();
        if (onLocationStatusChangeListener != null) {
            onLocationStatusChangeListener.onLocationFinished(this);
        }
    }
}
