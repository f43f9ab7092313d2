package ctrip.android.reactnative.utils;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.reactnative.CRNURL;
import ctrip.foundation.util.FileUtil;

public class RNUtils {
    private static final String KEY_CRN_URL = "CRNURLKey";
    private static final String KEY_CRN_INIT_PARAMS = "CRNInitParamsKey";

    /** Puts the page address and its initial properties in the intent that opens the container. */
    public static void fillIntentWithCRNURL(Intent intent, CRNURL crnurl) {
        if (intent == null || crnurl == null) {
            return;
        }
        intent.putExtra(KEY_CRN_URL, crnurl.urlStr);
        intent.putExtra(KEY_CRN_INIT_PARAMS, crnurl.initParams);
    }

    /** The page address the intent carries, or null. */
    public static CRNURL getCRNURLFromIntent(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(KEY_CRN_URL))) {
            return null;
        }
        CRNURL crnurl = new CRNURL(intent.getStringExtra(KEY_CRN_URL));
        crnurl.initParams = intent.getStringExtra(KEY_CRN_INIT_PARAMS);
        return crnurl;
    }

    public static String toLowerCase(String str) {
        return str == null ? "" : str.toLowerCase(Locale.US);
    }

    /** A number string as long; 0 when empty or not a number. */
    public static long parseLong(String str) {
        try {
            return TextUtils.isEmpty(str) ? 0 : Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A calendar at the given milliseconds, in China time when asked, else the device zone. */
    public static Calendar getCalendar(long timeInMillis, boolean useCnTimeZone) {
        Calendar calendar = useCnTimeZone ? Calendar.getInstance(TimeZone.getTimeZone("GMT+8")) : Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * The id of the Hermes (V6) build installed for the product: "packageID" in the
     * "_crn_config_v6" file of its module directory; "" when there is none.
     */
    public static String getV6PackageID(String productName) {
        String moduleDirectory = PackageUtil.getHybridModuleDirectoryPath(productName);
        if (TextUtils.isEmpty(moduleDirectory)) {
            return "";
        }
        File config = new File(moduleDirectory, "_crn_config_v6");
        if (!config.isFile()) {
            return "";
        }
        try {
            return new JSONObject(FileUtil.file2String(config)).optString("packageID", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
