/*
 * Intercepts the account queries getAccounts, getAccountsByType and getAccountsByTypeAndFeatures
 * at their call sites through the Lancet @Proxy and @TargetClass annotations. Each proxy asks
 * PrivacyManager for an action keyed by the AccountManager class and method name, and listen runs
 * the real call through Origin.call(). getAccountsByType can also answer inject from a cached,
 * Base64Util-encoded copy of the real result. Actions a proxy does not handle return null to the
 * caller.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;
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
public class AccountManagerHook {
    private static final String TAG = "AccountManagerHook";

    /**
     * These strings are both the weaving targets and the parts of the rule key "class:method", so
     * they must match the names used in the rules.
     */
    private static final String className = "android.accounts.AccountManager";
    private static final String getAccounts = "getAccounts";
    private static final String getAccountsByType = "getAccountsByType";
    private static final String getAccountsByTypeAndFeatures = "getAccountsByTypeAndFeatures";

    @Proxy(getAccounts)
    @TargetClass(className)
    public Account[] getAccounts() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getAccounts);
        if (ActionType.listen.equals(actionType)) {
            return (Account[]) Origin.call();
        }
        return null;
    }

    /**
     * inject fetches the real result once, stores it Base64Util-encoded in CacheProvider with 60
     * passed as lifetime, and returns a decoded copy. The key includes type, so each type has its
     * own entry. Null is returned when the real call or encoding throws, and for actions other than
     * listen and inject.
     */
    @Proxy(getAccountsByType)
    @TargetClass(className)
    public Account[] getAccountsByType(String type) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getAccountsByType);
        if (ActionType.listen.equals(actionType)) {
            return (Account[]) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            String cacheKey = className + ":" + getAccountsByType + ":" + type;
            // A cache miss makes one real call; while the entry lives, later calls with the same
            // type skip the platform.
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((Account[]) Origin.call());
                } catch (Exception e) {
                    // Nothing is cached after a failure, so the next inject call tries the real
                    // method again.
                    Log.e(TAG, e.toString());
                    return null;
                }
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            return (Account[]) Base64Util.decodeObject(serial);
        }
        return null;
    }

    /**
     * A live future cannot be encoded, so inject runs the real call as listen does and the
     * caller's callback and handler are kept.
     */
    @Proxy(getAccountsByTypeAndFeatures)
    @TargetClass(className)
    public AccountManagerFuture<Account[]> getAccountsByTypeAndFeatures(String type, String[] features,
                                                                        AccountManagerCallback<Account[]> callback, Handler handler) throws Exception {
        // One rule key covers all argument values, so type, features, callback and handler play no
        // part in the decision.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getAccountsByTypeAndFeatures);
        if (ActionType.listen.equals(actionType) || ActionType.inject.equals(actionType)) {
            return (AccountManagerFuture<Account[]>) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            String cacheKey = className + ":" + getAccountsByTypeAndFeatures;
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((AccountManagerFuture) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            return (AccountManagerFuture<Account[]>) Base64Util.decodeObject(serial);
        }
        return null;
    }

}
