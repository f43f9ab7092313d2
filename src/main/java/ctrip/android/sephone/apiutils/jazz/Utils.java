/*
 * Gathers app, device, network, location, motion, permission and environment readings from
 * AppInfoUtils, DeviceUtils, the Instance singleton's models, StateUtils, FakeLocation and
 * EnvCheck, and hands each one back as a String. Nearly every public getter has the same shape:
 * set value to "", make one lookup inside a try, return the result when it is non-empty and ""
 * otherwise. Both Exceptions and Errors are caught. Their catch branches end in "", except in
 * getAppVersion, getVolume, getAuthGyro and getSoc, whose Throwable branch can return a value
 * already set. Getters that need a Context read ApplicationHolder's current application at call
 * time, and the getters share no mutable state. doDebugLog writes to logcat only while
 * Instance.sIsDebug is true.
 */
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
     * Treats null and a zero-length string alike as empty, so the getters can check a lookup
     * result without a separate null test. Whitespace such as " " counts as non-empty. length() is
     * never negative, so "<= 0" behaves exactly like "== 0".
     */
    public static boolean isStringEmpty(String string) {
        return string == null || string.length() <= 0;
    }

    /**
     * Returns the session UUID from AppInfoUtils. A null result fails the empty check and becomes
     * "", so callers get a String and never null.
     */
    public static String getUUIDForSession() {
        String value = "";
        try {
            // value is assigned only after getUUIDForSession returns. If that call throws, value
            // is still "" when a catch branch runs.
            value = AppInfoUtils.Companion.getUUIDForSession();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Same shape as getUUIDForSession, reading the installation UUID from AppInfoUtils. A null or
     * empty result and any thrown Exception or Error all come back as "".
     */
    public static String getUUIDForInstallation() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getUUIDForInstallation();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads the vendor UUID from AppInfoUtils. getidfv makes the same call, so both give identical
     * text for the same state.
     */
    public static String getUUIDForVendor() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getUUIDForVendor();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Passes the device UUID from AppInfoUtils through unchanged when non-empty. Both catch
     * branches end in "", even if value had been set.
     */
    public static String getUUIDForDevice() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getUUIDForDevice();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The install path is returned exactly as AppInfoUtils gives it. Nothing is trimmed or
     * normalised here.
     */
    public static String getAppInstallPath() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getAppInstallPath();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The first install time is passed through as AppInfoUtils formats it. No parsing happens
     * here, so that call alone decides the unit and format.
     */
    public static String getFirstInstallTime() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getFirstInstallTime();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Last update time from AppInfoUtils, passed through as text. A failure or an empty value
     * gives "", so callers cannot tell a failed lookup from a blank one.
     */
    public static String getLastUpdateTime() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getLastUpdateTime();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * First use time from AppInfoUtils, handled like getFirstInstallTime: returned unchanged when
     * non-empty, otherwise "".
     */
    public static String getFirstUseTime() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getFirstUseTime();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Makes no lookup and has no try block, so every call returns the empty string.
     */
    public static String getSystemPhotoUUID() {
        return "";
    }

    /**
     * Returns AppInfoUtils' bundle name. Null, empty and thrown failures all collapse to "".
     */
    public static String getBundleName() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getBundleName();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Unlike most accessors, an Exception returns "" directly. The Throwable branch hands back value
     * when it is non-empty. value is assigned only once getAppVersion has returned, so a non-empty
     * value there means the Error came from the check that follows.
     */
    public static String getAppVersion() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getAppVersion();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            return "";
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Unlike getAppVersion, both catch branches here end in "" whatever value holds, so an Error
     * after the lookup still yields "".
     */
    public static String getAppVersionCode() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getAppVersionCode();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads AppInfoUtils.getUUIDForVendor, so this yields the same text as getUUIDForVendor.
     */
    public static String getidfv() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getUUIDForVendor();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The host name comes from DeviceUtils.getROMHost and is returned without extra processing.
     */
    public static String getHostName() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getROMHost();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * System version text from DeviceUtils, passed through when non-empty.
     */
    public static String getSystemVersion() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getSystemVersion();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Kernel version from DeviceUtils. This call takes no Context, unlike the memory and screen
     * getters below.
     */
    public static String getkernelVersion() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getkernelVersion();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Passes ApplicationHolder's current application into DeviceUtils. If fetching the application
     * or the lookup itself throws, the catch branches give "".
     */
    public static String getNetNodeName() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getNetNodeName(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * OS name from DeviceUtils. A null result becomes "" through the empty check.
     */
    public static String getOsName() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getOsName();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Whatever getMacAddress returns for the current application is passed through when non-empty.
     * A thrown failure and a null result both end in "".
     */
    public static String getMacAddress() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getMacAddress(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * CPU style text from DeviceUtils, returned unchanged when non-empty.
     */
    public static String getCpuStyle() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getCpuStyle();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * RAM size from DeviceUtils for the current application. The value is returned as text without
     * any unit conversion here.
     */
    public static String getRamSize() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getRamSize(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * For a number, String.valueOf gives its decimal text: a count of 8 becomes "8", which passes
     * the empty check. String.valueOf turns a null reference into "null", not "".
     */
    public static String getCPUCores() {
        String value = "";
        try {
            value = String.valueOf(DeviceUtils.Companion.getCPUCores());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Same conversion as getCPUCores. A numeric count such as 4 is returned as "4", so the ""
     * result appears only when the lookup throws.
     */
    public static String getActiveCpuCount() {
        String value = "";
        try {
            value = String.valueOf(DeviceUtils.Companion.getActiveCpuCount());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Screen details from DeviceUtils for the current application, returned as the text
     * DeviceUtils builds.
     */
    public static String getScreen() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getScreen(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The value comes from DeviceUtils.getDeviceName, not from a model lookup. getDeviceModel
     * below reads the model.
     */
    public static String getMachine() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getDeviceName();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Device model from DeviceUtils, passed through when non-empty.
     */
    public static String getDeviceModel() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getDeviceModel();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Free disk space as DeviceUtils formats it. No Context is needed, and no unit conversion
     * happens here.
     */
    public static String getFreeDiskSpace() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getFreeDiskSpace();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Used disk space from DeviceUtils, returned as text. Paired with getFreeDiskSpace, but each
     * is a separate lookup at its own moment.
     */
    public static String getUseDiskSpace() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getUseDiskSpace();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Active memory from DeviceUtils. This call takes no Context, unlike getUsedMemory and
     * getWiredMemory.
     */
    public static String getActiveMemory() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getActiveMemory();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Inactive memory from DeviceUtils, passed through when non-empty.
     */
    public static String getInActiveMemory() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getInActiveMemory();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Free memory from DeviceUtils with no Context argument. Any failure returns "".
     */
    public static String getFreeMemory() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getFreeMemory();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Used memory needs the current application, so a failure to obtain it is caught like any
     * other lookup failure.
     */
    public static String getUsedMemory() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getUsedMemory(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Wired memory from DeviceUtils for the current application, passed through as text.
     */
    public static String getWiredMemory() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getWiredMemory(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * The app's CPU usage from DeviceUtils. Each call takes a fresh reading, and no earlier result
     * is cached here.
     */
    public static String getCPUUsageForApp() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getCPUUsageForApp(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads DeviceUtils.getBattery with the current application. getBatteryState further down
     * reads StateUtils instead.
     */
    public static String getBatteryStatus() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getBattery(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Boot time from DeviceUtils for the current application, returned as text.
     */
    public static String getBootTime() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getBootTime(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Up time from DeviceUtils. Each call reads it again, so two calls can differ.
     */
    public static String getUpTime() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getUpTime(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * String.valueOf turns the brightness into text, for example 128 becomes "128". A null
     * reference would become "null".
     */
    public static String getScreenBrightness() {
        String value = "";
        try {
            value = String.valueOf(DeviceUtils.Companion.getScreenBrightness(ApplicationHolder.Companion.getCurrentApplication()));
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Like getAppVersion, an Exception returns "" directly, and the Throwable branch returns value
     * if it was already set. value is set only after both the DeviceUtils call and String.valueOf
     * have returned.
     */
    public static String getVolume() {
        String value = "";
        try {
            value = String.valueOf(DeviceUtils.Companion.getVolume(ApplicationHolder.Companion.getCurrentApplication()));
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            return "";
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * The total is run through String.valueOf, so a number such as 64 becomes "64". Both catch
     * branches still end in "".
     */
    public static String getTotalDiskSpace() {
        String value = "";
        try {
            value = String.valueOf(DeviceUtils.Companion.getTotalDiskSpace());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Total memory needs the current application. The result is returned as the text DeviceUtils
     * produces.
     */
    public static String getTotalMemory() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getTotalMemory(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Locale identifier from DeviceUtils, passed through unchanged.
     */
    public static String getLocaleIdentifier() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getLocaleIdentifier();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Time zone text from DeviceUtils. A null or empty result becomes "".
     */
    public static String getTimeZone() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getTimeZone();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns the signature text from AppInfoUtils. Null, empty and any thrown failure all give
     * "".
     */
    public static String getSignature() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getSignature();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Walks Instance.getInstance().getNetworkModel(). If either returns null, the chained call
     * throws NullPointerException, and the Exception branch turns that into "".
     */
    public static String getCarrierName() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getCarrierName();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Mobile network value from the network model. It fails to "" the same way as getCarrierName
     * when the model is missing.
     */
    public static String getMobile() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getMobile();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Proxy value from the network model, returned as text when non-empty.
     */
    public static String getProxy() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getProxy();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * VPN value from the network model, passed through unchanged.
     */
    public static String getVpn() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getVpn();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads getWifi on the network model. getWifi2 further down reads the auth model's getWifi, so
     * the two can differ.
     */
    public static String getWifi() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getWifi();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Network value from the network model, with "" for a null, an empty string or a failure.
     */
    public static String getNet() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getNet();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Delegates to the network model's getIP and returns its text unchanged.
     */
    public static String getIp() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getIP();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Latitude already arrives as text from the location model, so no number formatting happens
     * here. A null model makes the chain throw, and the result is "".
     */
    public static String getLatitude() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getLatitude();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Longitude from the location model, handled like getLatitude.
     */
    public static String getLongitude() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getLongitude();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Altitude text from the location model, passed through when non-empty.
     */
    public static String getAltitude() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getAltitude();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Horizontal accuracy from the location model, returned as the model's own text.
     */
    public static String getHorizontalAccuracy() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getHorizontalAccuracy();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Vertical accuracy from the location model, with "" on null, empty or failure.
     */
    public static String getVerticalAccuracy() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getVerticalAccuracy();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Course from the location model, passed through unchanged.
     */
    public static String getCourse() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getCourse();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Speed from the location model. Any thrown failure in the lookup chain ends in "".
     */
    public static String getSpeed() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getSpeed();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads the location model's timestamp, not the current time, so the value is whatever the
     * model holds.
     */
    public static String getTimestamp() {
        String value = "";
        try {
            value = Instance.getInstance().getLocationModel().getTimestamp();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getGyroData() {
        String value = "";
        try {
            StringBuilder gyro = Instance.getInstance().getMotionModel().getGyroData();
            // A null builder becomes "" before the check. toString copies the builder's content at
            // this moment, so later changes to the builder do not alter the returned text.
            String strGyro = gyro != null ? gyro.toString() : "";
            if (!isStringEmpty(strGyro)) {
                return strGyro;
            }
            return "";
        } catch (Exception e) {
            // value is never assigned in this method, so every failure path returns "".
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Same shape as getGyroData for the motion model's acceleration builder. value is never
     * assigned, so both catch branches end in "".
     */
    public static String getAccelerationData() {
        String value = "";
        try {
            StringBuilder acc = Instance.getInstance().getMotionModel().getAccelerationData();
            // A null builder maps to "". An empty builder also gives "" through the check below.
            String strAcc = acc != null ? acc.toString() : "";
            if (!isStringEmpty(strAcc)) {
                return strAcc;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Step data arrives as a StringBuilder, like the other motion getters, and is turned into text
     * only when it is non-null.
     */
    public static String getSteps() {
        String value = "";
        try {
            StringBuilder steps = Instance.getInstance().getMotionModel().getSteps();
            // A null steps builder yields "" here. A builder with content is returned as its
            // current text.
            String strSteps = steps != null ? steps.toString() : "";
            if (!isStringEmpty(strSteps)) {
                return strSteps;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads getFpr on the auth model. Null, empty or a failure returns "".
     */
    public static String getAuthFpr() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getFpr();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads the auth model's getWifi, unlike getWifi, which reads the network model.
     */
    public static String getWifi2() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getWifi();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Location value from the auth model, not the location model used by getLatitude and the
     * others.
     */
    public static String getAuthLocation() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getLocation();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Push value from the auth model, passed through when non-empty.
     */
    public static String getAuthPush() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getPush();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Camera value from the auth model, returned as the model's text.
     */
    public static String getAuthCamera() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getCamera();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Audio value from the auth model, with "" on null, empty or failure.
     */
    public static String getAuthAudio() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getAudio();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Photo value from the auth model, passed through unchanged.
     */
    public static String getAuthPhoto() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getPhoto();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Address value from the auth model. A null auth model makes the chain throw, and the result
     * is "".
     */
    public static String getAuthAddress() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getAddress();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Calendar value from the auth model, returned when non-empty.
     */
    public static String getAuthCalendar() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getCalendar();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Remind value from the auth model, passed through as text.
     */
    public static String getAuthRemind() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getRemind();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Like getAppVersion, an Exception returns "" directly. The Throwable branch returns value only
     * if it was already set by a completed getGyro call.
     */
    public static String getAuthGyro() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getGyro();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            return "";
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Accelerometer value from the auth model. Unlike getAuthGyro, both catch branches here end in
     * "".
     */
    public static String getAuthAccelerometer() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getAccelerometer();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Step-counting value from the auth model, returned unchanged when non-empty.
     */
    public static String getAuthStepCounting() {
        String value = "";
        try {
            value = Instance.getInstance().getAuthModel().getStepCounting();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Native directory path from AppInfoUtils, returned as given.
     */
    public static String getAppNativeDir() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getAppNativeDir();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static void doDebugLog(String tag, String message) {
        // The debug flag is read on every call, so changing Instance.sIsDebug takes effect on the
        // next log call.
        if (!Instance.sIsDebug) {
            return;
        }
        // Skips the write when either tag or message is null or empty, so a call such as
        // doDebugLog("t", "") logs nothing.
        if (!isStringEmpty(tag) && !isStringEmpty(message)) {
            Log.d(tag, message);
        }
    }

    /**
     * Reads AppInfoUtils.getAID and returns its text when non-empty.
     */
    public static String getAid() {
        String value = "";
        try {
            value = AppInfoUtils.Companion.getAID();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getBatteryState() {
        String value = "";
        try {
            // Concatenation gives the result's text form, for example a boolean true becomes
            // "true". A null reference would become "null", so an empty string can appear only if
            // the call itself returns "".
            value = "" + StateUtils.isCharging();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Reads StateUtils.hasSimCard, while getSIM further down reads DeviceUtils.hasSimCard with a
     * Context, so the two can report differently.
     */
    public static String getSimCard() {
        String value = "";
        try {
            // Prefixing "" turns the result into text, so a boolean false becomes "false", which
            // passes the empty check.
            value = "" + StateUtils.hasSimCard();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Network list from the network model, returned as one string.
     */
    public static String getNetList() {
        String value = "";
        try {
            value = Instance.getInstance().getNetworkModel().getNetList();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getSoc() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getSOC_MANUFACTURER();
            // String concatenation turns a null reference into the text "null". A null
            // manufacturer and model "X" therefore give "null,X", and both null give "null,null".
            // After this line value is never empty, so the check below always passes.
            value = value + "," + DeviceUtils.Companion.getSOC_MODEL();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            // Any Exception from either DeviceUtils call discards a partly built value and returns
            // "". Only the Error branch below can return the partial text.
            return "";
        } catch (Throwable th) {
            // If getSOC_MODEL throws an Error, value still holds only the manufacturer from the line
            // above. That text is returned without the comma, for example "M".
            if (!isStringEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Passes the current application to DeviceUtils.getAndroidId1 and returns its text when
     * non-empty.
     */
    public static String getA1() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getAndroidId1(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Same as getA1 but reads DeviceUtils.getAndroidId2.
     */
    public static String getA2() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getAndroidId2(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Same as getA1 but reads DeviceUtils.getAndroidId3.
     */
    public static String getA3() {
        String value = "";
        try {
            value = DeviceUtils.Companion.getAndroidId3(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getMP() {
        String value = "";
        try {
            // Concatenation turns FakeLocation.isFromMockProvider's result into text, for example
            // "true" or "false" if it returns a boolean.
            value = "" + FakeLocation.isFromMockProvider(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns FakeLocation's text for the current application. A null or empty result gives "".
     */
    public static String getFakeLoc() {
        String value = "";
        try {
            value = FakeLocation.getFakeLocationAppInfo(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Returns the text built by DeviceUtils.printInputMethodList for the current application.
     */
    public static String getIMList() {
        String value = "";
        try {
            value = DeviceUtils.Companion.printInputMethodList(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getSIM() {
        String value = "";
        try {
            // DeviceUtils.hasSimCard already returns a String here, so it is used directly without
            // concatenation.
            value = DeviceUtils.Companion.hasSimCard(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    /**
     * Voltage text from EnvCheck, passed through when non-empty.
     */
    public static String getVoltage() {
        String value = "";
        try {
            value = EnvCheck.getVoltage();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getBP() {
        String value = "";
        try {
            // Prefixing "" makes the text form of EnvCheck.detectProperties' result. A null
            // becomes "null", not "".
            value = "" + EnvCheck.detectProperties();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getDHNB() {
        String value = "";
        try {
            // Concatenation turns the navigation-bar check for the current application into text,
            // such as "true" or "false" for a boolean.
            value = "" + EnvCheck.checkDeviceHasNavigationBar(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getSL() {
        String value = "";
        try {
            // The sensor list from EnvCheck is turned into its text form by concatenation, and a
            // null list becomes "null".
            value = "" + EnvCheck.sensorList(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getAL() {
        String value = "";
        try {
            // EnvCheck.getAList's result for the current application becomes text through
            // concatenation before the empty check.
            value = "" + EnvCheck.getAList(ApplicationHolder.Companion.getCurrentApplication());
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getPtsCount() {
        String value = "";
        try {
            // A numeric count from EnvCheck.ptsCount becomes its decimal text, for example 3
            // becomes "3".
            value = "" + EnvCheck.ptsCount();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getTencentRom() {
        boolean isYybRom;
        String value = "";
        try {
            // The if/else only copies the EnvCheck result into isYybRom. result is "1" for true
            // and "0" for false, so the empty check below always passes.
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
            // value is never assigned in this method, so both failure branches end in "".
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getOaid() {
        String value = "";
        try {
            // The text form of EnvCheck.getOaid's result. Concatenation turns a null into "null"
            // rather than "".
            value = "" + EnvCheck.getOaid();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }

    public static String getReq() {
        String value = "";
        try {
            // Concatenation turns EnvCheck.getReq's result into text. Both catch branches end in
            // "".
            value = "" + EnvCheck.getReq();
            if (!isStringEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            if (isStringEmpty(value)) {
                return "";
            }
        } catch (Throwable th) {
            if (!isStringEmpty(value)) {
                return "";
            }
        }
        return "";
    }
}
