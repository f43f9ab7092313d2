package ctrip.business;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;

/** The overseas switch: requests use the overseas hosts when the app runs as the overseas app. */
public class OverSeaSupportManager {
    private static final OverSeaSupportManager INSTANCE = new OverSeaSupportManager();

    public static OverSeaSupportManager getInstance() {
        return INSTANCE;
    }

    public boolean isUsingOverSeaUrl() {
        BaseInfoProvider provider = FoundationLibConfig.getBaseInfoProvider();
        return provider != null && provider.isOverSeaApp();
    }
}
