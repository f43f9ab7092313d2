package ctrip.android.location.continuous;

import java.util.Map;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;

/** Results of continuous locating: every fix, or a failure with the SDK's code and message. */
public interface IContinuousLocationListener {
    void onCoordinateSuccess(CTCoordinate2D coordinate);

    void onLocationFail(CTLocation.CTLocationFailType failType, String errorCode, String errorMessage, Map<String, String> extras);
}
