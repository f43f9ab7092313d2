/*
 * Reads screen, window, hardware, identity, memory, storage and environment facts from the Android
 * platform, mostly through static Build fields, the display metrics and system services reached
 * from the context in FoundationContextHolder. Most methods are independent one-shot queries. The
 * only shared state is the WebView user agent stored by setUserAgentWebview and read by
 * getUserAgent, and the public rating field read by both rating getters. Any method that goes
 * through ctx() needs the holder's context to be set first, or it throws NullPointerException.
 */
package ctrip.foundation.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

import ctrip.foundation.FoundationContextHolder;

/** Device, screen, memory and app facts. */
public class DeviceUtil {

    /**
     * Coarse performance tiers; getDeviceTypeLevelV2 treats UNKNOWN the same as "not rated yet".
     */
    public enum DeviceTypeLevel {
        UNKNOWN, LOW_END, MIDDLE_END, HIGH_END;

        /**
         * Case-insensitive lookup by constant name, so "high_end" gives HIGH_END; a null or
         * unmatched name gives UNKNOWN instead of throwing as valueOf would.
         */
        public static DeviceTypeLevel create(String name) {
            for (DeviceTypeLevel level : values()) {
                if (level.name().equalsIgnoreCase(name)) {
                    return level;
                }
            }
            return UNKNOWN;
        }
    }

    /** Set by the performance monitor once it has rated the device. */
    public static DeviceTypeLevel mDeviceTypeLevel = null;
    /**
     * While null, getUserAgent falls back to the system default user agent on each call.
     */
    private static String userAgent;

    private static Context ctx() {
        return FoundationContextHolder.getContext();
    }

    private static DisplayMetrics metrics() {
        return ctx().getResources().getDisplayMetrics();
    }

    public static int getPixelFromDip(float dip) {
        // applyDimension gives dip times density; adding 0.5 before the int cast rounds to nearest
        // instead of truncating, e.g. 11 dip at density 2.625 is 28.875, which becomes 29.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics()) + 0.5f);
    }

    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics) + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int[] getScreenSize() {
        return getScreenSize(metrics());
    }

    public static int[] getScreenSize(DisplayMetrics metrics) {
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getWindowWidth() {
        return getWindowRealSize()[0];
    }

    public static int getWindowHeight() {
        return getWindowRealSize()[1];
    }

    /** The full display size {width, height} in pixels, system bars included. */
    public static int[] getWindowRealSize() {
        Point point = new Point();
        // When the window service is unavailable the size falls back to the display metrics, so
        // callers always get a two-element array.
        WindowManager wm = (WindowManager) ctx().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            point.set(getScreenWidth(), getScreenHeight());
        }
        return new int[]{point.x, point.y};
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means not found,
        // and then 24 dip is converted with the app's metrics, e.g. 63 px at density 2.625.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : getPixelFromDip(24);
    }

    public static boolean isTablet() {
        // Masks the size bits of screenLayout; the size constants rise from SMALL to XLARGE, so
        // both LARGE and XLARGE count as a tablet.
        return (ctx().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A foldable opened flat shows a near-square screen. */
    public static boolean isFoldDevice() {
        int[] size = getWindowRealSize();
        // Works on the long and short side so rotation does not matter: 1916×2160 gives 1.13 and
        // counts, 1080×2400 gives 2.22 and does not; min > 0 rejects a zero-size reading.
        int min = Math.min(size[0], size[1]), max = Math.max(size[0], size[1]);
        return min > 0 && (float) max / min < 1.5f && !isTablet();
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    public static boolean isInMagicWindowMode(Activity activity) {
        // Detection rests only on the configuration's text containing "magic-windows".
        return activity != null && activity.getResources().getConfiguration().toString().contains("magic-windows");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || StringUtil.emptyOrNull(packageName)) {
            return false;
        }
        try {
            // An absent package is signalled by NameNotFoundException, which is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppVersion() {
        try {
            // A null version name and any failure both give "".
            PackageInfo info = ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /** The processor: hardware name, supported ABIs and core count. */
    public static java.util.Map<String, String> getCPUInfo() {
        java.util.Map<String, String> info = new java.util.HashMap<>();
        info.put("hardware", Build.HARDWARE);
        // The ABIs are comma-joined in the order the platform lists them.
        info.put("abis", String.join(",", Build.SUPPORTED_ABIS));
        info.put("cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        return info;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String id = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceID() {
        return getAndroidID();
    }

    /** IMEI, IMSI and serial are not readable by apps on current Android: "". */
    public static String getTelePhoneIMEI() {
        return "";
    }

    public static String getTelePhoneIMSI() {
        return "";
    }

    public static String getSerial() {
        return "";
    }

    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 is considered, and the first one found decides the
            // result; with no such interface, or on any exception, the result is "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon, and the last colon
                    // is then cut, so bytes 0x0A and 0xFF give "0A:FF".
                    sb.append(String.format("%02X:", b));
                }
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getMac() {
        return getMacAddress();
    }

    /** The app's UA: the WebView's (or the system's) UA with the app's marker. */
    public static String getUserAgent() {
        // The result is rebuilt on every call and not cached.
        return wrapSystemUA(userAgent == null ? getSystemUserAgent() : userAgent);
    }

    public static void setUserAgentWebview(String ua) {
        userAgent = ua;
    }

    public static String getSystemUserAgent() {
        try {
            // If the WebView default cannot be read, the http.agent system property is used, and
            // "" when that is missing too.
            return WebSettings.getDefaultUserAgent(ctx());
        } catch (Throwable e) {
            String ua = System.getProperty("http.agent");
            return ua == null ? "" : ua;
        }
    }

    /** The system user agent with the app's marker appended. */
    public static String wrapSystemUA(String systemUA) {
        // An empty input is replaced by the system user agent; the suffix is an underscore, the
        // app tag text, the literal "Wireless_" and the app version name.
        String ua = StringUtil.emptyOrNull(systemUA) ? getSystemUserAgent() : systemUA;
        return ua + "_" + ctrip.foundation.config.AppInfoConfig.getAppTagStr() + "Wireless_" + ctrip.foundation.config.AppInfoConfig.getAppVersionName();
    }

    public static DeviceTypeLevel getDeviceTypeLevel() {
        return mDeviceTypeLevel == null ? DeviceTypeLevel.UNKNOWN : mDeviceTypeLevel;
    }

    /** The monitor's rating, or one made from the memory size before it has rated the device. */
    public static DeviceTypeLevel getDeviceTypeLevelV2() {
        // A stored rating other than UNKNOWN wins; otherwise the rating is derived from memory.
        if (mDeviceTypeLevel != null && mDeviceTypeLevel != DeviceTypeLevel.UNKNOWN) {
            return mDeviceTypeLevel;
        }
        // Shifting by 30 divides bytes by 2^30 and rounds down: 3.8 GiB gives 3 and LOW_END, 6.5
        // GiB gives 6 and MIDDLE_END, 7 or more gives HIGH_END; a zero reading gives LOW_END.
        long gb = getTotalMemorySize() >> 30;
        return gb < 4 ? DeviceTypeLevel.LOW_END : gb < 7 ? DeviceTypeLevel.MIDDLE_END : DeviceTypeLevel.HIGH_END;
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // If the activity service is unavailable, the MemoryInfo keeps its zero fields and callers
        // see 0 bytes.
        ActivityManager am = (ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Bytes. */
    public static long getTotalMemorySize() {
        return memoryInfo().totalMem;
    }

    /** Bytes. */
    public static long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    /** Bytes. */
    public static long getUsedJavaHeapMem() {
        Runtime rt = Runtime.getRuntime();
        // Heap in use is the heap the runtime has reserved minus the free part of it.
        return rt.totalMemory() - rt.freeMemory();
    }

    /** Bytes. */
    public static long getUsedNativeHeapMem() {
        return Debug.getNativeHeapAllocatedSize();
    }

    private static long available(File dir) {
        // A new StatFs is built per call, so every reading is current; bytes available counts only
        // what the app may use.
        StatFs fs = new StatFs(dir.getPath());
        return fs.getAvailableBytes();
    }

    private static long total(File dir) {
        StatFs fs = new StatFs(dir.getPath());
        return fs.getTotalBytes();
    }

    public static long getDiskAvailableSize() {
        return available(Environment.getDataDirectory());
    }

    public static long getDiskTotalSize() {
        return total(Environment.getDataDirectory());
    }

    public static long getSDAvailableSize() {
        return available(Environment.getExternalStorageDirectory());
    }

    public static long getSDTotalSize() {
        return total(Environment.getExternalStorageDirectory());
    }

    public static String getCurrentProcessName(Context context) {
        // The context argument is not used; the name comes from Application.getProcessName.
        return android.app.Application.getProcessName();
    }

    public static boolean isRoot() {
        // Looks for an "su" file in four fixed folders and returns on the first one found.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        // True when any one of these build fields holds one of the listed markers.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static boolean isNubia() {
        return "nubia".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static float getScreenBrightness(Activity activity) {
        // A negative value means the window follows the system brightness rather than its own.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        // Changing the field alone does not affect the window; setAttributes has to be called with
        // the edited params.
        activity.getWindow().setAttributes(lp);
    }
}
