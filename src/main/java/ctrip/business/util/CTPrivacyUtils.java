package ctrip.business.util;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;

/** Privacy state of the app. */
public class CTPrivacyUtils {

    /** true while the user has not agreed to the privacy policy (the app runs restricted). */
    public static boolean privacyRestrictedMode() {
        BaseInfoProvider provider = FoundationLibConfig.getBaseInfoProvider();
        return provider != null && provider.getPrivacyRestrictedMode();
    }
}
