/*
 * Runs NetworkInterface's hardware address and address list through PrivacyManager checks. The
 * hardware address has two outcomes: the real bytes under listen, and null otherwise, with no
 * cache. Under inject the address list is cached per interface name as one string of
 * Base64-encoded entries. That string is rebuilt into a new enumeration on every call. Apart from
 * listen, every path of getInetAddresses returns an enumeration, never null.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.java.net;

import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.Base64Util;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.This;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

@Weaver
public class NetworkInterfaceHook {

    private static final String TAG = "NetworkInterfaceHook";
    private static final String className = "java.net.NetworkInterface";
    private static final String getHardwareAddress = "getHardwareAddress";
    private static final String getInetAddresses = "getInetAddresses";

    @Proxy(getHardwareAddress)
    @TargetClass(className)
    public byte[] getHardwareAddress() throws SocketException {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getHardwareAddress);
        if(ActionType.listen.equals(actionType)){
            return (byte[]) Origin.call();
        }
        // This return is reached for inject, for any other action, and for a null actionType
        // alike.
        return null;
    }

    @Proxy(getInetAddresses)
    @TargetClass(className)
    public Enumeration<InetAddress> getInetAddresses() throws SocketException {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getInetAddresses);
        if(ActionType.listen.equals(actionType)){
            return (Enumeration<InetAddress>) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            // The key uses the interface name, so "eth0" is stored under
            // "java.net.NetworkInterface:getInetAddresses:eth0".
            String cacheKey = className+":"+getInetAddresses+":"+((NetworkInterface) This.get()).getName();
            String result = CacheProvider.instance().get(cacheKey);
            if(result == null){
                try{
                    // Each address is cached Base64-encoded, separated by "::::"
                    Enumeration<InetAddress> originAddress = (Enumeration<InetAddress>) Origin.call();
                    StringBuilder stringBuilder = new StringBuilder();
                    while (originAddress.hasMoreElements()){
                        // Every entry, the last one included, is followed by the separator, so two
                        // addresses give "A::::B::::".
                        stringBuilder.append(Base64Util.encodeObject(originAddress.nextElement())).append("::::");
                    }
                    result = stringBuilder.toString();
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    // A failure caches "", the same string an empty enumeration produces. The
                    // check below turns both into an empty enumeration.
                    result = "";
                }
                CacheProvider.instance().set(cacheKey,result,(60));
            }
            // This check covers both an interface with no addresses and a cached failure before
            // split is reached.
            if("".equals(result)){
                return new Vector<InetAddress>().elements();
            }
            try{
                // String.split drops trailing empty strings, so "A::::B::::" splits into just A
                // and B.
                String[] addressStr = result.split("::::");
                // Only a string made entirely of separators, such as "::::", splits into an empty
                // array.
                if(addressStr.length == 0){
                    return new Vector<InetAddress>().elements();
                }
                Vector<InetAddress> addressVec = new Vector<>();
                for(String r: addressStr){
                    // Skips an empty piece, which would come from two separators in a row.
                    if("".equals(r)){
                        continue;
                    }
                    addressVec.addElement((InetAddress) Base64Util.decodeObject(r));
                }
                return addressVec.elements();
            }catch (Exception e){
                // One entry that fails to decode makes the whole call return an empty enumeration,
                // not a partial list.
                Log.e(TAG,e.toString());
                return new Vector<InetAddress>().elements();
            }
        }else{
            // Any action other than listen or inject gets an empty enumeration instead of null, so
            // callers can iterate without a null check.
            return new Vector<InetAddress>().elements();
        }
    }

}
