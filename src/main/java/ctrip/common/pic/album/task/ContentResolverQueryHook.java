/*
 * Intercepts ContentResolver.query calls through a Lancet proxy and lets the privacy firewall
 * decide how each call is served. A listen verdict passes the call straight to the real resolver.
 * An inject verdict serves the result from CacheProvider: on a miss it runs the real query,
 * Base64-encodes the cursor and stores it, then decodes the stored form for the caller. Any other
 * verdict returns null without querying.
 */
package ctrip.common.pic.album.task;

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

class ContentResolverQueryHook {
    /**
     * Not instantiable; only the static proxy method is used.
     */
    private ContentResolverQueryHook() {
    }

    @Proxy("query")
    @TargetClass("android.content.ContentResolver")
    static Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Exception {
        Cursor cursor = null;
        // Any verdict other than listen or inject matches neither branch, so cursor stays null and
        // the provider is never queried.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
        if (ActionType.listen.equals(actionType)) {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } else if (ActionType.inject.equals(actionType)) {
            // The cache key carries the uri, projection, selection, selection arguments and sort
            // order, so a cached result is only returned for the same query.
            String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(projection)
                    + ":" + selection + ":" + Arrays.toString(selectionArgs) + ":" + sortOrder;
            String cacheData = CacheProvider.instance().get(cacheKey);
            if (cacheData == null) {
                // On a miss the real query runs once and its cursor is encoded; finally closes
                // that cursor on every path, so callers only receive the decoded copy.
                try {
                    cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
                    cacheData = Base64Util.encodeObject(cursor);
                } catch (Exception e) {
                    Log.e("ContentResolverHook", e.toString());
                    // A failed query or encoding caches nothing and returns null, so the next
                    // identical call tries again.
                    return null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                CacheProvider.instance().set(cacheKey, cacheData, 60);
            }
            cursor = (Cursor) Base64Util.decodeObject(cacheData);
        }
        return cursor;
    }
}
