package ctrip.android.pushsdk.connect;

import android.net.NetworkInfo;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

/**
 * Routes NetworkInfo.getType calls through a PrivacyManager check first.
 */
class NetworkInfoTypeHook {

    private NetworkInfoTypeHook() {

    }

    /**
     * "listen" returns the real type. "inject" returns a cached string from CacheProvider, filling
     * it from the real call (or "-1" if that throws) with 60 as the lifetime argument. Any other
     * action yields -1, which callers must treat as no network.
     */
    @Proxy("getType")
    @TargetClass("android.net.NetworkInfo")
    static int getNetworkType(NetworkInfo networkInfo) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.NetworkInfo", "getType");
        if (ActionType.listen.equals(actionType)) {
            return networkInfo.getType();
        }
        if (ActionType.inject.equals(actionType)) {
            String value;
            if ((value = CacheProvider.instance().get("android.net.NetworkInfo:getType")) != null) {
                return Integer.parseInt(value);
            }
            try {
                value = String.valueOf(networkInfo.getType());
            } catch (Exception e) {
                value = "-1";
                Log.e("NetworkInfoHook", e.toString());
            }
            CacheProvider.instance().set("android.net.NetworkInfo:getType", value, 60);
            return Integer.parseInt(value);
        }
        return -1;
    }

}
