package com.baidu.vi;

import android.net.NetworkInfo;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class VNetworkInfo$_boostWeave {
    private VNetworkInfo$_boostWeave() {
    }

    @TargetClass(value = "android.net.NetworkInfo")
    @Proxy(value = "getType")
    static int com_ctrip_infosec_firewall_v2_sdk_aop_android_net_NetworkInfoHook_getType(NetworkInfo networkInfo) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.NetworkInfo", "getType");
        if (ActionType.listen.equals(action)) {
            return networkInfo.getType();
        } else if (ActionType.inject.equals(action)) {
            // The key is shared by every NetworkInfo instance. While the entry lives, all of them
            // report the same cached type.
            String cachedStr = CacheProvider.instance().get("android.net.NetworkInfo:getType");
            if (cachedStr == null) {
                try {
                    cachedStr = String.valueOf(networkInfo.getType());
                } catch (Exception e) {
                    // A failed read is cached as "-1" like a real value, so it is served until the
                    // entry expires.
                    cachedStr = "-1";
                    Log.e("NetworkInfoHook", e.toString());

                }
                CacheProvider.instance().set("android.net.NetworkInfo:getType", cachedStr, 60);
            }
            // The cache holds text, so the value is parsed back to an int. Example: type 1 is
            // stored as "1" and returned as 1.
            int result = Integer.parseInt(cachedStr);
            return result;
        } else {
            // Any action other than listen or inject reports -1 without touching the NetworkInfo.
            return -1;
        }
    }

    @TargetClass(value = "android.net.NetworkInfo")
    @Proxy(value = "getTypeName")
    static String com_ctrip_infosec_firewall_v2_sdk_aop_android_net_NetworkInfoHook_getTypeName(NetworkInfo networkInfo) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.NetworkInfo", "getTypeName");
        if (ActionType.listen.equals(action)) {
            return networkInfo.getTypeName();
        } else if (ActionType.inject.equals(action)) {
            // The key is shared by every instance, as in getType.
            String cachedStr = CacheProvider.instance().get("android.net.NetworkInfo:getTypeName");
            String result = "";
            if (cachedStr == null) {
                try {
                    result = networkInfo.getTypeName();
                } catch (Exception e) {
                    // On failure, result stays "" and that empty name is cached and returned.
                    Log.e("NetworkInfoHook", e.toString());
                }
                CacheProvider.instance().set("android.net.NetworkInfo:getTypeName", result, 60);
                cachedStr = result;
            } else {
                result = cachedStr;
            }
            return result;
        } else {
            // Any action other than listen or inject returns an empty name.
            return "";
        }
    }
}
