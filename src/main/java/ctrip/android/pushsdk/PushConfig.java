/*
 * Keeps push SDK settings in one private SharedPreferences file: each setter writes one key and
 * commits it synchronously, and the matching get methods read keys back with fixed defaults. The
 * app ID is also cached in a static field that getAppID fills on first read and that setAppID and
 * setACID overwrite. getPushFolder appends that cached ID to the storage root resolved once at
 * class load. checkServerIp picks the server address from a built-in list, and turning logging off
 * deletes the log folders.
 */
package ctrip.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PushConfig {
    /**
     * Fallback app ID used by getAppID, and the value that isCtripApp, and through it setACID,
     * test for.
     */
    public static final String CTRIP_APP_ID = "1";

    private static final String PUSH_CFG_NAME = "push_cfg_v1";

    /**
     * Addresses checkServerIp accepts and falls back to; with twelve entries the random index runs
     * 0 to 11.
     */
    private static List<String> DEFAULT_IP_ARRAY = Arrays.asList(
            "203.0.113.1", "203.0.113.2", "203.0.113.3",
            "203.0.113.4", "203.0.113.5", "203.0.113.6", "203.0.113.7", "203.0.113.8",
            "203.0.113.9", "203.0.113.10", "203.0.113.11", "203.0.113.12"
    );
    public static List<String> TEST_PUSH_IP = Arrays.asList(
            "10.5.119.117", "10.2.62.35", "10.5.119.117",
            "203.0.113.4", "203.0.113.5", "203.0.113.9", "203.0.113.10", "203.0.113.11", "203.0.113.12"
    );

    /**
     * Storage root set once by the static initializer; it stays null if resolving the directory
     * throws.
     */
    private static String PUSH_FOLDER;
    /**
     * Cached app ID; once non-null, getAppID returns it without reading preferences.
     */
    private static String appID;

    /**
     * Builds the root plus "/" plus whatever appID holds now, creating the directory if absent;
     * the path is returned even if mkdirs fails.
     */
    public static String getPushFolder() {
        String folder = PUSH_FOLDER + "/" + appID;
        File f = new File(folder);
        if (!f.exists()) {
            f.mkdirs();
        }
        return folder;
    }

    /**
     * Clears logs folders at two levels, under the per-app folder and directly under the root;
     * calling getPushFolder also creates the per-app folder if it is missing.
     */
    static void deletePushLogFile() {
        String folder = getPushFolder() + "/logs";
        doDeleteFile(new File(folder));
        folder = PushConfig.PUSH_FOLDER + "/logs";
        doDeleteFile(new File(folder));
    }

    /**
     * Deletes depth-first because File.delete cannot remove a non-empty directory; a path that is
     * neither file nor directory, such as a missing one, is left alone, and delete results are
     * ignored.
     */
    static void doDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            // listFiles can return null on an I/O error; the directory is then deleted directly,
            // which only works if it is empty.
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    doDeleteFile(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * When the app ID is CTRIP_APP_ID, the acid is stored as given and the cache is set to that
     * ID; otherwise the app ID and an underscore go in front, e.g. app ID "7" and acid "abc" give
     * "7_abc", which getACID then returns.
     */
    public static void setACID(Context c, String acid) {
        if (isCtripApp(c)) {
            appID = CTRIP_APP_ID;
        } else {
            acid = PushConfig.getAppID(c) + "_" + acid;
        }
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("acid", acid);
        editor.commit();
    }

    public static String getACID(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("acid", "");
    }

    public static void setEnableLog(Context c, boolean enable) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("EnableLog", enable);
        editor.commit();

        if (!enable) {
            deletePushLogFile();
        }
    }

    /**
     * A null context, a missing key or any Throwable from the read all give false, so callers such
     * as PushLog need no checks of their own.
     */
    public static boolean getEnableLog(Context c) {
        if (c == null) {
            return false;
        }
        boolean flag = false;
        try {
            SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
            flag = pref.getBoolean("EnableLog", false);
        } catch (Throwable t) {
        }
        return flag;
    }

    public static void setServerIP(Context c, String ip) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ServerIP", ip);
        editor.commit();
    }

    public static String getServerIP(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("ServerIP", "push-gateway.example");
    }

    /**
     * Returns the first address whose text from PushConfigHooks.hookGetHostAddress is listed: for
     * [A, B] with only B listed, B is returned. A null or empty array or no match gives a random
     * listed entry, so the result is always one of the defaults.
     */
    public static String checkServerIp(InetAddress[] as) {
        if (as != null && as.length > 0) {
            for (int i = 0; i < as.length; ++i) {
                String ip = PushConfigHooks.hookGetHostAddress(as[i]);
                if (DEFAULT_IP_ARRAY.contains(ip)) {
                    return ip;
                }
            }
        }
        // 没有在支持的ip中
        int size = DEFAULT_IP_ARRAY.size();
        // nextInt(size) yields 0 to size-1, so any entry can be chosen.
        Random random = new Random();
        int index = random.nextInt(size);
        return DEFAULT_IP_ARRAY.get(index);
    }

    public static void setServerPort(Context c, int port) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ServerPort", port);
        editor.commit();
    }

    public static int getServerPort(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getInt("ServerPort", 80);
    }

    /**
     * getAppID falls back to CTRIP_APP_ID when nothing is stored, so an app that never set an ID
     * counts as true; a null context gives false.
     */
    public static boolean isCtripApp(Context c) {
        if (c == null)
            return false;

        return CTRIP_APP_ID.equals(getAppID(c));
    }

    /**
     * Sets the cache and the stored value together so later getAppID calls return id at once.
     */
    public static void setAppID(Context c, String id) {
        appID = id;
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("appid", id);
        editor.commit();
    }

    /**
     * A missing or empty stored ID becomes CTRIP_APP_ID; that fallback is cached but not written
     * to preferences.
     */
    public static String getAppID(Context c) {
        if (appID != null) {
            return appID;
        }
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        appID = pref.getString("appid", "");
        if (appID.length() == 0) {
            appID = CTRIP_APP_ID;
        }
        return appID;
    }

    /**
     * Heartbeat counters are stored integers defaulting to 0; callers compute the new totals and
     * write them here.
     */
    static void setHeartbeatSuccessCount(Context c, int count) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("HeartbeatSuccessCount", count);
        editor.commit();
    }

    static int getHeartbeatSuccessCount(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getInt("HeartbeatSuccessCount", 0);
    }

    static void setHeartbeatFailCount(Context c, int count) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("HeartbeatFailCount", count);
        editor.commit();
    }

    static int getHeartbeatFailCount(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getInt("HeartbeatFailCount", 0);
    }

    static void setUBTEnv(Context c, String env) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UBTEnv", env);
        editor.commit();
    }

    /**
     * Defaults to "PRD"; the other string getters below default to an empty string.
     */
    static String getUBTEnv(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("UBTEnv", "PRD");
    }

    static void setUBTClientId(Context c, String clientId) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UBTClientId", clientId);
        editor.commit();
    }

    static String getUBTClientId(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("UBTClientId", "");
    }

    static void setUBTAppId(Context c, String ubtAppId) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UBTAppId", ubtAppId);
        editor.commit();
    }

    static void setIconName(Context c, String iconName) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("IconName", iconName);
        editor.commit();
    }

    static void setContentTitle(Context c, String title) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ContentTitle", title);
        editor.commit();
    }

    static void setContentText(Context c, String text) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ContentText", text);
        editor.commit();
    }

    static String getIconName(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("IconName", "");
    }

    static String getContentTitle(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("ContentTitle", "");
    }

    static String getContentText(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("ContentText", "");
    }

    static String getUBTAppId(Context c) {
        SharedPreferences pref = c.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
        return pref.getString("UBTAppId", "");
    }

    static {
        // Runs once at class load and goes through the privacy hook; any exception is swallowed.
        try {
            PUSH_FOLDER = PushConfigHooks.hookGetExternalStorageDirectory().getPath() + "/VendorPushSDK";
        } catch (Exception ex) {
        }
    }

    public static boolean API26;
}
