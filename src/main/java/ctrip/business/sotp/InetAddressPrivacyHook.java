/*
 * Gates every proxied call to InetAddress.getHostAddress behind a privacy check. The Lancet Proxy
 * and TargetClass annotations redirect those call sites to the static method below. That method
 * asks PrivacyManager for an action, then passes the call through, answers from a short-lived
 * cache, or returns an empty string.
 */
package ctrip.business.sotp;

import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.net.InetAddress;

class InetAddressPrivacyHook {
    /**
     * Private constructor; the class is used only through its static hook method.
     */
    private InetAddressPrivacyHook() {
    }

    @Proxy("getHostAddress")
    @TargetClass("java.net.InetAddress")
    static String getHostAddressWithPrivacy(InetAddress inetAddress) {
        // listen returns the real address, and any other action besides inject returns "". inject
        // caches the value for 60 under a key specific to each InetAddress, so different
        // addresses keep their own strings.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "java.net.InetAddress", "getHostAddress");
        if (ActionType.listen.equals(actionType)) {
            // In listen mode the lookup is neither cached nor wrapped in a try, so any exception
            // reaches the caller.
            return inetAddress.getHostAddress();
        } else if (ActionType.inject.equals(actionType)) {
            String cacheKey = "java.net.InetAddress:getHostAddress:" + String.valueOf(inetAddress);
            String cacheValue = CacheProvider.instance().get(cacheKey);
            if (cacheValue == null) {
                String result = "";
                try {
                    result = inetAddress.getHostAddress();
                } catch (Exception e) {
                    Log.e("InetAddressHook", e.toString());
                }
                CacheProvider.instance().set(cacheKey, result, 60);
                cacheValue = result;
            }
            return cacheValue;
        }
        return "";
    }
}
