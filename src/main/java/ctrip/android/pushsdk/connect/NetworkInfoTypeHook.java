package ctrip.android.pushsdk.connect;

import android.net.NetworkInfo;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

/**
 * Routes NetworkInfo.getType calls through a PrivacyManager check first.
 */
class NetworkInfoTypeHook {

    private NetworkInfoTypeHook() {

    }

    /**
     * "listen" and "inject" return the instance's real type. Any other action yields -1, which
     * callers must treat as no network.
     */
    @Proxy("getType")
    @TargetClass("android.net.NetworkInfo")
    static int getNetworkType(NetworkInfo networkInfo) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.NetworkInfo", "getType");
        if (ActionType.listen.equals(actionType) || ActionType.inject.equals(actionType)) {
            // inject reads this instance's own type: a cache key shared by every NetworkInfo
            // instance would answer for another network.
            return networkInfo.getType();
        }
        return -1;
    }

}
