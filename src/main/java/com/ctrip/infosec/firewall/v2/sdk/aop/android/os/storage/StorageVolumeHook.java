/*
 * Gates calls to StorageVolume.createAccessIntent that the Lancet weaver routes here, asking
 * PrivacyManager for an ActionType on every call. In listen mode the real method runs. In inject
 * mode the real Intent is stored as a Base64 string in CacheProvider, and later calls reuse that
 * string. Any other mode yields null.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.os.storage;

import android.content.Intent;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.Base64Util;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.This;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
public class StorageVolumeHook {

    private static final String TAG = "StorageVolumeHook";

    private static final String className = "android.os.storage.StorageVolume";

    private static final String createAccessIntent = "createAccessIntent";

    @Proxy(createAccessIntent)
    @TargetClass(className)
    public Intent createAccessIntent(String perm) throws Exception {
        // The mode comes only from the app context, the class name and the method name, so the
        // perm argument has no effect on it.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, createAccessIntent);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // The key holds class, method, the volume and the perm argument, so each volume and
            // directory keeps its own cached Intent.
            String key = className + ":" + createAccessIntent + ":" + String.valueOf(This.get()) + ":" + perm;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((Intent) Origin.call());
                } catch (Exception e) {
                    // Returning before the set call means a failure is never cached, so the next
                    // inject call tries the real method again.
                    Log.e(TAG, e.toString());
                    return null; //注意这里Hook的方法有返回值则需要返回对应的空值
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            // Even right after a miss, the caller gets an Intent decoded from the stored string
            // rather than the object the real method returned.
            return (Intent) Base64Util.decodeObject(cache);
        } else {
            return null;
        }
    }

}
