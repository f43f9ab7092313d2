/*
 * Wraps three platform identifier calls behind a privacy check; the Proxy and TargetClass
 * annotations mark each method as the replacement for the named method of the named platform
 * class. Each hook asks PrivacyManager for an ActionType. A listen answer makes the real call, and
 * an inject answer serves a cached value for the MAC address and device ID. The connection-info
 * hook returns null for anything but listen.
 */
package ctrip.android.login.config;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class CTLoginConfigHook {

    private CTLoginConfigHook() {
    }

    @Proxy("getMacAddress")
    @TargetClass("android.net.wifi.WifiInfo")
    static String getMacAddressHook(WifiInfo wifiInfo) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.wifi.WifiInfo", "getMacAddress");
        if (ActionType.listen.equals(actionType)) {
            //正常API调用
            return wifiInfo.getMacAddress();
        } else if (ActionType.inject.equals(actionType)) {
            //返回空或缓存的值
            String macAddress = CacheProvider.instance().get("android.net.wifi.WifiInfo:getMacAddress");
            // A missing cache entry triggers one real call whose result, or an empty string if it
            // throws, is cached for 300 seconds, so a failure keeps returning empty until the
            // entry expires.
            if (macAddress == null) {
                try {
                    macAddress = wifiInfo.getMacAddress();
                } catch (Exception e) {
                    Log.e("WifiInfoHook", e.toString());
                    macAddress = "";
                }
                //缓存5分钟
                CacheProvider.instance().set("android.net.wifi.WifiInfo:getMacAddress", macAddress, 60 * 5);
            }
            return macAddress;
        } else {
            return "";
        }
    }


    @Proxy("getConnectionInfo")
    @TargetClass("android.net.wifi.WifiManager")
    static WifiInfo getConnectionInfoHook(WifiManager wifiManager) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.wifi.WifiManager", "getConnectionInfo");
        if (ActionType.listen.equals(actionType)) {
            //正常API调用
            return wifiManager.getConnectionInfo();
        } else {
            // Under inject as well as any other answer this returns null, which
            // CTLoginConfig.getWifiInfo turns into an empty MAC address.
            return null;
        }
    }


    @Proxy("getDeviceId")
    @TargetClass("android.telephony.TelephonyManager")
    static String getDeviceIdHook(TelephonyManager telephonyManager) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.telephony.TelephonyManager", "getDeviceId");
        if (ActionType.listen.equals(actionType)) {
            //正常API调用
            return telephonyManager.getDeviceId();
        } else if (ActionType.inject.equals(actionType)) {
            //返回空或缓存的值
            String imeiVal = CacheProvider.instance().get("android.telephony.TelephonyManager:getDeviceId");
            // Same caching as the MAC hook, with a 900-second lifetime.
            if (imeiVal == null) {
                try {
                    imeiVal = telephonyManager.getDeviceId();
                } catch (Exception e) {
                    Log.e("TelephonyManagerHook", e.toString());
                    imeiVal = "";
                }
                //缓存15分钟
                CacheProvider.instance().set("android.telephony.TelephonyManager:getDeviceId", imeiVal, 60 * 15);
            }
            return imeiVal;
        } else {
            // Withheld calls return an empty string rather than null, so callers that concatenate
            // the result add nothing.
            return "";
        }
    }
}
