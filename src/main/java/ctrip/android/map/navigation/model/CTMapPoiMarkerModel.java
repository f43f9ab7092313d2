/*
 * Mutable holder of one map marker, set and read through plain accessors with no checks, so any
 * field may be null.
 */
package ctrip.android.map.navigation.model;

/** One place to show in a map app: its point, title, description and Google ids. */
public class CTMapPoiMarkerModel {
    /**
     * The point brings its own coordinate system and region type; it is stored by reference, so
     * later changes to its region type show here.
     */
    private CTMapNavigationLatLng latLng;
    private String addressTitle;
    private String content;
    /**
     * Kept apart from addressTitle, so the Google title can differ from the plain one.
     */
    private String googleAddressTitle;
    private String googlePlaceId;

    public CTMapNavigationLatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(CTMapNavigationLatLng latLng) {
        this.latLng = latLng;
    }

    public String getAddressTitle() {
        return addressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGoogleAddressTitle() {
        return googleAddressTitle;
    }

    public void setGoogleAddressTitle(String googleAddressTitle) {
        this.googleAddressTitle = googleAddressTitle;
    }

    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }
}
