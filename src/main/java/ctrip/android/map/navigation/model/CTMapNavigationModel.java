/*
 * Mutable holder of one route for the map chooser, filled through setters and read through getters
 * with no checks, so any field may be null or unset when read. Each end point is a
 * CTMapNavigationLatLng with its own coordinate system and region type, so start and end may use
 * different systems.
 */
package ctrip.android.map.navigation.model;

/** A route for the map chooser: start and end points and titles, travel mode, and the ids Google and Baidu know the places by. */
public class CTMapNavigationModel {
    /**
     * Stored by reference: changing the point's region type later through its setter also changes
     * what this model reports.
     */
    private CTMapNavigationLatLng fromLatLng;
    /**
     * The end point follows the same rule as fromLatLng: it is stored as given and shared with the
     * caller.
     */
    private CTMapNavigationLatLng toLatLng;
    private String fromAddressTitle;
    private String toAddressTitle;
    private String navigateMode;
    /**
     * Stays false until set.
     */
    private boolean navigateFromUserLocation;
    private String fromGoogleAddressTitle;
    private String toGoogleAddressTitle;
    /**
     * Google and Baidu ids are kept separately for start and end, apart from the address titles.
     */
    private String fromGooglePlaceId;
    private String toGooglePlaceId;
    private String fromBaiduUid;
    private String toBaiduUid;

    public CTMapNavigationLatLng getFromLatLng() {
        return fromLatLng;
    }

    /**
     * There is no copy and no null check; passing null clears the start point.
     */
    public void setFromLatLng(CTMapNavigationLatLng fromLatLng) {
        this.fromLatLng = fromLatLng;
    }

    public CTMapNavigationLatLng getToLatLng() {
        return toLatLng;
    }

    public void setToLatLng(CTMapNavigationLatLng toLatLng) {
        this.toLatLng = toLatLng;
    }

    public String getFromAddressTitle() {
        return fromAddressTitle;
    }

    public void setFromAddressTitle(String fromAddressTitle) {
        this.fromAddressTitle = fromAddressTitle;
    }

    public String getToAddressTitle() {
        return toAddressTitle;
    }

    public void setToAddressTitle(String toAddressTitle) {
        this.toAddressTitle = toAddressTitle;
    }

    public String getNavigateMode() {
        return navigateMode;
    }

    public void setNavigateMode(String navigateMode) {
        this.navigateMode = navigateMode;
    }

    public boolean isNavigateFromUserLocation() {
        return navigateFromUserLocation;
    }

    public void setNavigateFromUserLocation(boolean navigateFromUserLocation) {
        this.navigateFromUserLocation = navigateFromUserLocation;
    }

    public String getFromGoogleAddressTitle() {
        return fromGoogleAddressTitle;
    }

    public void setFromGoogleAddressTitle(String fromGoogleAddressTitle) {
        this.fromGoogleAddressTitle = fromGoogleAddressTitle;
    }

    public String getToGoogleAddressTitle() {
        return toGoogleAddressTitle;
    }

    public void setToGoogleAddressTitle(String toGoogleAddressTitle) {
        this.toGoogleAddressTitle = toGoogleAddressTitle;
    }

    public String getFromGooglePlaceId() {
        return fromGooglePlaceId;
    }

    public void setFromGooglePlaceId(String fromGooglePlaceId) {
        this.fromGooglePlaceId = fromGooglePlaceId;
    }

    public String getToGooglePlaceId() {
        return toGooglePlaceId;
    }

    public void setToGooglePlaceId(String toGooglePlaceId) {
        this.toGooglePlaceId = toGooglePlaceId;
    }

    public String getFromBaiduUid() {
        return fromBaiduUid;
    }

    public void setFromBaiduUid(String fromBaiduUid) {
        this.fromBaiduUid = fromBaiduUid;
    }

    public String getToBaiduUid() {
        return toBaiduUid;
    }

    public void setToBaiduUid(String toBaiduUid) {
        this.toBaiduUid = toBaiduUid;
    }
}
