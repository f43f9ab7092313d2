/*
 * Intercepts ContentResolver.registerContentObserver and the five-argument query, asking the
 * privacy manager for an action before each call. On listen the real call runs. Otherwise
 * registerContentObserver does nothing. For query, inject serves a Base64 string held in
 * CacheProvider and decoded back into a Cursor, and any other action returns null. The cache is
 * filled only by a real query on a miss, so the first inject call for a key still reaches the
 * provider.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.content;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.Base64Util;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
public class ContentResolverHook {

    private static final String TAG = "ContentResolverHook";
    private static final String className = "android.content.ContentResolver";
    private static final String registerContentObserver = "registerContentObserver";
    private static final String query = "query";

    //申请一个给定uri的内容观察者
    @Proxy(registerContentObserver)
    @TargetClass(className)
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        // On a non-listen action the observer is never registered, so it receives no change
        // notifications.
        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerContentObserver);
        if (ActionType.listen.equals(action)) {
            Origin.callVoid();
        }

    }

    /**
     * 通过内容提供者获取数据库查询
     *
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     * @throws Exception
     */

    @Proxy(query)
    @TargetClass(className)
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) throws Exception {

        ActionType action = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, query);
        if (ActionType.listen.equals(action)) {
            return Origin.<Cursor>call();

        } else if (ActionType.inject.equals(action)) {

            // Each inject query is cached under a key built from its uri, projection, selection,
            // selection arguments and sort order, so different queries get their own stored result.
            String cacheKey = className + ":" + query + ":" + uri + ":" + Arrays.toString(projection) + ":"
                    + selection + ":" + Arrays.toString(selectionArgs) + ":" + sortOrder;
            // Arrays.toString turns a null array into "null" and an empty array into "[]". A null
            // projection and an empty projection therefore produce separate cache entries.
            String injectValue = CacheProvider.instance().get(cacheKey);
            if (injectValue == null) {
                Cursor cursor = null;
                try {
                    cursor = Origin.<Cursor>call();
                    injectValue = Base64Util.encodeObject(cursor);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failed query returns null and stores nothing, so the next inject call with
                    // the same key retries the real query.
                    return null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                CacheProvider.instance().set(cacheKey, injectValue, 60);
            }
            return (Cursor) Base64Util.decodeObject(injectValue);
        } else {
            // Any other action returns null without querying the provider.
            return null;
        }
    }
}
