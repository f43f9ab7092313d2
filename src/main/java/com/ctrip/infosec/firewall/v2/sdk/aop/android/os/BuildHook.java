/*
 * Gates android.os.Build's serial query and its static getString and getStringList helpers on the
 * privacy manager's decision for each call. Under listen the original runs, and under inject the
 * real value is read once and cached for one minute. Any other decision gives an empty string for
 * the string methods and null for the array method. getString and getStringList put their
 * arguments in the cache key so different properties never share an entry, while getSerial takes
 * none and keeps one entry. Arrays are cached as Base64-serialized text and decoded into a new
 * array on each return.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.os;

import android.content.Context;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.Base64Util;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
public class BuildHook {

    private static final String className = "android.os.Build";
    private static final String getSerial = "getSerial";
    private static final String getString = "getString";
    private static final String getStringList = "getStringList";
    private static final String TAG = "BuildHook";

    @TargetClass(className)
    @Proxy(getSerial)
    public static String getSerial()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getSerial;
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
                    // The empty fallback is cached, so a failed read keeps returning "" for the
                    // minute instead of retrying.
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

    @TargetClass(className)
    @Proxy(getString)
    public static String getString(String property)
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getString;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (String) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            // Including the property keeps values apart, e.g. property "ro.a" uses
            // "android.os.Build:getString:ro.a" and cannot be answered by another property's
            // entry.
            String cacheKey = apiClassName + ":" + apiMethodName + ":" + property;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                try{
                    result = (String) Origin.call();
                } catch( Exception e ) {
                    Log.e(TAG, e.toString());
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

    @TargetClass(className)
    @Proxy(getStringList)
    public static String[] getStringList(String property, String separator) throws Exception
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getStringList;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (String[]) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            // Both arguments form the key because the same property split on a different separator
            // gives a different array, e.g. "ro.a" with "," becomes
            // "android.os.Build:getStringList:ro.a:,".
            String cacheKey = apiClassName + ":" + apiMethodName + ":" + property + ":" + separator;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                try{
                    result = Base64Util.encodeObject((String[]) Origin.call());
                } catch( Exception e ) {
                    Log.e(TAG, e.toString());
                    // Unlike the string methods, a failure returns null and caches nothing, so the
                    // next call retries the read.
                    return null;
                }
                // 缓存1分钟
                cacheProvider.set(cacheKey, result, 60);
            }
            // Decoding on every hit gives each caller its own array, so changes a caller makes to
            // it do not reach the cached entry.
            return  (String[]) Base64Util.decodeObject(result);
        } else {
            return null;
        }

    }

}
