package ctrip.android.location;

import android.content.Context;

/** A caller's own permission step, run before a request starts locating. */
public interface ILocationPermissionHandler {

    void handlePermission(Context context, OnLocationPermissionHandleResultListener listener);

    interface OnLocationPermissionHandleResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
