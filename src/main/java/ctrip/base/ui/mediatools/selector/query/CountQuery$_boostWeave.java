/*
 * Stands in for ContentResolver.query on the pre-R path of CountQuery, asking PrivacyManager for a
 * decision before it touches the provider. A listen decision runs the real query. An inject
 * decision serves a decoded copy of the cursor from CacheProvider, filling the cache on a miss.
 * Any other decision returns null. The class holds only this static method and a private
 * constructor, so it is never instantiated.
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

class CountQuery$_boostWeave {
    private CountQuery$_boostWeave() {
    }

    @Proxy("query")
    @TargetClass("android.content.ContentResolver")
    static Cursor com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(ContentResolver obj, Uri uri, String[] strings, String selection, String[] arg, String order) throws Exception {
                    // The decision is looked up by class and method name only, so every query
                    // through this method gets the same policy whatever the uri.
                    ActionType type = PrivacyManager.getInstance()
                .checkPrivacyV2(FwBaseContext.getContext(), "android.content.ContentResolver", "query");
                    if (ActionType.listen.equals(type)) {
                        return obj.query(uri, strings, selection, arg, order);
                    } else if (ActionType.inject.equals(type)) {
                        // With the inject decision, the cache key is built from the uri and arguments,
                        // so only a matching query reuses the entry. On a miss, the real cursor is
                        // encoded, closed and cached with a lifetime of 60.
                        String cacheKey = "android.content.ContentResolver:query:" + uri + ":" + Arrays.toString(strings)
                                + ":" + selection + ":" + Arrays.toString(arg) + ":" + order;
                        String result = CacheProvider.instance().get(cacheKey);
                        if (result == null) {
                            Cursor cursor = null;
                            try {
                                cursor = obj.query(uri, strings, selection, arg, order);
                                // Encoding happens before the finally block closes the cursor, so
                                // it is the still-open cursor that gets serialized.
                                result = Base64Util.encodeObject(cursor);
                            } catch (Exception e) {
                                Log.e("ContentResolverHook", e.toString());
                                // A failed query or encoding returns null and writes nothing to
                                // the cache, so the next call with the same key tries the provider
                                // again.
                                return null;
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            CacheProvider.instance().set(cacheKey, result, 60);
                        }
                        // Callers get a decoded copy, not the provider's cursor, both on a cache
                        // hit and right after the cache is filled.
                        return (Cursor) Base64Util.decodeObject(result);
                    } else {
                        // In CountQuery this null makes moveToFirst throw, which is caught there
                        // and reported as isSuccess = false.
                        return null;
                    }
                }
}
