package ctrip.business.cityselector.data;

/**
 * Where the selector's locating stands.
 */
public enum LocationStatus {
    UNKNOWN,
    LOCATING,
    SUCCESS,
    FAIL,
    NO_PERMISSION
}
