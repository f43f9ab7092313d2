/*
 * Gates three WifiManager queries on the privacy manager's decision for each call, passing the
 * real call through under listen. Under inject, scan results become an empty list and connection
 * info becomes null, the same as for any other decision. Only getWifiState still reads the system
 * under inject: it stores the state as a decimal string in a shared cache for one minute and
 * parses it back on each return. Callers of getConnectionInfo must handle null whenever the
 * decision is not listen.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.net.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.ArrayList;
import java.util.List;

@Weaver
public class WifiManagerHook {

    private static final String className = "android.net.wifi.WifiManager";
    private static final String getScanResults = "getScanResults";
    private static final String getConnectionInfo = "getConnectionInfo";
    private static final String getWifiState = "getWifiState";

    private static final String TAG = "WifiManagerHook";

    @TargetClass(className)
    @Proxy(getScanResults)
    public List<ScanResult> getScanResults()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getScanResults;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (List<ScanResult>) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            // A fresh ArrayList is returned each time, so callers may add to it without affecting
            // other calls.
            return new ArrayList<>();
        } else {
            return new ArrayList<>();
        }

    }

    @TargetClass(className)
    @Proxy(getConnectionInfo)
    public WifiInfo getConnectionInfo()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getConnectionInfo;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (WifiInfo) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            return null;
        } else {
            return null;
        }

    }

    @TargetClass(className)
    @Proxy(getWifiState)
    public int getWifiState()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getWifiState;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (Integer) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            // Key "android.net.wifi.WifiManager:getWifiState"; the value is stored as text because
            // the cache holds strings, e.g. state 3 is stored as "3" and parsed back to 3.
            String cacheKey = apiClassName + ":" + apiMethodName;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                try{
                    result = String.valueOf(((Integer) Origin.call()).intValue());
                } catch( Exception e ) {
                    Log.e(TAG, e.toString());
                    // A failed call caches "-1" for the full minute, so later calls return -1
                    // until the entry expires, without retrying.
                    result = "-1";
                }
                // 缓存1分钟
                cacheProvider.set(cacheKey, result, 60);
            }
            // Entries under this key written here are either an int's decimal form or "-1", so
            // parseInt receives a valid integer.
            return Integer.parseInt(result);
        } else {
            // -1 is also what a failed inject read yields, so callers cannot tell a denial from a
            // failure by value.
            return -1;
        }

    }

}
