/*
 * Stands in for ContentResolver.query wherever the weaving annotations apply it, asking
 * PrivacyManager which action to take for each call. A listen action runs the real query, an
 * inject action serves a Base64-serialized copy of the result from CacheProvider, and any other
 * action returns null.
 */
package androidx.core.content;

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

class ContentResolverCompat$_boostWeave {
    private ContentResolverCompat$_boostWeave() {
    }

    @TargetClass(value = "android.content.ContentResolver")
    @Proxy(value = "query")
    static Cursor com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Exception {
        // The context and the class and method names together identify this call to the policy
        // check, which decides the branch below.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
        if (ActionType.listen.equals(action)) {
            // Listen passes straight through, so the caller gets the live cursor and must close
            // it.
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } else if (ActionType.inject.equals(action)) {
            // The cache key includes the uri and arguments, so only a matching query reuses the
            // stored result while the entry lives.
            String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(projection)
                    + ":" + selection + ":" + Arrays.toString(selectionArgs) + ":" + sortOrder;
            String cachedStr = CacheProvider.instance().get(cacheKey);
            Cursor cursor = null;
            // On a cache miss the real query runs once, and its result is serialized before
            // anything is returned.
            if (cachedStr == null) {
                try {
                    cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
                    // The encode must happen here, before the finally block closes the cursor.
                    cachedStr = Base64Util.encodeObject(cursor);
                } catch (Exception e) {
                    Log.e("ContentResolverHook", e.toString());
                    // A failing query or encode returns null and leaves the cache untouched, so
                    // the next matching call tries again.
                    return null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The entry is stored only after a successful encode, with a lifetime argument of
                // 60.
                CacheProvider.instance().set(cacheKey, cachedStr, 60);
            }
            // Even right after a miss the caller gets the decoded copy, not the cursor that was
            // just closed.
            cursor = (Cursor) Base64Util.decodeObject(cachedStr);
            return cursor;
        } else {
            // Other actions return a null cursor, so callers must handle null.
            return null;
        }
    }
}
