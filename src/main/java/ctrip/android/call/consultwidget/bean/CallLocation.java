package ctrip.android.call.consultwidget.bean;

/** Where a service number is dialled from. */
public enum CallLocation {
    CALL_LOCATION_CHINA_MAINLAND,
    CALL_LOCATION_GLOBAL
}
