package ctrip.android.map.navigation;

/** A bare latitude and longitude pair used by the coordinate conversions. */
public class SimpleLatLng {
    private final double latitude;
    private final double longitude;

    public SimpleLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
