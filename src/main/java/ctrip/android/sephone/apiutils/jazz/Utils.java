package ctrip.android.sephone.apiutils.jazz;

import android.util.Log;

import ctrip.android.sephone.api.Instance;
import ctrip.android.sephone.apiutils.device.DeviceUtils;
import ctrip.android.sephone.apiutils.device.EnvCheck;
import ctrip.android.sephone.apiutils.location.FakeLocation;

/**
 * Accessors that never throw: each returns the collected value, or an empty
 * string when the value is missing or its lookup fails.
 */
public class Utils {

    private static final String sTag = "sephone_Utils";

    public Utils() {
    }

    /**
     * Only null or a zero-length string counts as empty. Whitespace such as " " is content and
     * passes through. length() is never negative, so "<= 0" matches only length 0.
     */
    public static boolean isStringEmpty(String string) {
        return string == null || string.length() <= 0;
    }

    /**
     * Accessors in this class share one contract. A null or empty result from the source becomes
     * "", and any failure also becomes "". The caller therefore gets either the source's non-empty
     * text or "", and never an exception or an Error.
     */
    public static String getUUIDForSession() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getUUIDForSession();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Same contract as getUUIDForSession: the non-empty value from AppInfoUtils, otherwise "".
     */
    public static String getUUIDForInstallation() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getUUIDForInstallation();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getUUIDForVendor() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getUUIDForVendor();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getUUIDForDevice() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getUUIDForDevice();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Paths and times come back as text exactly as AppInfoUtils formats them. Nothing is parsed or
     * converted here, so the caller sees the source's own format.
     */
    public static String getAppInstallPath() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getAppInstallPath();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getFirstInstallTime() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getFirstInstallTime();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getLastUpdateTime() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getLastUpdateTime();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getFirstUseTime() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getFirstUseTime();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getSystemPhotoUUID() {
        return "";
    }

    public static String getBundleName() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getBundleName();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Unlike most accessors, an Exception returns "" directly. The Throwable branch hands back str
     * when it is non-empty. str is assigned only once getAppVersion has returned, so a non-empty
     * str there means the Error came from the check that follows.
     */
    public static String getAppVersion() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getAppVersion();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            return "";
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return str;
            }
        }
        return "";
    }

    public static String getAppVersionCode() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getAppVersionCode();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads AppInfoUtils.getUUIDForVendor, so this yields the same text as getUUIDForVendor.
     */
    public static String getidfv() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getUUIDForVendor();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The public name and the source differ: this returns DeviceUtils.getROMHost.
     */
    public static String getHostName() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getROMHost();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getSystemVersion() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getSystemVersion();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getkernelVersion() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getkernelVersion();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getNetNodeName() {
        String str = "";
        try {
            // A failure while getting the current application is caught the same way as one from
            // DeviceUtils, so both end in "".
            str = DeviceUtils.Companion.getNetNodeName(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getOsName() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getOsName();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getMacAddress() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getMacAddress(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getCpuStyle() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getCpuStyle();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getRamSize() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getRamSize(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The count is turned into text before the emptiness check. If the count is a number, a zero
     * becomes "0", which passes the check, so zero is returned as "0" rather than "".
     */
    public static String getCPUCores() {
        String str = "";
        try {
            str = String.valueOf(DeviceUtils.Companion.getCPUCores());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getActiveCpuCount() {
        String str = "";
        try {
            // Same as getCPUCores: a numeric zero comes back as "0", not "".
            str = String.valueOf(DeviceUtils.Companion.getActiveCpuCount());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getScreen() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getScreen(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The public name and the source differ: this returns DeviceUtils.getDeviceName.
     */
    public static String getMachine() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getDeviceName();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getDeviceModel() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getDeviceModel();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getFreeDiskSpace() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getFreeDiskSpace();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getUseDiskSpace() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getUseDiskSpace();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getActiveMemory() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getActiveMemory();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getInActiveMemory() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getInActiveMemory();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getFreeMemory() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getFreeMemory();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getUsedMemory() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getUsedMemory(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getWiredMemory() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getWiredMemory(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getCPUUsageForApp() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getCPUUsageForApp(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads DeviceUtils.getBattery with the current application. getBatteryState below reads
     * StateUtils.isCharging instead, so the two can differ.
     */
    public static String getBatteryStatus() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getBattery(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getBootTime() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getBootTime(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getUpTime() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getUpTime(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getScreenBrightness() {
        String str = "";
        try {
            // The value is converted with String.valueOf before the check. If it is numeric, a
            // zero reading comes back as "0", not "".
            str = String.valueOf(DeviceUtils.Companion.getScreenBrightness(ApplicationHolder.Companion.getCurrentApplication()));
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Like getAppVersion, an Exception returns "" directly, and the Throwable branch returns str
     * if it was already set. str is set only after both the DeviceUtils call and String.valueOf
     * have returned.
     */
    public static String getVolume() {
        String str = "";
        try {
            str = String.valueOf(DeviceUtils.Companion.getVolume(ApplicationHolder.Companion.getCurrentApplication()));
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            return "";
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return str;
            }
        }
        return "";
    }

    public static String getTotalDiskSpace() {
        String str = "";
        try {
            // The size is converted with String.valueOf before the check, so a numeric zero is
            // returned as "0".
            str = String.valueOf(DeviceUtils.Companion.getTotalDiskSpace());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getTotalMemory() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getTotalMemory(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getLocaleIdentifier() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getLocaleIdentifier();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getTimeZone() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getTimeZone();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getSignature() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getSignature();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Accessors from here on read models held by Instance. If getInstance or a model getter yields
     * null, the next call throws NullPointerException. That is an Exception, so it ends in "".
     */
    public static String getCarrierName() {
        String str = "";
        try {
            str = Instance.getInstance().getNetworkModel().getCarrierName();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getMobile() {
        String str = "";
        try {
            str = Instance.getInstance().getNetworkModel().getMobile();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getProxy() {
        String str = "";
        try {
            str = Instance.getInstance().getNetworkModel().getProxy();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getVpn() {
        String str = "";
        try {
            str = Instance.getInstance().getNetworkModel().getVpn();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getWifi() {
        String str = "";
        try {
            str = Instance.getInstance().getNetworkModel().getWifi();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getNet() {
        String str = "";
        try {
            str = Instance.getInstance().getNetworkModel().getNet();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getIp() {
        String str = "";
        try {
            // The public name and the source differ in case: this returns getIP of the network
            // model.
            str = Instance.getInstance().getNetworkModel().getIP();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Location fields are returned as the text the location model stores. No unit conversion or
     * range check happens here, so the caller gets the model's format.
     */
    public static String getLatitude() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getLatitude();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getLongitude() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getLongitude();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAltitude() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getAltitude();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getHorizontalAccuracy() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getHorizontalAccuracy();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getVerticalAccuracy() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getVerticalAccuracy();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getCourse() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getCourse();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getSpeed() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getSpeed();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getTimestamp() {
        String str = "";
        try {
            str = Instance.getInstance().getLocationModel().getTimestamp();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The motion model hands back a StringBuilder. A null builder becomes "". toString copies the
     * builder's current contents, so later appends to it do not change the returned text.
     */
    public static String getGyroData() {
        String str = "";
        try {
            StringBuilder gyro = Instance.getInstance().getMotionModel().getGyroData();
            String strGyro = gyro != null ? gyro.toString() : "";
            if (!isStringEmpty(strGyro)) {
                return strGyro;
            }
            return "";
        } catch (Exception e) {
            // str is never assigned in this method, so every failure path returns "".
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAccelerationData() {
        String str = "";
        try {
            // Same as getGyroData: a null builder becomes "", and the text is a copy of the
            // builder at this moment.
            StringBuilder acc = Instance.getInstance().getMotionModel().getAccelerationData();
            String strAcc = acc != null ? acc.toString() : "";
            if (!isStringEmpty(strAcc)) {
                return strAcc;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getSteps() {
        String str = "";
        try {
            // Same as getGyroData: a null builder becomes "", and the text is a copy of the
            // builder at this moment.
            StringBuilder steps = Instance.getInstance().getMotionModel().getSteps();
            String strSteps = steps != null ? steps.toString() : "";
            if (!isStringEmpty(strSteps)) {
                return strSteps;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Accessors from here through getAuthStepCounting read the auth model of Instance. They keep
     * the same rule that null, empty or a failure gives "".
     */
    public static String getAuthFpr() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getFpr();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads getWifi of the auth model, not of the network model used by getWifi above, so the two
     * can return different text.
     */
    public static String getWifi2() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getWifi();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthLocation() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getLocation();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthPush() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getPush();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthCamera() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getCamera();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthAudio() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getAudio();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthPhoto() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getPhoto();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthAddress() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getAddress();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthCalendar() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getCalendar();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthRemind() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getRemind();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Like getAppVersion, an Exception returns "" directly. The Throwable branch returns str only
     * if it was already set by a completed getGyro call.
     */
    public static String getAuthGyro() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getGyro();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            return "";
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return str;
            }
        }
        return "";
    }

    public static String getAuthAccelerometer() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getAccelerometer();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAuthStepCounting() {
        String str = "";
        try {
            str = Instance.getInstance().getAuthModel().getStepCounting();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getAppNativeDir() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getAppNativeDir();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Logs only when Instance.sIsDebug is true. A null or empty tag or message drops the line
     * rather than passing it to Log.d.
     */
    public static void doDebugLog(String tag, String message) {
        if (!Instance.sIsDebug) {
            return;
        }
        if (!isStringEmpty(tag) && !isStringEmpty(message)) {
            Log.d(tag, message);
        }
    }

    public static String getAid() {
        String str = "";
        try {
            str = AppInfoUtils.Companion.getAID();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Concatenating a boolean with "" always gives "true" or "false", never "". Only a thrown
     * failure produces an empty result here.
     */
    public static String getBatteryState() {
        String str = "";
        try {
            str = "" + StateUtils.isCharging();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads StateUtils.hasSimCard and turns it into text by concatenation. getSIM below reads
     * DeviceUtils.hasSimCard with the current application, which returns text directly.
     */
    public static String getSimCard() {
        String str = "";
        try {
            str = "" + StateUtils.hasSimCard();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getNetList() {
        String str = "";
        try {
            str = Instance.getInstance().getNetworkModel().getNetList();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The result joins the SOC manufacturer and model with a comma. For example, "M" and "X" give
     * "M,X".
     */
    public static String getSoc() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getSOC_MANUFACTURER();
            // String concatenation turns a null reference into the text "null". A null
            // manufacturer and model "X" therefore give "null,X", and both null give "null,null".
            // After this line str is never empty, so the check below always passes.
            str = str + "," + DeviceUtils.Companion.getSOC_MODEL();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            // An Exception from either DeviceUtils call discards the partial value and returns "".
            return "";
        } catch (Throwable th) {
            // If getSOC_MODEL throws an Error, str still holds only the manufacturer from the line
            // above. That text is returned without the comma, for example "M".
            if (!isStringEmpty(str)) {
                return str;
            }
        }
        return "";
    }

    /**
     * Returns DeviceUtils.getAndroidId1 for the current application, or "".
     */
    public static String getA1() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getAndroidId1(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns DeviceUtils.getAndroidId2 for the current application, or "".
     */
    public static String getA2() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getAndroidId2(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns DeviceUtils.getAndroidId3 for the current application, or "".
     */
    public static String getA3() {
        String str = "";
        try {
            str = DeviceUtils.Companion.getAndroidId3(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns FakeLocation.isFromMockProvider as text. Concatenation with "" renders any value,
     * and a null reference becomes "null", so the emptiness check only filters a value whose own
     * text is empty.
     */
    public static String getMP() {
        String str = "";
        try {
            str = "" + FakeLocation.isFromMockProvider(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getFakeLoc() {
        String str = "";
        try {
            str = FakeLocation.getFakeLocationAppInfo(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    public static String getIMList() {
        String str = "";
        try {
            str = DeviceUtils.Companion.printInputMethodList(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * DeviceUtils.hasSimCard already returns text. It is passed through unchanged unless it is
     * null or empty.
     */
    public static String getSIM() {
        String str = "";
        try {
            str = DeviceUtils.Companion.hasSimCard(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns EnvCheck.getVoltage unchanged, or "".
     */
    public static String getVoltage() {
        String str = "";
        try {
            str = EnvCheck.getVoltage();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns EnvCheck.detectProperties as text through concatenation. A null reference becomes
     * "null" rather than "".
     */
    public static String getBP() {
        String str = "";
        try {
            str = "" + EnvCheck.detectProperties();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns EnvCheck.checkDeviceHasNavigationBar as text through concatenation. A null reference
     * becomes "null" rather than "".
     */
    public static String getDHNB() {
        String str = "";
        try {
            str = "" + EnvCheck.checkDeviceHasNavigationBar(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns EnvCheck.sensorList as text through concatenation. A null reference becomes "null"
     * rather than "".
     */
    public static String getSL() {
        String str = "";
        try {
            str = "" + EnvCheck.sensorList(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns EnvCheck.getAList as text through concatenation. A null reference becomes "null"
     * rather than "".
     */
    public static String getAL() {
        String str = "";
        try {
            str = "" + EnvCheck.getAList(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns EnvCheck.ptsCount as text through concatenation. A numeric zero comes back as "0",
     * not "".
     */
    public static String getPtsCount() {
        String str = "";
        try {
            str = "" + EnvCheck.ptsCount();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Encodes the EnvCheck result as "1" for true and "0" for false. The result is never empty, so
     * only a thrown failure returns "".
     */
    public static String getTencentRom() {
        boolean isYybRom;
        String str = "";
        try {
            if (EnvCheck.isTencentYYBRom()) {
                isYybRom = true;
            } else {
                isYybRom = false;
            }
            String result = isYybRom ? "1" : "0";
            if (!isStringEmpty(result)) {
                return result;
            }
            return "";
        } catch (Exception e) {
            // str is never assigned in this method, so both failure branches end in "".
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Concatenation turns a null id into the text "null", which passes the emptiness check, so
     * callers can receive "null" as well as "".
     */
    public static String getOaid() {
        String str = "";
        try {
            str = "" + EnvCheck.getOaid();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Same as getOaid: the EnvCheck.getReq result becomes text, and a null reference reads "null".
     */
    public static String getReq() {
        String str = "";
        try {
            str = "" + EnvCheck.getReq();
            if (!isStringEmpty(str)) {
                return str;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(str)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(str)) {
                return "";
            }
        }
        return "";
    }
}
