/*
 * Gates WifiInfo's MAC address, SSID and BSSID getters on the privacy manager's decision for each
 * call. Under listen each getter passes through to the real one, and any decision other than
 * listen or inject yields an empty string. Under inject only getMacAddress reads the real value,
 * caching it for five minutes under a key shared by every WifiInfo instance. The SSID and BSSID
 * getters instead return an empty string, just as when denied.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.net.wifi;

import android.content.Context;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
public class WifiInfoHook {

    private static final String className = "android.net.wifi.WifiInfo";
    private static final String getMacAddress = "getMacAddress";
    private static final String getSSID = "getSSID";
    private static final String getBSSID = "getBSSID";
    private static final String TAG = "WifiInfoHook";

    @TargetClass(className)
    @Proxy(getMacAddress)
    public String getMacAddress()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getMacAddress;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        // A null decision matches neither branch and is treated like a denial.
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (String) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            // The key "android.net.wifi.WifiInfo:getMacAddress" has no per-instance part, so the
            // first instance read within the cache lifetime answers for all instances.
            String cacheKey = apiClassName + ":" + apiMethodName;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                try{
                    result = (String) Origin.call();
                } catch( Exception e ) {
                    Log.e(TAG, e.toString());
                    // The empty fallback is cached like a real value, so after a failure the
                    // getter returns "" for the next 300 seconds without retrying.
                    result = "";
                }
                // 缓存5分钟
                cacheProvider.set(cacheKey, result, 300);
            }
            return result;
        } else {
            return "";
        }

    }

    @TargetClass(className)
    @Proxy(getSSID)
    public String getSSID()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getSSID;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (String) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            // Inject gives no real SSID; the caller sees the same empty string as a denied call.
            return "";
        } else {
            return "";
        }

    }

    @TargetClass(className)
    @Proxy(getBSSID)
    public String getBSSID()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getBSSID;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (String) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            return "";
        } else {
            return "";
        }

    }

}
