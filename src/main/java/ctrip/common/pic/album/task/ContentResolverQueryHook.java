package ctrip.common.pic.album.task;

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

class ContentResolverQueryHook {
    private ContentResolverQueryHook() {
    }

    @Proxy("query")
    @TargetClass("android.content.ContentResolver")
    static Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Exception {
        Cursor cursor = null;
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
        if (ActionType.listen.equals(actionType)) {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } else if (ActionType.inject.equals(actionType)) {
            // One fixed cache key serves every call, so a cached result is returned whatever uri,
            // projection, selection or sort order is passed.
            String cacheData = CacheProvider.instance().get("android.content.ContentResolver:query");
            if (cacheData == null) {
                try {
                    cacheData = Base64Util.encodeObject(contentResolver.query(uri, projection, selection, selectionArgs, sortOrder));
                } catch (Exception e) {
                    Log.e("ContentResolverHook", e.toString());
                    return null;
                }
                // Only a result that was queried and encoded without an exception reaches the
                // cache.
                CacheProvider.instance().set("android.content.ContentResolver:query", cacheData, 60);
            }
            cursor = (Cursor) Base64Util.decodeObject(cacheData);
        }
        return cursor;
    }
}
