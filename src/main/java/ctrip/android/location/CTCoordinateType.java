package ctrip.android.location;

/**
 * Coordinate system of a coordinate; getValue() is the name logged and handed to hybrid pages.
 */
public enum CTCoordinateType {
    UNKNOWN("unknown"),
    WGS84("wgs84"),
    GCJ02("gcj02"),
    BD09LL("bd09ll");

    private final String value;

    CTCoordinateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** the same name, as the CRN location answers read it */
    public String getName() {
        return value;
    }
}
