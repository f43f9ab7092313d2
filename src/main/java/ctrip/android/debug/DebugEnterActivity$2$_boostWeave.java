/*
 * Routes reads of Settings.Secure strings through the privacy manager's decision for
 * Settings$Secure getString. A listen decision passes the call straight through. An inject
 * decision serves only ANDROID_ID, first from a shared cache and otherwise from a real read that
 * is then cached. Every other decision or setting name gets an empty string.
 */
package ctrip.android.debug;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class DebugEnterActivity$2$_boostWeave {
    private DebugEnterActivity$2$_boostWeave() {
    }

    @Proxy("getString")
    @TargetClass("android.provider.Settings$Secure")
    static String com_ctrip_infosec_firewall_v2_sdk_aop_android_provider_SettingsHook_getString(ContentResolver cr, String name) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.provider.Settings$Secure", "getString");
        if (ActionType.listen.equals(actionType)) {
            return Settings.Secure.getString(cr, name);
        } else if (ActionType.inject.equals(actionType)) {
            // Under inject, any other setting name returns an empty string without touching the
            // resolver.
            if (Settings.Secure.ANDROID_ID.equals(name)) {
                // One fixed cache key serves every caller, whatever resolver is passed in.
                String result = CacheProvider.instance().get("android.provider.Settings$Secure:getString");
                if (result != null) {
                    return result;
                }
                try {
                    result = Settings.Secure.getString(cr, name);
                } catch (Exception exception) {
                    Log.e("SettingsHook", exception.toString());
                    // A failed read yields an empty string, and that empty string is cached with
                    // the same lifetime argument of 60 as a real value.
                    result = "";
                }
                CacheProvider.instance().set("android.provider.Settings$Secure:getString", result, 60);
                return result;
            } else {
                return "";
            }

        } else {
            return "";
        }
    }
}
