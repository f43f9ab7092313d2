package ctrip.android.location;

/** Result of a platform (system) locating. */
public interface SimpleLocationListener {
    void onLocationSuccess(CTCoordinate2D coordinate);

    void onLocationFailed();
}
