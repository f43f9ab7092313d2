/*
 * Runs a ContentResolver query behind a privacy check whose result picks the path. A listen result
 * passes the query straight through. An inject result serves a Base64-encoded copy cached per
 * query and fills the cache on a miss. Any other result returns null. ImageTask's count query and
 * its pre-R page queries go through here.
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

class ImageTaskQueryHook {
    private ImageTaskQueryHook(){
    }

    /**
     * The annotations mark this as a proxy for ContentResolver.query; the resolver arrives as the
     * parameter named context.
     */
    @Proxy("query")
    @TargetClass("android.content.ContentResolver")
    static Cursor queryContentResolver(ContentResolver context,
                                       Uri uri,
                                       String[] columns,
                                       String selection,
                                       String[] selectionArgs,
                                       String orderBy) throws Exception {

        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
        if(ActionType.listen.equals(actionType)) {
            //透传
            return (Cursor) context.query(uri, columns, selection, selectionArgs, orderBy    );
        }
        if(ActionType.inject.equals(actionType)) {
            // Every query argument is part of the key, so a different page, bucket or sort order
            // misses the cache.
            String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(columns)
                    + ":" + selection + ":" + Arrays.toString(selectionArgs) + ":" + orderBy;
            String base64Str = CacheProvider.instance().get(cacheKey);
            if(base64Str == null){
                Cursor mockResult = null;
                try {
                    // On a miss, the real cursor is queried, encoded and then closed; the caller
                    // gets only the decoded copy. A query or encode error returns null and caches
                    // nothing.
                    mockResult = (Cursor) context.query(uri, columns, selection, selectionArgs, orderBy    );
                    base64Str = Base64Util.encodeObject(mockResult);
                }catch (Exception e) {
                    Log.e("ContentResolverHook", e.toString());
                    return null;
                } finally {
                    if (mockResult != null) {
                        mockResult.close();
                    }
                }
                CacheProvider.instance().set(cacheKey, base64Str , 60);
            }
            Object object =  Base64Util.decodeObject(base64Str);
            return (Cursor) object;
        }
        // Any other action, including a null check result, returns null, which ImageTask treats as
        // no rows (count 0, empty page).
        return null;
    }
}
