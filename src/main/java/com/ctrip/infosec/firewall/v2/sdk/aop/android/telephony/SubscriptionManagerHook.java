/*
 * Runs seven SubscriptionManager getters through a PrivacyManager verdict that chooses the outcome
 * of each call: the real result, a cached copy, or an empty answer. Every proxy follows the same
 * path. It calls checkPrivacyV2 with the target class and method name, then branches on the
 * returned ActionType. In the inject branch the proxies use the CacheProvider returned by
 * instance(), and each key starts with the class name. On a miss the proxy calls the real method
 * once, stores its encoded result, and later calls read the stored copy until it expires.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.telephony;

import android.os.ParcelUuid;
import android.telephony.SubscriptionInfo;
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

/**
 * Weaves proxies over SubscriptionManager getters. Each proxy asks PrivacyManager for an
 * ActionType. listen runs the real call. inject serves a Base64-encoded result cached under
 * "className:method", followed by ":argument" for getters that take one, with a lifetime of 60.
 * Any other action returns null, or 0 for the count,
 * without calling through.
 */
@Weaver
public class SubscriptionManagerHook {

    /**
     * Log tag for the messages written when the real call throws inside an inject branch.
     */
    private static final String TAG = "SubscriptionManagerHook";
    private static final String className = "android.telephony.SubscriptionManager";
    private static final String getActiveSubscriptionInfo = "getActiveSubscriptionInfo";
    private static final String getActiveSubscriptionInfoCount = "getActiveSubscriptionInfoCount";
    private static final String getActiveSubscriptionInfoForSimSlotIndex = "getActiveSubscriptionInfoForSimSlotIndex";

    private static final String getActiveSubscriptionInfoList = "getActiveSubscriptionInfoList";
    private static final String getCompleteActiveSubscriptionInfoList = "getCompleteActiveSubscriptionInfoList";
    private static final String getOpportunisticSubscriptions = "getOpportunisticSubscriptions";

    private static final String getSubscriptionsInGroup = "getSubscriptionsInGroup";

    /**
     * The cache is keyed per subscription id. subId 1 is stored under
     * "android.telephony.SubscriptionManager:getActiveSubscriptionInfo:1", and subId 2 gets its
     * own entry.
     */
    @Proxy(getActiveSubscriptionInfo)
    @TargetClass(className)
    public SubscriptionInfo getActiveSubscriptionInfo(int subId) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, "getActiveSubscriptionInfo");
        // A null actionType fails both equals checks and falls to the final else, so it gets the
        // same null as a denied call.
        if(ActionType.listen.equals(actionType)){
            return (SubscriptionInfo) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String result = CacheProvider.instance().get(className+":getActiveSubscriptionInfo:"+subId);
            if(result == null){
                try{
                    result = Base64Util.encodeObject((SubscriptionInfo) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    return null;
                }
                CacheProvider.instance().set(className+":getActiveSubscriptionInfo:"+subId,result, 60);
            }
            // Even on a miss the caller receives the decoded string, not the object Origin.call
            // returned, so hits and misses pass through the same decode step.
            return (SubscriptionInfo) Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    /**
     * The count is cached as plain decimal text that Integer.parseInt reads back, not as a
     * Base64-encoded object.
     */
    @Proxy(getActiveSubscriptionInfoCount)
    @TargetClass(className)
    public int getActiveSubscriptionInfoCount() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, "getActiveSubscriptionInfoCount");
        if(ActionType.listen.equals(actionType)){
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String result = CacheProvider.instance().get(className+":getActiveSubscriptionInfoCount");
            if(result == null){
                try{
                    result = String.valueOf((int) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    // A failure is stored as "0", so until the entry expires later inject calls
                    // report 0 without retrying the real method.
                    result = "0";
                }
                CacheProvider.instance().set(className+":getActiveSubscriptionInfoCount",result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }

    /**
     * Same flow as getActiveSubscriptionInfo, except the key ends in the slot index. Slot 0 is
     * stored under "...:getActiveSubscriptionInfoForSimSlotIndex:0".
     */
    @Proxy(getActiveSubscriptionInfoForSimSlotIndex)
    @TargetClass(className)
    public SubscriptionInfo getActiveSubscriptionInfoForSimSlotIndex(int slotIndex) throws Exception{
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, "getActiveSubscriptionInfoForSimSlotIndex");
        if(ActionType.listen.equals(actionType)){
            return (SubscriptionInfo) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String result = CacheProvider.instance().get(className+":getActiveSubscriptionInfoForSimSlotIndex:"+slotIndex);
            if(result == null){
                try{
                    result = Base64Util.encodeObject((SubscriptionInfo) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    return null;
                }
                CacheProvider.instance().set(className+":getActiveSubscriptionInfoForSimSlotIndex:"+slotIndex,result, 60);
            }
            return (SubscriptionInfo) Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }


    /**
     * This getter takes no argument, so every caller shares the single key
     * "...:getActiveSubscriptionInfoList" and receives the same cached list until it expires.
     */
    @Proxy(getActiveSubscriptionInfoList)
    @TargetClass(className)
    public List<SubscriptionInfo> getActiveSubscriptionInfoList() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, "getActiveSubscriptionInfoList");
        if(ActionType.listen.equals(actionType)){
            return (List<SubscriptionInfo>) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String result = CacheProvider.instance().get(className+":getActiveSubscriptionInfoList");
            if(result == null){
                try{
                    result = Base64Util.encodeObject((List<SubscriptionInfo>) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    return null;
                }
                CacheProvider.instance().set(className+":getActiveSubscriptionInfoList",result, 60);
            }
            return (List<SubscriptionInfo>) Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    /**
     * This list has its own key, separate from getActiveSubscriptionInfoList, so neither getter
     * ever serves the other's cached entry.
     */
    @Proxy(getCompleteActiveSubscriptionInfoList)
    @TargetClass(className)
    public List<SubscriptionInfo> getCompleteActiveSubscriptionInfoList() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, "getCompleteActiveSubscriptionInfoList");
        if(ActionType.listen.equals(actionType)){
            return (List<SubscriptionInfo>) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String result = CacheProvider.instance().get(className+":getCompleteActiveSubscriptionInfoList");
            if(result == null){
                try{
                    result = Base64Util.encodeObject((List<SubscriptionInfo>) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    return null;
                }
                CacheProvider.instance().set(className+":getCompleteActiveSubscriptionInfoList",result, 60);
            }
            return (List<SubscriptionInfo>) Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }


    /**
     * Follows the no-argument list pattern: one shared key, and null when the real call throws,
     * with nothing cached.
     */
    @Proxy(getOpportunisticSubscriptions)
    @TargetClass(className)
    public List<SubscriptionInfo> getOpportunisticSubscriptions() throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, "getOpportunisticSubscriptions");
        if(ActionType.listen.equals(actionType)){
            return (List<SubscriptionInfo>) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String result = CacheProvider.instance().get(className+":getOpportunisticSubscriptions");
            if(result == null){
                try{
                    result = Base64Util.encodeObject((List<SubscriptionInfo>) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    return null;
                }
                CacheProvider.instance().set(className+":getOpportunisticSubscriptions",result, 60);
            }
            return (List<SubscriptionInfo>) Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    /**
     * The group UUID's string form becomes part of the key, so each group is cached separately. A
     * null groupUuid concatenates as "null", and all such calls share that one key.
     */
    @Proxy(getSubscriptionsInGroup)
    @TargetClass(className)
    public List<SubscriptionInfo> getSubscriptionsInGroup(ParcelUuid groupUuid) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, "getSubscriptionsInGroup");
        if(ActionType.listen.equals(actionType)){
            return (List<SubscriptionInfo>) Origin.call();
        }else if(ActionType.inject.equals(actionType)){
            String result = CacheProvider.instance().get(className+":getSubscriptionsInGroup:"+groupUuid);
            if(result == null){
                try{
                    result = Base64Util.encodeObject((List<SubscriptionInfo>) Origin.call());
                }catch (Exception e){
                    Log.e(TAG,e.toString());
                    return null;
                }
                CacheProvider.instance().set(className+":getSubscriptionsInGroup:"+groupUuid,result, 60);
            }
            return (List<SubscriptionInfo>) Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }


}
