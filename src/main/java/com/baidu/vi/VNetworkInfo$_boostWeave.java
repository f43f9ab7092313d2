/*
 * Stands in for NetworkInfo.getType and getTypeName wherever the weaving annotations apply them,
 * asking PrivacyManager whether each call is allowed. Listen and inject both return the instance's
 * real value. Any other action returns a fixed placeholder, -1 for the type and an empty string
 * for the name.
 */
package com.baidu.vi;

import android.net.NetworkInfo;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class VNetworkInfo$_boostWeave {
    private VNetworkInfo$_boostWeave() {
    }

    @TargetClass(value = "android.net.NetworkInfo")
    @Proxy(value = "getType")
    static int com_ctrip_infosec_firewall_v2_sdk_aop_android_net_NetworkInfoHook_getType(NetworkInfo networkInfo) {
        // The check is keyed by class and method name, so getType and getTypeName are decided
        // separately.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.NetworkInfo", "getType");
        if (ActionType.listen.equals(action) || ActionType.inject.equals(action)) {
            // inject reads this instance's own type: a cache key shared by every NetworkInfo
            // instance would answer for another network.
            return networkInfo.getType();
        } else {
            // When the call is denied, the caller gets -1 in place of the real type and never
            // reaches networkInfo.
            return -1;
        }
    }

    @TargetClass(value = "android.net.NetworkInfo")
    @Proxy(value = "getTypeName")
    static String com_ctrip_infosec_firewall_v2_sdk_aop_android_net_NetworkInfoHook_getTypeName(NetworkInfo networkInfo) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.NetworkInfo", "getTypeName");
        if (ActionType.listen.equals(action) || ActionType.inject.equals(action)) {
            // inject reads this instance's own type name, as in getType.
            return networkInfo.getTypeName();
        } else {
            // A denied name call returns an empty string rather than null, so callers may still
            // dereference the result.
            return "";
        }
    }
}
