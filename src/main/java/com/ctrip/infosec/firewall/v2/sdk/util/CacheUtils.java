/*
 * Returns the cached string stored under "module:cacheKey". On a miss, it runs the hooked original
 * call through Lancet's Origin.call, caches the result for expire seconds and returns it.
 */
package com.ctrip.infosec.firewall.v2.sdk.util;

import android.util.Log;

import com.knightboost.lancet.api.Origin;

public class CacheUtils {

    public static String getCache(String module,String cacheKey,String tag,int expire){
        String content = CacheProvider.instance().get(module + ":" + cacheKey);
        if(content == null){
            try{
                content = (String) Origin.call();
            }catch(Exception e){
                Log.e(tag, e.toString());
                // CacheProvider.set refuses empty or null values. A failed or null result is
                // therefore not stored, and the next call tries the original again.
                content = "";
            }
            CacheProvider.instance().set(module + ":" + cacheKey,content,expire);
        }
        return content;
    }
}
