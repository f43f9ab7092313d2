package ctrip.android.map.navigation.hybrid;

/** The place JSON a hybrid page hands to showMapPoi (parsed by fastjson). */
public class CTMapPoiMarkerHybridParams {
    public String coordinateType;
    public double latitude;
    public double longitude;
    public String regionType;
    public String addressTitle;
    public String content;
    public String googleAddressTitle;
    public String googlePlaceId;
}
