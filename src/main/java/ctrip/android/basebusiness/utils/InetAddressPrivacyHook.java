/*
 * Returns the text of an InetAddress according to a privacy decision from PrivacyManager, and
 * DNSCheckUtils.resolveHostName calls it for the first resolved address. A listen action returns
 * the real address text. An inject action serves the text from CacheProvider and fills the cache
 * on a miss. Any other action returns an empty string.
 */
package ctrip.android.basebusiness.utils;

import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.net.InetAddress;
import java.util.Arrays;

class InetAddressPrivacyHook {
    private InetAddressPrivacyHook() {
    }

    @Proxy("getHostAddress")
    @TargetClass("java.net.InetAddress")
    static String getHostAddressChecked(InetAddress addr) {
        String classMethodKey = "java.net.InetAddress:getHostAddress";
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "java.net.InetAddress", "getHostAddress");
        if (ActionType.listen.equals(actionType)) {
            return addr.getHostAddress();
        } else if (ActionType.inject.equals(actionType)) {
            // The cache key is per method and per address, so each address keeps its own cached string.
            String cacheKey = classMethodKey + ":" + Arrays.toString(addr.getAddress());
            String value = CacheProvider.instance().get(cacheKey);
            if (value == null) {
                try {
                    value = addr.getHostAddress();
                } catch (Exception ex) {
                    Log.e("InetAddressHook", ex.toString());
                    value = "";
                }
                // An empty string from a failed lookup is cached too, with a lifetime argument of
                // 60.
                CacheProvider.instance().set(cacheKey, value, 60);
            }
            return value;
        }
        // DNSCheckUtils records this empty string as a failed probe.
        return "";
    }
}
