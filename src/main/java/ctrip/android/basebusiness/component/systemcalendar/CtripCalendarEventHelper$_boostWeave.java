package ctrip.android.basebusiness.component.systemcalendar;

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
    static Cursor com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(ContentResolver origin, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
        if (ActionType.listen.equals(actionType)) {
            return origin.query(uri, projection, selection, selectionArgs, sortOrder);
        } else if (ActionType.inject.equals(actionType)) {
            // The key joins all five arguments, so the same URI with a different projection,
            // selection, argument list or sort order gets its own cache entry; a null array is
            // rendered by Arrays.toString as "null".
            String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(projection) + ":" + selection + ":" + Arrays.toString(selectionArgs) + ":" + sortOrder;
            String encodeObject = CacheProvider.instance().get(cacheKey);
            if(encodeObject == null) {
                try {
                    // Only reached on a cache miss; the live provider cursor is encoded, then
                    // closed in the finally block, so callers receive whatever decodeObject
                    // rebuilds, never the provider's own cursor.
                    Cursor cursor = origin.query(uri, projection, selection, selectionArgs, sortOrder);
                    try {
                        encodeObject = Base64Util.encodeObject(cursor);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    Log.e("ContentResolverHook", e.toString());
                    // A failed query or encoding is logged and yields null, and nothing is written
                    // to the cache, so the next call with the same key queries again.
                    return null;
                }
                // The encoded value is stored with 60 passed as the cache's third argument, then
                // decoded below on both the hit and the miss path.
                CacheProvider.instance().set(cacheKey, encodeObject, 60);
            }
            return (Cursor) Base64Util.decodeObject(encodeObject);
        } else {
            // Callers in the helper treat a null cursor as "no rows", so a blocked query looks the
            // same as an empty result.
            return null;
        }
    }
}
