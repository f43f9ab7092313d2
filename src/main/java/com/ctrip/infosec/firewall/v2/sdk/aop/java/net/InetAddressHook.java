/*
 * Runs InetAddress's byte and text getters through a PrivacyManager check before a value reaches
 * the caller. In the inject branch, each result is cached in CacheProvider under a key made of
 * this class name, the method name, and the address bytes of the receiving object. A miss calls
 * the real method once and stores its result for the next caller.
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
import java.util.Arrays;

/**
 * Proxies InetAddress getters. listen calls through. inject serves a value cached for 60 under
 * "className:method:address bytes". Any other action returns null for the bytes or "" for the text.
 */
@Weaver
public class InetAddressHook {

    private static final String TAG = "InetAddressHook";
    private static final String className = "java.net.InetAddress";
    private static final String getAddress = "getAddress";
    private static final String getHostAddress = "getHostAddress";

    @Proxy(getAddress)
    @TargetClass(className)
    public byte[] getAddress() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getAddress);
        if(ActionType.listen.equals(actionType)){
            return (byte[]) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String cacheKey = className+":"+getAddress+":"+Arrays.toString(((InetAddress) This.get()).getAddress());
            String result = CacheProvider.instance().get(cacheKey);
            if(result == null){
                try{
                    result = Base64Util.encodeObject((byte[]) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    return null;
                }
                CacheProvider.instance().set(cacheKey,result,(60));
            }
            return (byte[]) Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    @Proxy(getHostAddress)
    @TargetClass(className)
    public String getHostAddress() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getHostAddress);
        if(ActionType.listen.equals(actionType)){
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String cacheKey = className+":"+getHostAddress+":"+Arrays.toString(((InetAddress) This.get()).getAddress());
            String result = CacheProvider.instance().get(cacheKey);
            if(result == null){
                try{
                    // The text result is stored unencoded, so a hit returns the cached string
                    // directly.
                    result = (String) Origin.call();
                }catch (Exception e){
                    // A failed call stores "", which later inject calls return until the entry
                    // expires, without calling the real method.
                    Log.e(TAG,e.toString());
                    result = "";
                }
                CacheProvider.instance().set(cacheKey,result,(60));
            }
            return result;
        }else{
            return "";
        }
    }

}
