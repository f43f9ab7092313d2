/*
 * Static pass-throughs to DeviceUtil, plus two builders. One is a semicolon-separated key=value
 * string of build fields and the emulator verdict; the other is a JSON object of OS, model, brand,
 * MAC, IMEI and screen fields. This class caches nothing: each call reads its values anew.
 */
package ctrip.common.util;

import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.foundation.util.DeviceUtil;

/** Device facts for H5 and UBT callers, read through {@link DeviceUtil}. */
public class DeviceInfoUtil {

    public static int getPixelFromDip(float dip) {
        return DeviceUtil.getPixelFromDip(dip);
    }

    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        return DeviceUtil.getPixelFromDip(metrics, dip);
    }

    public static int[] getScreenSize(DisplayMetrics metrics) {
        return DeviceUtil.getScreenSize(metrics);
    }

    public static String getAndroidID() {
        return DeviceUtil.getAndroidID();
    }

    public static String getTelePhoneIMSI() {
        return DeviceUtil.getTelePhoneIMSI();
    }

    public static String getSerialNum() {
        return DeviceUtil.getSerial();
    }

    public static boolean isEmulator() {
        return DeviceUtil.isEmulator();
    }

    /** What the emulator check looked at, for the UBT app status. */
    public static String getEmulatorInfo() {
        // Yields the shape fingerprint=F;hardware=H;product=P;emulator=true or false, where the
        // last part comes from the same DeviceUtil check that isEmulator returns.
        return "fingerprint=" + Build.FINGERPRINT + ";hardware=" + Build.HARDWARE + ";product=" + Build.PRODUCT
                + ";emulator=" + DeviceUtil.isEmulator();
    }

    /** Device model, OS, version, MAC, IMEI and screen as the H5 device-info call returns them. */
    public static JSONObject getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        // On a JSONException, the object is still returned, holding whatever fields were put
        // before the failure.
        try {
            // "OS" is always the literal "Android"; osVersion is the release string from Build,
            // not the API level.
            deviceInfo.put("OS", "Android");
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
            deviceInfo.put("model", DeviceUtil.getDeviceModel());
            deviceInfo.put("brand", DeviceUtil.getDeviceBrand());
            deviceInfo.put("mac", DeviceUtil.getMacAddress());
            deviceInfo.put("IMEI", DeviceUtil.getTelePhoneIMEI());
            deviceInfo.put("screenWidth", DeviceUtil.getScreenWidth());
            deviceInfo.put("screenHeight", DeviceUtil.getScreenHeight());
        } catch (JSONException ignored) {
        }
        return deviceInfo;
    }
}
