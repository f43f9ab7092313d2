package com.ctrip.infosec.firewall.v2.sdk.aop.android.net;

import android.content.Context;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.Weaver;

/**
 * Proxies NetworkInfo getters. Unless the type is listen or inject, callers get -1 or an empty
 * string and the real getter never runs.
 */
@Weaver
public class NetworkInfoHook {

    private static final String className = "android.net.NetworkInfo";
    private static final String getType = "getType";
    private static final String getTypeName = "getTypeName";
    private static final String TAG = "NetworkInfoHook";

    @TargetClass(className)
    @Proxy(getType)
    public int getType()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getType;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) || ActionType.inject.equals(type) ) {
            // inject reads this instance's own type: the hook cannot tell NetworkInfo
            // instances apart, so a shared cache entry would answer for another network.
            return (Integer) Origin.call();
        } else {
            return -1;
        }

    }

    @TargetClass(className)
    @Proxy(getTypeName)
    public String getTypeName()
    {
        // 获取上下文
        String apiClassName = className;
        String apiMethodName = getTypeName;
        Context appContext = FwBaseContext.getContext();
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        
        ActionType type = privacyManager.checkPrivacyV2(appContext, apiClassName, apiMethodName); 
    
        if( ActionType.listen.equals(type) || ActionType.inject.equals(type) ) {
            // inject reads this instance's own type name: the hook cannot tell NetworkInfo
            // instances apart, so a shared cache entry would answer for another network.
            return (String) Origin.call();
        } else {
            return "";
        }

    }

}
