/*
 * Field-only holder that fastjson fills from the hybrid page's route JSON. It mirrors the fields
 * of CTMapNavigationModel but keeps start and end as raw latitudes and longitudes with
 * coordinate-type strings instead of point objects.
 */
package ctrip.android.map.navigation.hybrid;

/** The route JSON a hybrid page hands to showMapNavigation (parsed by fastjson). */
public class CTMapNavigationHybridParams {
    public String coordinateType;
    public String coordinateType2;
    public double fromLatitude;
    public double fromLongitude;
    public double toLatitude;
    public double toLongitude;
    public String fromRegionType;
    public String toRegionType;
    public String fromAddressTitle;
    public String toAddressTitle;
    public String navigateMode;
    public boolean navigateFromUserLocation;
    public String fromGoogleAddressTitle;
    public String toGoogleAddressTitle;
    public String fromGooglePlaceId;
    public String toGooglePlaceId;
    public String fromBaiduUid;
    public String toBaiduUid;
}
