/*
 * Routes two RingtoneManager calls through the privacy manager's decision for each call. Under
 * listen the call passes through. Under inject a Base64-serialized copy of the real result is
 * served from a shared cache, so repeated calls within the cache lifetime do not reach the system.
 * Any other decision returns null. Both methods follow one flow: read the app context, ask
 * checkPrivacyV2 with the class and method name, then branch, making the original call only on a
 * cache miss.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
public class RingtoneManagerHook {

    private static final String className = "android.media.RingtoneManager";
    private static final String getCursor = "getCursor";
    private static final String getValidRingtoneUri = "getValidRingtoneUri";
    private static final String TAG = "RingtoneManagerHook";

    /**
     * On a cache miss the real cursor is serialized and then closed, so every caller, including
     * the first, receives a decoded copy rather than the live cursor.
     */
    @TargetClass(className)
    @Proxy(getCursor)
    public Cursor getCursor() throws Exception
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getCursor;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        // A null decision fails both equals checks below and falls through to the null branch.
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (Cursor) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            // The key, e.g. "android.media.RingtoneManager:getCursor", is shared by every caller,
            // so one cached cursor answers all of them until it expires.
            String cacheKey = apiClassName + ":" + apiMethodName;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                // Declared outside the try so the catch can still hand back whatever cursor was
                // obtained before encoding failed.
                Cursor cursor = null;
                try{
                    cursor = (Cursor) Origin.call();
                    result = Base64Util.encodeObject(cursor);
                } catch( Exception e ) {
                    Log.e(TAG, e.toString());
                    return cursor;
                }
                // A cursor that cannot be encoded is returned live and nothing is cached, so the
                // next call queries again.
                if( result==null ) {
                    return cursor;
                }
                // Closed only after encodeObject has copied it, since the caller now gets the
                // decoded copy.
                if( cursor!=null ) {
                    cursor.close();
                }
                // 缓存1分钟
                cacheProvider.set(cacheKey, result, 60);
            }
            return (Cursor) Base64Util.decodeObject(result);
        } else {
            return null;
        }

    }

    @TargetClass(className)
    @Proxy(getValidRingtoneUri)
    public Uri getValidRingtoneUri(Context context) throws Exception
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getValidRingtoneUri;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) ) {
            return (Uri) Origin.call();
        } else if( ActionType.inject.equals(type) ) {
            String cacheKey = apiClassName + ":" + apiMethodName;
            CacheProvider cacheProvider = CacheProvider.instance();
            String result = cacheProvider.get(cacheKey);
            if( result==null ) {
                try{
                    result = Base64Util.encodeObject((Uri) Origin.call());
                } catch( Exception e ) {
                    // A failed call or encoding yields null and caches nothing, so the next call
                    // retries.
                    Log.e(TAG, e.toString());
                    return null;
                }
                // 缓存1分钟
                cacheProvider.set(cacheKey, result, 60);
            }
            return (Uri) Base64Util.decodeObject(result);
        } else {
            return null;
        }

    }

}
