/*
 * Loads app properties and keeps the most recent set in the shared static urlProps. getProperties
 * reads the bundled asset and caches it, while getPropertiesLocal reads a second asset without
 * caching. load prefers a copy in the app's external "data" files directory and otherwise falls
 * back to the cache and then the asset. save writes urlProps back to that external file, so it
 * needs load or getProperties to have run first.
 */
package com.ctrip.b.welfare.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

public class ProperUtil {
    private static final String configPath = "appConfig.properties";
    private static final String configPathLocal = "appConfigLocal.properties";
    public static String deviceToken;
    private static Properties urlProps;

    //从assets读取配置文件
    public static Properties getProperties(Context context) {
        Properties properties = new Properties();
        try {
            // A missing or unreadable asset leaves the properties empty, and that empty set still
            // replaces the cache.
            properties.load(context.getAssets().open(configPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        urlProps = properties;
        return properties;
    }

    public static Properties getPropertiesLocal(Context context) {
        Properties properties = new Properties();
        try {
            properties.load(context.getAssets().open(configPathLocal));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    //读取外部文件
    public static Properties load(Context context) {
        try {
            Properties properties = new Properties();
            File appConfigFile = new File(context.getExternalFilesDir("data"), configPath);
            // If the external file is absent, the existing cache is kept and not reloaded. If
            // loading fails, the exception is caught and urlProps is not replaced.
            if (appConfigFile.exists()) {
                try (FileInputStream inputStream = new FileInputStream(appConfigFile)) {
                    properties.load(inputStream);
                }
                urlProps = properties;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urlProps == null) {
            getProperties(context);
        }
        return urlProps;
    }

    public static void save(Context context) {
        try {
            File appConfigFile = new File(context.getExternalFilesDir("data"), configPath);
            try (FileOutputStream outputStream = new FileOutputStream(appConfigFile)) {
                // With urlProps still null this throws inside the try and nothing is written.
                urlProps.save(outputStream, "更新配置文件");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarColor(Window window) {
        try {
            window.setStatusBarColor(Color.parseColor("#000000"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置应用语言
     */
    public static void setLanguage(Locale locale, Context context) {
        // A null locale changes nothing. Otherwise both the process default locale and the
        // context's resources switch to it.
        if (locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);
    }
}
