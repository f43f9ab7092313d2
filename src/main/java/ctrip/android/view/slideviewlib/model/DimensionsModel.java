/*
 * Collects device and user details from the device-info source held by the CheckLoginConfig
 * singleton, and turns them into a JSONObject. The constructor copies the values once, so later
 * changes in the source are not reflected. toJSONObject then writes each field under its
 * KeyConstants key. If no source is configured, every field stays null and the JSON carries those
 * null values.
 */
package ctrip.android.view.slideviewlib.model;

import ctrip.android.view.slideviewlib.CheckLoginConfig;
import ctrip.android.view.slideviewlib.KeyConstants;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class DimensionsModel {
    public String appVer;
    public String carrier;
    public String idfa;
    public String deviceName;
    public String osName;
    public String osVer;
    public String envDeviceName;
    public String envSerialNum;
    public String gpsLatitude;
    public String gpsLongitude;
    public String envAndroidID;
    public String mac;

    public String uid;
    public String guid;

    /**
     * Reads each field from the configured source at construction; a missing source skips every
     * assignment.
     */
    public DimensionsModel() {
        CheckLoginConfig.IDeviceInfoConfigSource deviceInfoConfigSource = CheckLoginConfig.getInstance().getDeviceInfoConfigSource();
        if (deviceInfoConfigSource != null) {
            appVer = deviceInfoConfigSource.getAppVer();
            carrier = deviceInfoConfigSource.getCarrier();
            idfa = deviceInfoConfigSource.getIdfa();
            deviceName = deviceInfoConfigSource.getDeviceName();
            osName = deviceInfoConfigSource.getOsName();
            osVer = deviceInfoConfigSource.getOsVer();
            envDeviceName = deviceInfoConfigSource.getEnvDeviceName();
            envSerialNum = deviceInfoConfigSource.getEnvSerialNum();
            gpsLatitude = deviceInfoConfigSource.getGpsLatitude();
            gpsLongitude = deviceInfoConfigSource.getGpsLongitude();
            envAndroidID = deviceInfoConfigSource.getEnvAndroidID();
            mac = deviceInfoConfigSource.getMac();
            uid = deviceInfoConfigSource.getUid();
            // guid takes the source's getClient value and is emitted under the DIMENSIONS_CLIENT
            // key rather than a guid key.
            guid = deviceInfoConfigSource.getClient();
        }
    }

    /**
     * Builds the JSON from a map of the fourteen fields, one entry per KeyConstants dimension key,
     * filled in a fixed order.
     */
    public JSONObject toJSONObject() {
        LinkedHashMap<String, String> mapDim = new LinkedHashMap<>();
        mapDim.put(KeyConstants.DIMENSIONS_APP_VER, appVer);
        mapDim.put(KeyConstants.DIMENSIONS_CARRIER, carrier);
        mapDim.put(KeyConstants.DIMENSIONS_IDFA, idfa);
        mapDim.put(KeyConstants.DIMENSIONS_DEVICE_NAME, deviceName);
        mapDim.put(KeyConstants.DIMENSIONS_OS_NAME, osName);
        mapDim.put(KeyConstants.DIMENSIONS_OS_VER, osVer);
        mapDim.put(KeyConstants.DIMENSIONS_ENV_DEVICE_NAME, envDeviceName);
        mapDim.put(KeyConstants.DIMENSIONS_ENV_SERIAL_NUM, envSerialNum);
        mapDim.put(KeyConstants.DIMENSIONS_GPS_LATITUDE, gpsLatitude);
        mapDim.put(KeyConstants.DIMENSIONS_GPS_LONGITUDE, gpsLongitude);
        mapDim.put(KeyConstants.DIMENSIONS_ENV_ANDROID_ID, envAndroidID);
        mapDim.put(KeyConstants.DIMENSIONS_MAC, mac);
        mapDim.put(KeyConstants.DIMENSIONS_UID, uid);
        mapDim.put(KeyConstants.DIMENSIONS_CLIENT, guid);
        return new JSONObject(mapDim);
    }
}
