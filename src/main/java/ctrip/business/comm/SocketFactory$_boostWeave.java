/*
 * Stands in for InetAddress.getHostAddress calls in this package and asks the privacy manager how
 * to answer. The "listen" action returns the real address. The "inject" action serves a cached
 * string per address, looking it up and caching it on a miss. Any other action returns an empty
 * string.
 */
package ctrip.business.comm;

import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.net.InetAddress;

class SocketFactory$_boostWeave {
    private SocketFactory$_boostWeave() {
    }

    @Proxy("getHostAddress")
    @TargetClass("java.net.InetAddress")
    static String com_ctrip_infosec_firewall_v2_sdk_aop_java_net_InetAddressHook_getHostAddress(InetAddress addr) {
        String questionHint = "java.net.InetAddress";
        String loggerInfo = "getHostAddress";
        // The key joins the class name, the method name and the address's toString, so each
        // distinct address gets its own cache entry.
        String constructJointFunc = questionHint + ":" + loggerInfo + ":" + addr;
        ActionType currentType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), questionHint, loggerInfo);
        if (ActionType.listen.equals(currentType)) {
            return addr.getHostAddress();
        } else if (ActionType.inject.equals(currentType)) {
            // The cache key carries the address, so each address keeps its own cached string.
            String value = CacheProvider.instance().get(constructJointFunc);
            if (value == null) {
                try {
                    value = addr.getHostAddress();
                } catch (Exception e) {
                    // A failed lookup caches "" just like a real value, so later calls with the
                    // same key return "" while that entry is held.
                    value = "";
                    Log.e("InetAddressHook", e.toString());
                }
                CacheProvider.instance().set(constructJointFunc, value, 60);
            }
            return value;
        } else {
            // For any other action type the address is not read at all.
            return "";
        }
    }
}
