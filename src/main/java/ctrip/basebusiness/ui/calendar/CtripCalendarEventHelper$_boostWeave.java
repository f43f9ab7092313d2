/*
 * Routes ContentResolver.query calls through a privacy check before they reach the provider. The
 * ActionType it returns picks one of three paths: listen runs the query unchanged, inject serves a
 * cursor decoded from a cached Base64 string, and any other result returns null without querying.
 * The class cannot be instantiated and only holds the static proxy that CtripCalendarEventHelper
 * calls directly.
 */
package ctrip.basebusiness.ui.calendar;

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

class CtripCalendarEventHelper$_boostWeave {
    private CtripCalendarEventHelper$_boostWeave() {
    }

    @Proxy("query")
    @TargetClass("android.content.ContentResolver")
    static Cursor com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Exception {
        // The firewall is asked using the target class and method names, and its answer alone
        // decides which path follows.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
        if (ActionType.listen.equals(actionType)) {
            return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        if (!ActionType.inject.equals(actionType)) {
            // Any action other than listen or inject, a null one included, yields null, so every
            // caller must handle a null cursor.
            return null;
        }
        // With inject, the result is served from a Base64-encoded cache entry stored for 60. The
        // key includes uri and arguments, so each distinct query has its own entry.
        String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(projection) + ":" + selection + ":" + Arrays.toString(selectionArgs) + ":" + sortOrder;
        String cached = CacheProvider.instance().get(cacheKey);
        if (cached == null) {
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
                // The cursor is encoded before the finally block closes it, so the cache holds a
                // serialized form rather than a live cursor.
                cached = Base64Util.encodeObject(cursor);
            } catch (Exception e) {
                Log.e("ContentResolverHook", e.toString());
                // A failure while querying or encoding is logged and returns null without caching
                // anything, so the next call queries again.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            CacheProvider.instance().set(cacheKey, cached, 60);
        }
        // Each inject call returns a freshly decoded object cast to Cursor, even right after the
        // entry was stored.
        return (Cursor) Base64Util.decodeObject(cached);
    }
}
