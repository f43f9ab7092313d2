/*
 * Routes a ContentResolver query through a privacy check that PrivacyManager makes for the
 * FwBaseContext context. The check's verdict decides what the caller gets: the live query result,
 * a result cached under the query's arguments, or null.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.Base64Util;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

/**
 * pkgName: ctrip.business.pic.album.task
 */
 class VideoTask$_boostWeave 
{
    
	/**
	 * The class holds only a static hook, so it is never instantiated.
	 */
	private VideoTask$_boostWeave(){}
                
	@Proxy("query")
	@TargetClass("android.content.ContentResolver")
	static  Cursor com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(ContentResolver contentResolver, Uri uri, String[] strings, String s, String[] strings1, String s1) throws Exception {
    		android.content.Context context = FwBaseContext.getContext();
    		ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(context, "android.content.ContentResolver", "query");
    		if(ActionType.listen.equals(actionType)){
    			return contentResolver.query(uri,strings,s,strings1,s1);
    		}
    		if(ActionType.inject.equals(actionType)){
    			// The cache key carries the uri, projection, selection, arguments and sort order.
    			String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(strings) + ":" + s + ":" + Arrays.toString(strings1) + ":" + s1;
    			// On a cache miss the query runs once. Base64Util encodes the cursor to a string
    			// and the cursor is closed. The string is then stored with 60 as the lifetime
    			// argument. If the query or the encoding throws, the method returns null and
    			// nothing is cached.
    			String resultStr = CacheProvider.instance().get(cacheKey);
    			if (resultStr == null) {
    				Cursor cursor = null;
    				try { 
    					cursor = contentResolver.query(uri,strings,s,strings1,s1);
    					resultStr = Base64Util.encodeObject(cursor); 
    				}
    				catch (Exception e) { Log.e("ContentResolverHook", e.toString());
    					return null; 
    				} finally {
    					if (cursor != null) {
    						cursor.close();
    					}
    				}
    				CacheProvider.instance().set(cacheKey, resultStr, 60); 
    			} 
    		// Fresh and cached results both reach the caller through decodeObject, so the cursor
    		// closed above is never the one returned.
    		return (Cursor) Base64Util.decodeObject(resultStr); 
    			} 
    		// Any verdict other than listen or inject yields null, so callers must treat null as
    		// no result.
    		return null;
	}
        
}
