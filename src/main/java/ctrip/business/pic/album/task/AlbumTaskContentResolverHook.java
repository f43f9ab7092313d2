/*
 * Runs ContentResolver.query only as far as the privacy manager permits, and may serve the result
 * from a short-lived cache. The manager's action chooses the path. "listen" queries directly.
 * "inject" returns a cursor decoded from a Base64 cache entry, filling that entry from a real
 * query first if needed. Any other action returns null, and AlbumTask treats a null cursor as no
 * rows.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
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

class AlbumTaskContentResolverHook {
    private AlbumTaskContentResolverHook() {}

    /**
     * Marked as a proxy for ContentResolver.query, and takes the same arguments after the
     * resolver.
     */
    @Proxy("query")
    @TargetClass(value = "android.content.ContentResolver")
    static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) throws Exception{
        // The privacy check uses the firewall SDK's own context, not the caller's.
        Context fwBaseContext = FwBaseContext.getContext();
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(fwBaseContext, "android.content.ContentResolver","query");
        if (ActionType.listen.equals(action)) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } else if (ActionType.inject.equals(action)) {
            // The key carries the uri and arguments. Within the 60-second TTL, only a matching
            // call gets the cached cursor.
            String key = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(projection)
                    + ":" + selection + ":" + Arrays.toString(selectionArgs) + ":" + sortOrder;
            String data =  CacheProvider.instance().get(key);
            // On a cache miss the real cursor is encoded and then closed in finally, so the cursor
            // that callers get is always the decoded copy.
            if (data == null) {
                Cursor object = null;
                try {
                    object = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
                    data = Base64Util.encodeObject(object);
                } catch (Exception e) {
                    Log.e("ContentResolverHook", e.toString());
                    // A failed query or encoding returns null and leaves the cache untouched.
                    return null;
                } finally {
                    if (object != null) {
                        object.close();
                    }
                }
                int ttl = 60;
                CacheProvider.instance().set(key, data, ttl);
            }
            // A cache hit skips the provider entirely and decodes the stored string into a cursor.
            return (Cursor) Base64Util.decodeObject(data);
        }
        return null;
    }
}
