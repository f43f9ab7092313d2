/*
 * Filters Settings.Secure.getString by the ActionType that PrivacyManager returns. Listen passes
 * the call through. Inject serves only android_id, from a CacheProvider entry. Every other name or
 * mode gets an empty string.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.provider;

import android.content.ContentResolver;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
public class SettingsHook {

    private static final String TAG = "SettingsHook";

    private static final String className = "android.provider.Settings$Secure";

    private static final String getString = "getString";

    @Proxy(getString)
    @TargetClass(className)
    public static String getString(ContentResolver resolver, String name) {
        // The decision depends on the class and method alone, not on which setting name is
        // requested.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getString);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // Only android_id ever reaches the cache, which is why the key can leave out the name
            // argument.
            if ("android_id".equals(name)) {
                String key = className + ":" + getString;
                String cache = CacheProvider.instance().get(key);
                if (cache == null) {
                    try {
                        cache = Origin.call();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        // A failed read stores an empty string, so later calls read "" from the
                        // cache rather than calling the real method while that entry is present.
                        cache = "";
                    }
                    CacheProvider.instance().set(key, cache, 60);
                }
                return cache;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
}
