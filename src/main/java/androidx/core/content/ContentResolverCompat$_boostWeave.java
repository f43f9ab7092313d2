package androidx.core.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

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
        // The privacy check runs on every call. Only listen and inject reach the real resolver;
        // any other action returns null without querying.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
        if (ActionType.listen.equals(action)) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } else if (ActionType.inject.equals(action)) {
            // This cache key is fixed. The uri and arguments are not part of it, so while the
            // entry lives every query gets the same stored result, whatever it asks for.
            String cachedStr = CacheProvider.instance().get("android.content.ContentResolver:query");
            Cursor cursor;
            if (cachedStr == null) {
                try {
                    cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
                    cachedStr = Base64Util.encodeObject(cursor);
                } catch (Exception e) {
                    Log.e("ContentResolverHook", e.toString());
                    return null;
                }
                CacheProvider.instance().set("android.content.ContentResolver:query", cachedStr, 60);
            }
            // Each call decodes a new cursor object from the stored string, even when the string
            // was just encoded.
            cursor = (Cursor) Base64Util.decodeObject(cachedStr);
            return cursor;
        } else {
            return null;
        }
    }
}
