/*
 * Guards two SmsManager calls with PrivacyManager's ActionType. The financial-SMS query has no
 * inject path. getSmscAddress passes through in listen mode, serves a cached copy of the real
 * address in inject mode, and returns an empty string in any other mode.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.telephony;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.concurrent.Executor;

@Weaver
public class SmsManagerHook {

    private static final String TAG = "SmsManagerHook";

    private static final String className = "android.telephony.SmsManager";

    private static final String getSmsMessagesForFinancialApp = "getSmsMessagesForFinancialApp";

    private static final String getSmscAddress = "getSmscAddress";

    @Proxy(getSmsMessagesForFinancialApp)
    @TargetClass(className)
    public void getSmsMessagesForFinancialApp(Bundle params, Executor executor, SmsManager.FinancialSmsCallback callback) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getSmsMessagesForFinancialApp);
        // only passes through in listen mode; otherwise the call is dropped
        if (ActionType.listen.equals(actionType)) {
            // callVoid runs the real method with the caller's arguments, so any results arrive
            // through the caller's own callback.
            Origin.callVoid();
        }
    }

    @Proxy(getSmscAddress)
    @TargetClass(className)
    public String getSmscAddress() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getSmscAddress);
        if (ActionType.listen.equals(actionType)) {
            return Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // The key is fixed, so a single cached address serves every inject call.
            String key = className + ":" + getSmscAddress;
            String cache = CacheProvider.instance().get(key);
            if (cache == null) {
                try {
                    cache = Origin.call();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failure caches "", which inject callers then receive instead of a retry,
                    // matching the value the unhandled-mode branch returns.
                    cache = "";
                }
                CacheProvider.instance().set(key, cache, 60);
            }
            return cache;
        } else {
            return "";
        }
    }
}
