/*
 * Plain mutable holder for one navigation request: a start and an end point, each given as
 * latitude, longitude and a place description. It also carries the business region, the coordinate
 * system the numbers are in, and a navigation type string. It has no logic, so callers either fill
 * it through the full constructor or start empty and use the setters. The flag for starting at the
 * user's own location is not set by the constructor and stays false until its setter is called.
 */
package ctrip.business.map;

/**
 * 类描述 :地图导航model
 */
public class MapNavigationModel {

    private double fromLatitude;
    private double fromLongitude;
    private String fromWhere;
    private double toLatitude;
    private double toLongitude;
    private String toWhere;
    //业务类型，1：国内 2：海外
    private BusinessType businessType;
    //坐标类型
    private CtripLatLng.CTLatLngType coordinateType;
    //导航类型
    private String navigationType;
    private boolean navigateFromUserLocation;

    /**
     * Leaves the coordinates at 0.0, the strings and enums null, and the user-location flag false.
     */
    public MapNavigationModel( ) {
    }

    /**
     * The arguments run start latitude, longitude, description, then end latitude, longitude,
     * description. Swapping a latitude with a longitude still compiles, since all of them are
     * double.
     */
    public MapNavigationModel(double fromLatitude, double fromLongitude, String fromWhere, double toLatitude,
                              double toLongitude, String toWhere, BusinessType businessType, CtripLatLng.CTLatLngType coordinateType, String navigationType) {
        this.fromLatitude = fromLatitude;
        this.fromLongitude = fromLongitude;
        this.fromWhere = fromWhere;
        this.toLatitude = toLatitude;
        this.toLongitude = toLongitude;
        this.toWhere = toWhere;
        this.businessType = businessType;
        this.coordinateType = coordinateType;
        this.navigationType = navigationType;
    }

    public double getFromLatitude( ) {
        return fromLatitude;
    }

    public void setFromLatitude(double fromLatitude) {
        this.fromLatitude = fromLatitude;
    }

    public double getFromLongitude( ) {
        return fromLongitude;
    }

    public void setFromLongitude(double fromLongitude) {
        this.fromLongitude = fromLongitude;
    }

    public String getFromWhere( ) {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public double getToLatitude( ) {
        return toLatitude;
    }

    public void setToLatitude(double toLatitude) {
        this.toLatitude = toLatitude;
    }

    public double getToLongitude( ) {
        return toLongitude;
    }

    public void setToLongitude(double toLongitude) {
        this.toLongitude = toLongitude;
    }

    public String getToWhere( ) {
        return toWhere;
    }

    public void setToWhere(String toWhere) {
        this.toWhere = toWhere;
    }

    public BusinessType getBusinessType( ) {
        return businessType;
    }

    public void setBusinessType(BusinessType businessType) {
        this.businessType = businessType;
    }

    public CtripLatLng.CTLatLngType getCoordinateType( ) {
        return coordinateType;
    }

    public void setCoordinateType(CtripLatLng.CTLatLngType coordinateType) {
        this.coordinateType = coordinateType;
    }

    public String getNavigationType( ) {
        return navigationType;
    }

    public void setNavigationType(String navigationType) {
        this.navigationType = navigationType;
    }

    /**
     * 导航起点是否为用户当前位置
     */
    public boolean isNavigateFromUserLocation( ) {
        return navigateFromUserLocation;
    }

    /**
     * 设置导航起点是否为用户当前位置
     */
    public void setNavigateFromUserLocation(boolean navigateFromUserLocation) {
        this.navigateFromUserLocation = navigateFromUserLocation;
    }

    /**
     * Each constant carries a fixed int code, 1 for NORMAL_TYPE and 2 for OVERSEA_TYPE, which
     * getValue returns. Unlike ordinal(), which gives 0 and 1, this code does not change if the
     * constants are reordered.
     */
    public enum BusinessType {
        NORMAL_TYPE(1),
        OVERSEA_TYPE(2);
        private int value;

        private BusinessType(int value) {
            this.value = value;
        }

        public int getValue( ) {
            return value;
        }
    }

}
