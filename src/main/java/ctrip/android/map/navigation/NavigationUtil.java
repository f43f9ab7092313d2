package ctrip.android.map.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import ctrip.android.map.navigation.externalapi.CTNavigationExternalApiProvider;
import ctrip.android.map.navigation.language.CTNavigationLanguageData;
import ctrip.android.map.navigation.language.CTNavigationLanguageManager;
import ctrip.android.map.navigation.model.CTMapNavigationLatLng;
import ctrip.android.map.navigation.type.CTMapNavigationBehaviorType;
import ctrip.android.map.navigation.type.NavigationMapType;
import ctrip.android.map.navigation.util.CTMapNavigationLogUtil;
import ctrip.android.map.navigation.util.CTMapNavigationMCDConfigUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.URLEncoder;

/**
 * Package-private helpers shared by the map navigation code: URL encoding, mapping travel modes
 * and coordinate types to each map app's values, and launching third-party map apps.
 */
public class NavigationUtil {
    /**
     * 保证代码能执行在主线程的方法
     */
    static void runOnMainThread(final Runnable myRunnable) {
        // When already on the main thread the runnable runs synchronously; it is posted and runs
        // later only when called from another thread.
        if (ThreadUtils.isMainThread()) {
            myRunnable.run();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myRunnable.run();
                }
            });
        }
    }

    /**
     * Null or empty text is returned unchanged and is not encoded.
     */
    static String URLEncode(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String result;
        try {
            result = URLEncoder.encode(text, "UTF-8");
            // URLEncoder uses form encoding, which turns spaces into "+". They are replaced with
            // "%20" so the target app reads a space, e.g. "Town Hall" becomes "Town%20Hall".
            result = result.replaceAll("\\+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding fails, the raw text is returned so the caller still gets a usable
            // string.
            result = text;
        }
        return result;
    }

    static String URLEncodeWithMCDConfig(String text) {
        // Remote config decides whether text is encoded; when it is off, the text is passed
        // through as is.
        if (CTMapNavigationMCDConfigUtil.useURLEncode()) {
            text = URLEncode(text);
        }
        return text;
    }

    /**
     * Any value other than "transit" or "walking", including null, falls back to "driving".
     */
    static String convertGoogleNavigationMode(String navigateMode) {
        String result;
        //transit indicates standard mode of transportation, which may include public transportation. In this navigation application, it corresponds to the public transportation in urban areas
        //driving (default) indicates driving by car
        //walking indicates walking directions via pedestrian paths and sidewalks (where available).
        if ("transit".equals(navigateMode)) {
            result = "transit";
        } else if ("walking".equals(navigateMode)) {
            result = "walking";
        } else {
            result = "driving";
        }
        return result;
    }

    static String convertBaiduNavigationMode(String navigateMode) {
        String result;
        //transit indicates standard mode of transportation, which may include public transportation. In this navigation application, it corresponds to the public transportation in urban areas
        //driving (default) indicates driving by car
        //walking indicates walking directions via pedestrian paths and sidewalks (where available).
        if ("transit".equals(navigateMode)) {
            result = "transit";
        } else if ("walking".equals(navigateMode)) {
            result = "walking";
        } else {
            result = "driving";
        }
        return result;
    }

    /**
     * Returns an integer code rather than a name: "transit" gives 1, "walking" gives 4, and
     * anything else, including null, gives 2.
     */
    static int convertGaodeNavigationMode(String navigateMode) {
        int result;
        // transit indicates standard mode of transportation, which may include public transportation. In this navigation application, it corresponds to the public transportation in urban areas
        // driving (default) indicates driving by car
        // walking indicates walking directions via pedestrian paths and sidewalks (where available).
        if ("transit".equals(navigateMode)) {
            result = 1;
        } else if ("walking".equals(navigateMode)) {
            result = 4;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Maps onto the bus/walk/drive values; unknown or null input gives "drive".
     */
    public static String convertTencentNavigationMode(String navigateMode) {
        // bus 公交
        // drive 驾车
        // walk  步行
        String result;
        // transit indicates standard mode of transportation, which may include public transportation. In this navigation application, it corresponds to the public transportation in urban areas
        // driving (default) indicates driving by car
        // walking indicates walking directions via pedestrian paths and sidewalks (where available).
        if ("transit".equals(navigateMode)) {
            result = "bus";
        } else if ("walking".equals(navigateMode)) {
            result = "walk";
        } else {
            result = "drive";
        }
        return result;
    }

    /**
     * Matching ignores case, so "bd09" also works. "BD09" becomes "bd09ll", and unknown or null
     * types fall back to "gcj02".
     */
    static String convertBaiduCooType(String fromType) {
        String result;
        if ("GCJ02".equalsIgnoreCase(fromType)) {
            result = "gcj02";
        } else if ("BD09".equalsIgnoreCase(fromType)) {
            result = "bd09ll";
        } else if ("WGS84".equalsIgnoreCase(fromType)) {
            result = "wgs84";
        } else {
            result = "gcj02";
        }
        return result;
    }

    /**
     * Uses the same mapping as convertBaiduCooType, including the "gcj02" fallback.
     */
    static String convertBeijingMapCooType(String fromType) {
        String result;
        if ("GCJ02".equalsIgnoreCase(fromType)) {
            result = "gcj02";
        } else if ("BD09".equalsIgnoreCase(fromType)) {
            result = "bd09ll";
        } else if ("WGS84".equalsIgnoreCase(fromType)) {
            result = "wgs84";
        }else{
            result = "gcj02";
        }
        return result;
    }

    /**
     * An empty title is replaced by the localized "from" or "to" label, so the target app never
     * gets a blank name. The result is then encoded only if remote config allows it.
     */
    static String transAddressTitle(String addressTitle, boolean isFrom) {
        if (TextUtils.isEmpty(addressTitle)) {
            if (isFrom) {
                addressTitle = CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getFromTextData());
            } else {
                addressTitle = CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getToTextData());
            }
        }
        return URLEncodeWithMCDConfig(addressTitle);
    }

    /**
     * The activity starts only after openThirdAppFilter reports a pass; on onNoPass nothing
     * happens.
     */
    static void startThirdMapActivity(final Activity activity, final Intent intent, final String intentUriStr, final NavigationMapType navigationMapType, final CTMapNavigationBehaviorType behaviorType){
        CTNavigationExternalApiProvider.openThirdAppFilter(activity, intent, navigationMapType.getDisplayName(), new CTNavigationExternalApiProvider.OnOpenThirdAppFilterCallback() {
            @Override
            public void onPass() {
                try {
                    activity.startActivity(intent);
                } catch (Throwable e){
                    e.printStackTrace();
                    if(behaviorType == CTMapNavigationBehaviorType.NAVIGATE) {
                        CTNavigationExternalApiProvider.showToast(CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getNotSupportToastData()));
                    }else{
                        CTNavigationExternalApiProvider.showToast(CTNavigationLanguageManager.getLanguageText(CTNavigationLanguageData.getNotSupportToastData()));
                    }
                    String message = "intentUriStr=" + intentUriStr + ",e=" + e.toString();
                    CTMapNavigationLogUtil.logNavigateError(behaviorType, "startThirdMapActivity", navigationMapType, message, null);
                }
            }
            @Override
            public void onNoPass() {

            }
        });
    }

    /**
     * 获取应用版本号
     * @return versionCode
     */
    static int getVersionCodeByPackageName(String packageName) {
        // Uses the application-wide context, so no Activity is needed.
        Context context = FoundationContextHolder.context;
        PackageManager pm = context.getPackageManager();
        // Stays 0 when the package is not installed.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取定位区域 1 中国大陆,2 中国港澳地区,3 中国台湾地区,4 国外,获取失败null
     */
    public static String getRegionTypeForLog(CTMapNavigationLatLng latLng) {
        if (latLng == null) {
            return null;
        }

        String result = null;
        // The checks run in this order and the first match wins; a point that matches none of them
        // returns null.
        if (NavigationRegionUtil.isAbroad(latLng)) {
            //4 国外
            result = "4";
        }else if (NavigationRegionUtil.isMainland(latLng)) {
            //1 中国大陆
            result = "1";
        } else if (NavigationRegionUtil.isGangao(latLng)) {
            //2 中国港澳地区
            result = "2";
        } else if (NavigationRegionUtil.isTaiwan(latLng)) {
            //3 中国台湾地区
            result = "3";
        }
        return result;
    }
}
