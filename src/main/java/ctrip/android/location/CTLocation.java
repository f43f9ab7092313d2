/*
 * Groups the failure kinds a locating request reports; of these, the Baidu client here reports
 * Coordinate and KeyError.
 */
package ctrip.android.location;

/** Holds the reasons a locating request fails. */
public class CTLocation {

    public enum CTLocationFailType {
        CTLocationFailTypeNotEnabled,
        CTLocationFailTypeCoordinate,
        CTLocationFailTypeTimeout,
        CTLocationFailTypeGeoAddress,
        CTLocationFailTypeCtripCity,
        CTLocationFailTypeKeyError,
        CTLocationFailTypeManualTypeNotAllow,
        CTLocationFailTypePrivacyRestrictedMode,
        CTLocationFailTypeCacheExpire,
        CTLocationFailTypeAuthorizationNotStart
    }
}
