/*
 * Wraps the calling platform given at construction. The field is public, so it can be reassigned
 * or left null.
 */
package ctrip.android.map.navigation.hybrid;

import ctrip.android.map.navigation.CTMapNavigationCallPlatform;

public class CTMapNavigationHybridParamsExt {
    public CTMapNavigationCallPlatform platform;

    public CTMapNavigationHybridParamsExt(CTMapNavigationCallPlatform platform) {
        this.platform = platform;
    }
}
