package com.ctrip.infosec.firewall.v2.sdk.aop.android.net;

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

/**
 * Proxies NetworkInfo getters. Unless the type is listen or inject, callers get -1 or an empty
 * string and the real getter never runs.
 */
@Weaver
public class NetworkInfoHook {

    private static final String className = "android.net.NetworkInfo";
    private static final String getType = "getType";
    private static final String getTypeName = "getTypeName";
    private static final String TAG = "NetworkInfoHook";

    @TargetClass(className)
    @Proxy(getType)
    public int getType()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getType;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (Integer) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            String cacheKey = apiClassName + ":" + apiMethodName;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                try{
                    // The cache stores strings, so the type is kept in decimal. A type of 1 is
                    // stored as "1" and parseInt below turns it back into 1.
                    result = String.valueOf(((Integer) Origin.call()).intValue());
                } catch( Exception e ) {
                    Log.e(TAG, e.toString());
                    // The -1 fallback is cached like a real value, so after a failure -1 is
                    // returned until the entry expires.
                    result = "-1";
                }
                // 缓存1分钟
                cacheProvider.set(cacheKey, result, 60);
            }
            return Integer.parseInt(result);
        } else {
            return -1;
        }

    }

    @TargetClass(className)
    @Proxy(getTypeName)
    public String getTypeName()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getTypeName;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (String) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            String cacheKey = apiClassName + ":" + apiMethodName;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                try{
                    result = (String) Origin.call();
                } catch( Exception e ) {
                    Log.e(TAG, e.toString());
                    // A failed read is cached as an empty string, so callers see "" until the
                    // entry expires rather than a retry.
                    result = "";
                }
                // 缓存1分钟
                cacheProvider.set(cacheKey, result, 60);
            }
            return result;
        } else {
            return "";
        }

    }

}
