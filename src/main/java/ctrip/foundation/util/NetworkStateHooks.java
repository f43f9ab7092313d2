/*
 * Routes network queries through PrivacyManager so each caller gets a real, cached or default
 * value, depending on the action returned for that class and method pair. NetworkStateUtil calls
 * these four static methods in place of the platform getters, and the Proxy and TargetClass
 * annotations name the method each one stands in for. Cached values are strings. Where the result
 * depends on the instance, the key adds the address bytes or the interface name. Each cached read
 * converts the string back to the return type.
 */
package ctrip.foundation.util;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.Base64Util;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Each method puts one platform call behind PrivacyManager.checkPrivacyV2. The listen action calls
 * through directly. The inject action serves a cached string, stored with a lifetime of 60 in
 * CacheProvider's units (a NetworkInfo's type is read from the instance, as listen does). Any
 * other action returns a fixed default without calling the platform.
 */
class NetworkStateHooks {
    private NetworkStateHooks() {}

    @Proxy("getType")
    @TargetClass("android.net.NetworkInfo")
    static int getNetworkInfoType(NetworkInfo info) {
        // Both listen and inject return the real type. Any other action gives -1, which
        // getSwitchedType passes through unchanged, so getNetworkTypeInfo reports None for that
        // network.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "android.net.NetworkInfo", "getType");
        if (ActionType.listen.equals(action) || ActionType.inject.equals(action)) {
            // inject reads this instance's own type: a cache key shared by every NetworkInfo
            // instance would answer for another network.
            return info.getType();
        }
        return -1;
    }

    @Proxy("getNetworkType")
    @TargetClass("android.telephony.TelephonyManager")
    static int getTelephonyNetworkType(TelephonyManager manager) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "android.telephony.TelephonyManager", "getNetworkType");
        if (ActionType.listen.equals(action)) {
            return manager.getNetworkType();
        } else if (ActionType.inject.equals(action)) {
            // The key has no instance part, so within one cache lifetime every TelephonyManager
            // gets the first value read.
            String key = "android.telephony.TelephonyManager:getNetworkType";
            String value = CacheProvider.instance().get(key);
            if (value == null) {
                try {
                    value = String.valueOf(manager.getNetworkType());
                } catch (Exception e) {
                    Log.e("TelephonyManagerHook", e.toString());
                    // Caching "0" on failure means a throwing call is not repeated until the entry
                    // expires.
                    value = "0";
                }
                CacheProvider.instance().set(key, value, 60);
            }
            return Integer.parseInt(value);
        }
        // When denied it returns 0, and NetworkStateUtil.getNetworkType returns that as is,
        // because only -1 makes it fall back to the NetworkInfo subtype.
        return 0;
    }

    @Proxy("getHostAddress")
    @TargetClass("java.net.InetAddress")
    static String getInetAddressHostAddress(InetAddress addr) {
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "java.net.InetAddress", "getHostAddress");
        if (ActionType.listen.equals(action)) {
            return addr.getHostAddress();
        } else if (ActionType.inject.equals(action)) {
            // The key carries the address bytes, so each address keeps its own host string.
            String key = "java.net.InetAddress:getHostAddress:" + Arrays.toString(addr.getAddress());
            String value = CacheProvider.instance().get(key);
            if (value == null) {
                try {
                    value = addr.getHostAddress();
                } catch (Exception e) {
                    Log.e("InetAddressHook", e.toString());
                    value = "";
                }
                CacheProvider.instance().set(key, value, 60);
            }
            return value;
        }
        // Returning "" rather than null keeps the toUpperCase call in getIPAddress from failing.
        return "";
    }

    @Proxy("getInetAddresses")
    @TargetClass("java.net.NetworkInterface")
    static Enumeration<InetAddress> getNetworkInterfaceAddresses(NetworkInterface networkInterface) throws SocketException {
        // Returns an empty enumeration when denied or when decoding fails, as callers iterate it.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
                "java.net.NetworkInterface", "getInetAddresses");
        if (ActionType.listen.equals(action)) {
            return networkInterface.getInetAddresses();
        } else if (ActionType.inject.equals(action)) {
            // The interface name makes each interface's list a separate cache entry.
            String key = "java.net.NetworkInterface:getInetAddresses:" + networkInterface.getName();
            String value = CacheProvider.instance().get(key);
            if (value == null) {
                try {
                    Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                    // Each address is serialized by Base64Util.encodeObject and followed by
                    // "::::", so addresses A and B become "A::::B::::". String.split drops
                    // trailing empty pieces, so that splits back to exactly A and B.
                    StringBuilder sb = new StringBuilder();
                    while (addresses.hasMoreElements()) {
                        InetAddress object = addresses.nextElement();
                        String externalForm = Base64Util.encodeObject(object);
                        sb.append(externalForm).append("::::");
                    }
                    value = sb.toString();
                } catch (Exception e) {
                    Log.e("NetworkInterfaceHook", e.toString());
                    value = "";
                }
                CacheProvider.instance().set(key, value, 60);
            }
            // An interface with no addresses also encodes to "", so it yields an empty enumeration.
            if ("".equals(value)) {
                return new Vector<InetAddress>().elements();
            }
            try {
                String[] split = value.split("::::");
                // A value made only of separators, such as "::::", splits to an empty array.
                if (split.length == 0) {
                    return new Vector<InetAddress>().elements();
                }
                Vector<InetAddress> inetAddresses = new Vector<>();
                for (String address : split) {
                    if ("".equals(address)) { // 跳过空片段
                        continue;
                    }
                    // A piece that fails to decode or cast jumps to the catch below, so the whole
                    // list is dropped, not just that piece.
                    inetAddresses.addElement((InetAddress) Base64Util.decodeObject(address));
                }
                return inetAddresses.elements();
            } catch (Exception e) {
                Log.e("NetworkInterfaceHook", e.toString());
            }
        }
        return new Vector<InetAddress>().elements();
    }
}
