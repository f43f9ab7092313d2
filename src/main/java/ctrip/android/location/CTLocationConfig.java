package ctrip.android.location;

import java.util.HashSet;

/**
 * Process-wide locating settings: the policy (which SDK locates), accuracy and backup switches,
 * and an optional provider the host sets to tune the locating rules from its configuration.
 */
public class CTLocationConfig {

    public interface LocationConfigProvider {
        /** True to use the V2 flow, which never forces a fresh fix for Default requests. */
        boolean disableForceDefaultLocation();

        /** The biz types allowed for a list key ("biztypeList", "enhanceBiztypeList"), or null. */
        HashSet<String> getBizTypeList(String listConfigKey);

        boolean isCompareToSystemLocationEnable();

        boolean needSystemLocationBackup();
    }

    private static volatile LocationConfigProvider locationConfigProvider;
    private static volatile LocationPolicy locationPolicy = LocationPolicy.BD;
    private static volatile boolean bdLocationHighAccuracy = true;
    private static volatile boolean overseaBackUpLocationEnable = true;

    public static LocationConfigProvider getLocationConfigProvider() {
        return locationConfigProvider;
    }

    public static void setLocationConfigProvider(LocationConfigProvider provider) {
        locationConfigProvider = provider;
    }

    public static LocationPolicy getLocationPolicy() {
        return locationPolicy;
    }

    public static void setLocationPolicy(LocationPolicy policy) {
        if (policy != null) {
            locationPolicy = policy;
        }
    }

    public static boolean isBdLocationHighAccuracy() {
        return bdLocationHighAccuracy;
    }

    public static boolean isOverseaBackUpLocationEnable() {
        return overseaBackUpLocationEnable;
    }
}
