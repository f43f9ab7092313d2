/*
 * Wraps seven TelecomManager getters so that each call first asks PrivacyManager for an
 * ActionType, and listen always runs the real method. In inject mode the object-returning getters
 * keep a Base64-encoded copy of the real result in CacheProvider under "class:method" and decode
 * it on every hit. The voicemail getter caches the raw string, and getCallState caches its number
 * as text. getLine1Number has no inject branch, and modes that are not handled give "", null or 0.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.telecom;

import android.telecom.PhoneAccountHandle;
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

import java.util.List;

@Weaver
public class TelecomManagerHook {

    private static final String TAG = "TelecomManagerHook";

    private static final String className = "android.telecom.TelecomManager";

    private static final String getLine1Number = "getLine1Number";

    private static final String getCallCapablePhoneAccounts = "getCallCapablePhoneAccounts";

    private static final String getDefaultOutgoingPhoneAccount = "getDefaultOutgoingPhoneAccount";

    private static final String getSelfManagedPhoneAccounts = "getSelfManagedPhoneAccounts";

    private static final String getUserSelectedOutgoingPhoneAccount = "getUserSelectedOutgoingPhoneAccount";

    private static final String getVoiceMailNumber = "getVoiceMailNumber";

    private static final String getCallState = "getCallState";

    @Proxy(getLine1Number)
    @TargetClass(className)
    public String getLine1Number(PhoneAccountHandle accountHandle) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getLine1Number);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else {
            return "";
        }
    }

    @Proxy(getCallCapablePhoneAccounts)
    @TargetClass(className)
    public List<PhoneAccountHandle> getCallCapablePhoneAccounts() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getCallCapablePhoneAccounts);
        if (ActionType.listen.equals(actionType)) {
            return (List<PhoneAccountHandle>) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // The key is fixed, so a single cached list serves every inject caller of this method.
            String key = className + ":" + getCallCapablePhoneAccounts;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((List<PhoneAccountHandle>) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // Nothing is stored when the real call or the encoding fails, so the next
                    // inject call tries again.
                    return null;
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            // The returned list always comes from decoding the stored string, on a miss as well as
            // on a hit.
            return (List<PhoneAccountHandle>) Base64Util.decodeObject(cache);
        } else {
            return null;
        }
    }

    @Proxy(getDefaultOutgoingPhoneAccount)
    @TargetClass(className)
    public PhoneAccountHandle getDefaultOutgoingPhoneAccount(String uriScheme) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getDefaultOutgoingPhoneAccount);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // The key is built from the class and method alone, and the uriScheme argument does
            // not enter it.
            String key = className + ":" + getDefaultOutgoingPhoneAccount;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((PhoneAccountHandle) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            return (PhoneAccountHandle) Base64Util.decodeObject(cache);
        } else {
            return null;
        }
    }

    @Proxy(getSelfManagedPhoneAccounts)
    @TargetClass(className)
    public List<PhoneAccountHandle> getSelfManagedPhoneAccounts() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getSelfManagedPhoneAccounts);
        if (ActionType.listen.equals(actionType)) {
            return (List<PhoneAccountHandle>) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // The method name in the key keeps this list apart from the call-capable list cached
            // above.
            String key = className + ":" + getSelfManagedPhoneAccounts;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((List<PhoneAccountHandle>) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            return (List<PhoneAccountHandle>) Base64Util.decodeObject(cache);
        } else {
            return null;
        }
    }

    @Proxy(getUserSelectedOutgoingPhoneAccount)
    @TargetClass(className)
    public PhoneAccountHandle getUserSelectedOutgoingPhoneAccount() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getUserSelectedOutgoingPhoneAccount);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            String key = className + ":" + getUserSelectedOutgoingPhoneAccount;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Base64Util.encodeObject((PhoneAccountHandle) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // As with the default-account getter, a failure returns null and leaves the
                    // cache without an entry.
                    return null;
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            return (PhoneAccountHandle) Base64Util.decodeObject(cache);
        } else {
            return null;
        }
    }

    @Proxy(getVoiceMailNumber)
    @TargetClass(className)
    public String getVoiceMailNumber(PhoneAccountHandle accountHandle) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getVoiceMailNumber);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // Unlike the object getters, the number is stored exactly as returned, without Base64
            // encoding, and the accountHandle argument is not part of the key.
            String key = className + ":" + getVoiceMailNumber;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Origin.call();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // On failure an empty string is cached, so later inject calls return "" from
                    // the cache instead of retrying.
                    cache = "";
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            return cache;
        } else {
            return "";
        }
    }

    @Proxy(getCallState)
    @TargetClass(className)
    public int getCallState() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getCallState);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            String key = className + ":" + getCallState;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    // The int state is kept as decimal text: for example, a state of 2 is stored
                    // as "2" and parsed back to 2 below.
                    cache = String.valueOf(Origin.<Integer>call().intValue());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failed read caches "0", so callers then see 0, the same value the
                    // unhandled-mode branch returns.
                    cache = "0";
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            // Text written above, such as "2" or the "0" fallback, parses back to the int that is
            // returned.
            return Integer.parseInt(cache);
        } else {
            return 0;
        }
    }
}
