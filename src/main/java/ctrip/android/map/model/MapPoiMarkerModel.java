/*
 * Holds the data for one map point marker: a coordinate, an address title, content text, and a
 * separate Google address title and place id. All fields are plain getters and setters with no
 * checks. The two encode methods return URL-encoded copies of the title or content for use in POI
 * requests.
 */
package ctrip.android.map.model;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.util.MapPoiMarkerUtil;

public class MapPoiMarkerModel {
    private CtripMapLatLng ctripMapLatLng;

    private String addressTitle;

    private String content;

    private String googleAddressTitle;

    private String googlePlaceId;

    public MapPoiMarkerModel() {

    }

    /**
     * googlePlaceId is not a constructor parameter, so it stays null until setGooglePlaceId is
     * called.
     */
    public MapPoiMarkerModel(CtripMapLatLng ctripMapLatLng, String addressTitle, String content, String googleAddressTitle) {
        this.ctripMapLatLng = ctripMapLatLng;
        this.addressTitle = addressTitle;
        this.content = content;
        this.googleAddressTitle = googleAddressTitle;
    }

    public CtripMapLatLng getCtripMapLatLng() {
        return ctripMapLatLng;
    }

    public void setCtripMapLatLng(CtripMapLatLng ctripMapLatLng) {
        this.ctripMapLatLng = ctripMapLatLng;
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

    /**
     * Encodes the current field value at each call with nothing cached, so a later setAddressTitle
     * changes what this returns.
     */
    public String addressTitleEncode() {
        return MapPoiMarkerUtil.URLEncodeForPoi(addressTitle);
    }

    public String contentEncode() {
        return MapPoiMarkerUtil.URLEncodeForPoi(content);
    }

    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }
}
