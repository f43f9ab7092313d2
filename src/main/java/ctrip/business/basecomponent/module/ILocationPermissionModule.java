package ctrip.business.basecomponent.module;

import android.app.Activity;

/**
 * The location permission flow of the app, with an optional time restriction between asks.
 */
public interface ILocationPermissionModule {

    void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showDialog, int timeRestrict, OnHandleLocationPermissionWithTimeRestrictListener listener);

    void handleLocationPermissionWithTimeRestrict(Activity activity, boolean showDialog, boolean timeRestrict, OnHandleLocationPermissionWithTimeRestrictListener listener);

    interface OnHandleLocationPermissionWithTimeRestrictListener {
        /** Not asked again: the last ask lies within the restriction. */
        void onWithinTimeRestrict();

        void onPermissionGranted();

        /** Asked, and not granted. */
        void onHandled();

        /** The ask could not finish. */
        void onCanceled();
    }
}
