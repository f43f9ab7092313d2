/*
 * Identifies the device's ROM once and caches the name for later calls. A MIUI version property in
 * build.prop means MIUI, a display string containing FLYME means Flyme, and otherwise the
 * upper-cased manufacturer is used.
 */
package com.lantalio.faceverify.web;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

public class RomUtil2 {

    private static String romName;
    private static String romVersion;

    public static boolean isRom(String type) {
        // A cached name answers directly, so detection runs only until a name has been stored.
        if (romName != null) {
            return romName.equals(type);
        }

        String line = null;
        // Any failure reading the file leaves line null, so detection falls through to the other
        // checks.
        try {
            Properties props = new Properties();
            FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            props.load(fis);
            fis.close();
            line = props.getProperty("ro.miui.ui.version.name");
        } catch (Exception e) {
        }
        romVersion = line;

        if (!TextUtils.isEmpty(romVersion)) {
            romName = "MIUI";
            return romName.equals(type);
        } else {
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
                return romName.equals(type);
            }

            // For example a manufacturer of "samsung" is stored as "SAMSUNG", so isRom("MIUI")
            // then returns false.
            romName = Build.MANUFACTURER.toUpperCase(Locale.ROOT);
            romVersion = "unknown";
        }
        return romName.equals(type);
    }
}
