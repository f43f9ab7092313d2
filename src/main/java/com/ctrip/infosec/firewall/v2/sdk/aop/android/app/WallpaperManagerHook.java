/*
 * Intercepts WallpaperManager.getFastDrawable and getWallpaperFile. listen runs the real call.
 * inject takes the real result once, stores it Base64Util-encoded in CacheProvider with 60 passed
 * as lifetime, and decodes it again on each call while the entry lives. Other actions, and
 * failures of the real call or of encoding, return null.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.app;

import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.util.Log;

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
public class WallpaperManagerHook {

    private static final String TAG = "WallpaperManagerHook";

    /**
     * The class and method strings are both the weaving targets and the parts of the rule key
     * "class:method" sent to PrivacyManager.
     */
    private static final String className = "android.app.WallpaperManager";
    private static final String getFastDrawable = "getFastDrawable";
    private static final String getWallpaperFile = "getWallpaperFile";

    @Proxy(getFastDrawable)
    @TargetClass(className)
    public Drawable getFastDrawable() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getFastDrawable);
        if (ActionType.listen.equals(actionType)) {
            return (Drawable) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // getFastDrawable takes no arguments, so the key is just class and method, and one
            // entry serves every caller.
            String cacheKey = className + ":" + getFastDrawable;
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((Drawable) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // Nothing is cached after a failure, so the next inject call tries the real
                    // method again.
                    return null;
                }
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            // Decoding on every hit gives each caller its own Drawable object built from the same
            // stored string.
            return (Drawable) Base64Util.decodeObject(serial);
        }
        return null;
    }

    /**
     * The key includes which, so each wallpaper is cached separately while its entry lives. Each
     * call decodes a new descriptor object from the cached string.
     */
    @Proxy(getWallpaperFile)
    @TargetClass(className)
    public ParcelFileDescriptor getWallpaperFile(int which) throws Exception {
        // One rule key covers every which value, so the action is the same for each wallpaper,
        // even though the cache keeps them apart.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getWallpaperFile);
        if (ActionType.listen.equals(actionType)) {
            return (ParcelFileDescriptor) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // Example: which 2 gives the key "android.app.WallpaperManager:getWallpaperFile:2",
            // separate from the entry for which 1.
            String cacheKey = className + ":" + getWallpaperFile + ":" + which;
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((ParcelFileDescriptor) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failed real call or encoding leaves no entry behind, so the next inject
                    // call with the same which tries again.
                    return null;
                }
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            return (ParcelFileDescriptor) Base64Util.decodeObject(serial);
        }
        return null;
    }

}
