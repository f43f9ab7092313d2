/*
 * Keeps per-process counters in SharedPreferences that detect crashes around native calls. Callers
 * bump a "start" counter before risky work and an "end" counter after it. On construction, the
 * unmatched starts since the last app version change are written as the "crash" count, which
 * SecurityUtil reads to decide whether native code may run. A version change resets start and end,
 * and every counter is stored under a "bn_" key prefix with asynchronous apply writes.
 */
package ctrip.android.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SecurityPref {
    private static volatile SecurityPref singleton;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    private SecurityPref(Context context) {
        int pid = android.os.Process.myPid();
        String processName = SecurityUtil.getInstance().getNameByPid(pid);
        if (TextUtils.isEmpty(processName)) {
            processName = "000";
        }

        // The file name is the MD5 hex of the process name plus "_crash_count", so each process
        // keeps its own counters; an empty name falls back to "000".
        this.pref = context.getSharedPreferences(md5Encrypt(processName) + "_crash_count", Context.MODE_PRIVATE);
        this.edit = this.pref.edit();
        // The version check must come first: after an upgrade, start and end are both zero, so no
        // crashes are derived from the old version's runs.
        this.writeVersion(this.getVersionName(context));
        this.updateStartInfo();
    }

    /**
     * Hex MD5 of the string's bytes in the platform default charset, or "" if hashing throws.
     */
    private static String md5Encrypt(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());

            // left-pad the hex digest to 32 characters
            for(input = (new BigInteger(1, digest.digest())).toString(16); input.length() < 32; input = "0" + input) {
            }

            return input;
        } catch (Exception e) {
            return "";
        }
    }

    private String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static SecurityPref getInstance(Context context) {
        if (singleton == null) {
            // Locks on SecurityUtil.class, the monitor SecurityUtil already holds when it calls
            // this from init; the context is used only by the first call.
            synchronized(SecurityUtil.class) {
                if (singleton == null) {
                    singleton = new SecurityPref(context);
                }
            }
        }

        return singleton;
    }

    public void writeEvent(String event) {
        int count = this.pref.getInt("bn_" + event, 0) + 1;
        this.edit.putInt("bn_" + event, count);
        this.edit.apply();
    }

    /**
     * Returns the counter and resets it to zero, so it also serves as a reset.
     */
    public int readEvent(String event) {
        int count = this.pref.getInt("bn_" + event, 0);
        this.edit.putInt("bn_" + event, 0);
        this.edit.apply();
        return count;
    }

    public void writeContent(String key, String value) {
        this.edit.putString(key, value);
        this.edit.apply();
    }

    public String readContent(String key) {
        return this.pref.getString(key, "");
    }

    public void writeVersion(String version) {
        String storedVersion = this.readContent("ver");
        // An empty stored value covers the first run, when "ver" has never been written.
        if (storedVersion.equals("") || !storedVersion.equals(version)) {
            this.writeContent("ver", version);
            this.readEvent("start");
            this.readEvent("end");
        }

    }

    // Every "start" without a matching "end" is counted as a crash
    private void updateStartInfo() {
        int startCount = this.readEventNoClear("start");
        int endCount = this.readEventNoClear("end");
        this.readEvent("crash");
        // For example, start 5 and end 3 give a crash count of 2; because start and end persist
        // until a version change, this count is rebuilt each time the object is constructed, even
        // if a caller cleared crash in between.
        int unfinished = startCount - endCount;
        if (unfinished > 0) {
            for(int i = 0; i < unfinished; ++i) {
                this.writeEvent("crash");
            }
        }

    }

    /**
     * Reads without resetting, for threshold checks.
     */
    public int readEventNoClear(String event) {
        return this.pref.getInt("bn_" + event, 0);
    }
}
