/*
 * Sends AlbumQuery's ContentResolver.query calls through a privacy check whose returned action
 * chooses the path. With listen, the query runs directly. With inject, a cached string copy of the
 * result, keyed by every query argument, is decoded back into a cursor. With any other action,
 * null comes back instead of a cursor, so callers must handle a null cursor.
 */
package ctrip.base.ui.mediatools.selector.query;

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

class AlbumQuery$_boostWeave {
  private AlbumQuery$_boostWeave() {
  }

  @Proxy("query")
  @TargetClass("android.content.ContentResolver")
  static Cursor com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(
      ContentResolver resolver, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) throws Exception {
    ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),
        "android.content.ContentResolver", "query");
    if (ActionType.listen.equals(action)) {
      // On this path, exceptions from the real query propagate to the caller because the method
      // declares throws Exception.
      return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    } else  if (ActionType.inject.equals(action)) {
      // The cache key includes the uri and arguments, so only a matching query reuses the stored
      // result while the entry lives.
      String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(projection)
          + ":" + selection + ":" + Arrays.toString(selectionArgs) + ":" + sortOrder;
      // On a cache miss, the live cursor is encoded and then closed in finally. The caller always
      // gets a cursor decoded from the string, never the live one.
      String result = CacheProvider.instance().get(cacheKey);
      if (result == null) {
        Cursor cursor = null;
        try {
            	 cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            	 result =  Base64Util.encodeObject(cursor);
        } catch (Exception e) {
            	Log.e("ContentResolverHook", e.toString());
            	 // If the query or the encoding fails, the error is logged and null is returned,
            	 // and nothing is written to the cache.
            	 return null;
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
        // The entry is stored under the full key. 60 is passed straight to CacheProvider as its
        // third argument.
        CacheProvider.instance().set(cacheKey,result,60);
      }
      return (Cursor) Base64Util.decodeObject(result);
    }
 else {
    	// Any other action, including a null one, yields null without running the query at all.
    	return null;
    }
    
  }
}
