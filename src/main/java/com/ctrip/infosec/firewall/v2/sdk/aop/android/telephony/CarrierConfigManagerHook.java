/*
 * Routes CarrierConfigManager's three config getters through PrivacyManager's ActionType check.
 * Listen returns the real PersistableBundle. Inject keeps a Base64-encoded copy in CacheProvider
 * and decodes it on each call, keyed by the method plus, where given, the prefix and subscription
 * id. Modes that are not handled return null. A failed real call or encoding returns null and
 * stores nothing, so the next call tries again.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.telephony;

import android.os.PersistableBundle;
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
public class CarrierConfigManagerHook {

    private static final String TAG = "CarrierConfigManageHook";

    private static final String className = "android.telephony.CarrierConfigManager";

    private static final String getConfig = "getConfig";

    private static final String getConfigByComponentForSubId = "getConfigByComponentForSubId";

    private static final String getConfigForSubId = "getConfigForSubId";

    @Proxy(getConfig)
    @TargetClass(className)
    public PersistableBundle getConfig() throws Exception {
        // Neither prefix nor subId is passed to the check, so the mode is decided per method only.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getConfig);
        if (ActionType.listen.equals(actionType)) {
            return (PersistableBundle) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // getConfig takes no arguments, so a single fixed key covers every call.
            String key = className + ":" + getConfig;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((PersistableBundle) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // Returning here skips the set call, so a failure never leaves a cache entry
                    // behind.
                    return null;
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            // Decoding happens on hit and miss alike, so the bundle handed back is always rebuilt
            // from the cached string.
            return (PersistableBundle) Base64Util.decodeObject(cache);
        } else {
            return null;
        }
    }


    @Proxy(getConfigByComponentForSubId)
    @TargetClass(className)
    public PersistableBundle getConfigByComponentForSubId(String prefix, int subId) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getConfigByComponentForSubId);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // prefix and subId are part of the key, so each pair gets its own cached bundle.
            String key = className + ":" + getConfigByComponentForSubId + ":" + prefix + ":" + subId;
            // For example, prefix "x" with subId 1 gives a key ending
            // ":getConfigByComponentForSubId:x:1", while subId 2 misses that entry and calls the
            // real method.
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((PersistableBundle) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            return (PersistableBundle) Base64Util.decodeObject(cache);
        } else {
            return null;
        }
    }


    @Proxy(getConfigForSubId)
    @TargetClass(className)
    public PersistableBundle getConfigForSubId(int subId) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getConfigForSubId);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // subId is part of the key, so each subscription gets its own cached bundle.
            String key = className + ":" + getConfigForSubId + ":" + subId;
            // A subId of 3 yields "android.telephony.CarrierConfigManager:getConfigForSubId:3",
            // and a different subId never hits that entry.
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((PersistableBundle) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            return (PersistableBundle) Base64Util.decodeObject(cache);
        } else {
            // Modes other than listen and inject get null without reaching the real method.
            return null;
        }
    }
}
