package ctrip.android.location;

/**
 * Results of one locating request, called on the main thread: the coordinate first, then the
 * address and the city, or a failure. Override only what you need.
 */
public abstract class CTLocationListener {

    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
    }

    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
    }

    public void onLocationGeoAddressAndCtripCity(CTGeoAddress geoAddress, CTCtripCity ctripCity) {
    }

    public void onLocationCtripCity(CTCtripCity ctripCity) {
    }

    public void onLocationFail(CTLocation.CTLocationFailType failType) {
    }

    public void onLocationFail(CTLocation.CTLocationFailType failType, DiagnosticMessageModel diagnosticMessageModel) {
    }
}
