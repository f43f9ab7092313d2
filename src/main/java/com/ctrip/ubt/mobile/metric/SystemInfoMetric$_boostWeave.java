/*
 * Gates five platform calls that read device identifiers: the active subscription list, the Wi-Fi
 * connection info, the SSID, the SIM operator and a network interface's hardware address. Each
 * wrapper asks PrivacyManager.checkPrivacyV2 for an ActionType, keyed by target class and method
 * name. On listen it calls the real method. The subscription list and SIM operator wrappers also
 * have an inject branch that serves a value from CacheProvider. Any other action returns null or
 * an empty string. SystemInfoMetric calls these static wrappers instead of calling the platform
 * methods directly.
 */
package com.ctrip.ubt.mobile.metric;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.Base64Util;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;

/**
 * Holds only static wrappers; the private constructor prevents instances.
 */
class SystemInfoMetric$_boostWeave {
    private SystemInfoMetric$_boostWeave() {
    }

    @Proxy("getActiveSubscriptionInfoList")
    @TargetClass("android.telephony.SubscriptionManager")
    static List com_ctrip_infosec_firewall_v2_sdk_aop_android_telephony_SubscriptionManagerHook_getActiveSubscriptionInfoList(SubscriptionManager subscription)  throws Exception {
        // The returned action decides which of the three branches below runs, so every call pays
        // for one privacy check first.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.telephony.SubscriptionManager", "getActiveSubscriptionInfoList");
        if (ActionType.listen.equals(actionType)) {
            return (List) subscription.getActiveSubscriptionInfoList();
        } else if (ActionType.inject.equals(actionType)) {
            // The key joins class and method with a colon, so every inject caller of this hook
            // shares one cached entry.
            String key = "android.telephony.SubscriptionManager:getActiveSubscriptionInfoList";
            String value = CacheProvider.instance().get(key);
            // On a miss the real list is serialized with Base64Util. If that throws, null is
            // returned and nothing is cached, so the next inject call tries again. Otherwise the
            // encoded string is stored with a lifetime argument of 60.
            if(value == null) {
                try {
                    value = Base64Util.encodeObject(subscription.getActiveSubscriptionInfoList());
                } catch (Exception e) {
                    Log.e("SubscriptionManagerHook", e.toString());
                    return null;
                }
                CacheProvider.instance().set(key, value, 60);
            }
            // Fresh and cached results both pass through decodeObject, so inject callers always
            // get the object rebuilt from the stored string.
            return (List) Base64Util.decodeObject(value);
        } else {
            // Any action other than listen or inject yields null; getAllCarriers checks for that
            // before iterating.
            return null;
        }
    }

    @Proxy("getSSID")
    @TargetClass("android.net.wifi.WifiInfo")
    static String com_ctrip_infosec_firewall_v2_sdk_aop_android_net_wifi_WifiInfoHook_getSSID(WifiInfo wifiInfo) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.wifi.WifiInfo", "getSSID");
        if (ActionType.listen.equals(actionType)) {
            return wifiInfo.getSSID();
        } else {
            // A denied call returns an empty string rather than null and never touches wifiInfo.
            return "";
        }
    }


    @Proxy("getConnectionInfo")
    @TargetClass("android.net.wifi.WifiManager")
    static WifiInfo com_ctrip_infosec_firewall_v2_sdk_aop_android_net_wifi_WifiManagerHook_getConnectionInfo(WifiManager wifiManager) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.net.wifi.WifiManager", "getConnectionInfo");
        if (ActionType.listen.equals(actionType)) {
            return wifiManager.getConnectionInfo();
        }
        // There is no inject branch here, so every action other than listen gives null, which then
        // reaches the SSID wrapper.
        return null;
    }

    @Proxy("getSimOperator")
    @TargetClass("android.telephony.TelephonyManager")
    static String com_ctrip_infosec_firewall_v2_sdk_aop_android_telephony_TelephonyManagerHook_getSimOperator(TelephonyManager telephonyManager) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.telephony.TelephonyManager","getSimOperator");
        if (ActionType.listen.equals(actionType)) {
            return telephonyManager.getSimOperator();
        } else if (ActionType.inject.equals(actionType)) {
            String key = "android.telephony.TelephonyManager:getSimOperator";
            String value = CacheProvider.instance().get(key);
            // On a miss the empty default is kept if the real call throws and is cached like a
            // real value. A failure is therefore remembered for the same 60-unit lifetime as a
            // success.
            if(value == null) {
                value = "";// 默认
                try {
                    value = telephonyManager.getSimOperator();
                } catch (Exception e) {
                    Log.e("TelephonyManagerHook", e.toString());
                }
                CacheProvider.instance().set(key, value, 60);
            }
            return value;
        } else {
            return "";
        }
    }

    @Proxy("getHardwareAddress")
    @TargetClass("java.net.NetworkInterface")
    static byte[] com_ctrip_infosec_firewall_v2_sdk_aop_java_net_NetworkInterfaceHook_getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "java.net.NetworkInterface", "getHardwareAddress");
        if (ActionType.listen.equals(actionType)) {
            // Only listen reaches the real address; every other action gives null, which
            // getHardwareMacAddress turns into an empty string.
            return (byte[]) networkInterface.getHardwareAddress();
        } else {
            return null;
        }
    }

}
