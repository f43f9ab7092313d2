/*
 * Gates InetAddress.getHostAddress calls through PrivacyManager, so the address text a caller sees
 * depends on the action type returned for this class and method name. IPManager.dns calls it
 * directly with the result of a hostname lookup, and whatever it returns, including "", becomes
 * that lookup's answer.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.net.InetAddress;
import java.util.Arrays;

class IPManager$_boostWeave {

    private IPManager$_boostWeave() {
    }

    /**
     * Gates InetAddress.getHostAddress through PrivacyManager. listen returns the real address.
     * inject returns a cached value stored under a key per address, filled on a miss and kept
     * with a lifetime of 60. Any other result returns "".
     */
    @TargetClass(value = "java.net.InetAddress")
    @Proxy("getHostAddress")
    static String com_ctrip_infosec_firewall_v2_sdk_aop_java_net_InetAddressHook_getHostAddress(InetAddress inetAddress) {

        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "java.net.InetAddress", "getHostAddress");

        if (ActionType.listen.equals(actionType)) {
            return inetAddress.getHostAddress();
        }else if(ActionType.inject.equals(actionType)){
            // The key is built from the raw address bytes, for example "[10, 0, 0, 1]", so each
            // distinct address gets its own cache entry whatever host name produced it.
            String cacheKey = "java.net.InetAddress:getHostAddress:" + Arrays.toString(inetAddress.getAddress());
            String resultValue = CacheProvider.instance().get(cacheKey);
            if(resultValue == null){
                // Starting from "" means a lookup that throws still caches and returns "" for that
                // address until the entry expires.
                resultValue = "";
                try{
                    resultValue = inetAddress.getHostAddress();
                }catch (Exception e){
                    Log.e("InetAddressHook", e.toString());
                }
                CacheProvider.instance().set(cacheKey,resultValue, 60);
            }
            return resultValue;
        }else {
            return "";
        }
    }
}
