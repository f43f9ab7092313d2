/*
 * Fourteen fixed keys, one per getter of CheckLoginConfig.IDeviceInfoConfigSource. Each key is the
 * getter's name without "get", in snake case: app_ver for getAppVer, env_android_id for
 * getEnvAndroidID, client for getClient.
 */
package ctrip.android.view.slideviewlib;

/** Keys of the device dimensions a captcha request reports. */
public class KeyConstants {
    public static final String DIMENSIONS_APP_VER = "app_ver";
    public static final String DIMENSIONS_CARRIER = "carrier";
    public static final String DIMENSIONS_IDFA = "idfa";
    public static final String DIMENSIONS_DEVICE_NAME = "device_name";
    public static final String DIMENSIONS_OS_NAME = "os_name";
    public static final String DIMENSIONS_OS_VER = "os_ver";
    public static final String DIMENSIONS_ENV_DEVICE_NAME = "env_device_name";
    public static final String DIMENSIONS_ENV_SERIAL_NUM = "env_serial_num";
    /**
     * The coordinates are keyed like every other dimension, and the matching getters return
     * String.
     */
    public static final String DIMENSIONS_GPS_LATITUDE = "gps_latitude";
    public static final String DIMENSIONS_GPS_LONGITUDE = "gps_longitude";
    public static final String DIMENSIONS_ENV_ANDROID_ID = "env_android_id";
    public static final String DIMENSIONS_MAC = "mac";
    public static final String DIMENSIONS_UID = "uid";
    public static final String DIMENSIONS_CLIENT = "client";
}
