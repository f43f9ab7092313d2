/*
 * Intercepts an app's calls to the Android telephony service and decides on each call whether it
 * may reach the device. The weaving library's @Proxy and @TargetClass annotations route each
 * matching TelephonyManager call to the method of the same name here. Every proxy first asks
 * PrivacyManager for an ActionType, naming the call by the shared class-name string and its own
 * method-name constant. On listen, the real method runs through Origin.call() and its result
 * passes back unchanged. On inject, proxies that have that branch serve a value from CacheProvider
 * and call the real method only on a miss; any other decision yields a fixed default such as an
 * empty string, zero, an empty list or null. Strings are cached as they are, ints as decimal
 * strings and structured results as Base64Util-encoded strings, so every entry written here is a
 * string.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.telephony;

import android.os.PersistableBundle;
import android.telecom.PhoneAccountHandle;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.emergency.EmergencyNumber;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Weaver
public class TelephonyManagerHook {

    /**
     * Log tag for errors logged when a real telephony call fails inside an inject branch. Listen
     * branches log nothing and let such failures reach the caller.
     */
    private static final String TAG = "TelephonyManagerHook";

    private static final String className="android.telephony.TelephonyManager";
    private static final String getDeviceId ="getDeviceId";
    private static final String getImei ="getImei";
    private static final String getMeid ="getMeid";
    private static final String getLine1Number ="getLine1Number";
    private static final String getSubscriberId ="getSubscriberId";
    /**
     * The constant named listen is only the TelephonyManager method name. It is unrelated to the
     * ActionType.listen decision that every proxy compares against.
     */
    private static final String listen ="listen";
    private static final String getSimSerialNumber ="getSimSerialNumber";
    private static final String getAllCellInfo ="getAllCellInfo";
    private static final String getCellLocation ="getCellLocation";
    private static final String getPhoneCount ="getPhoneCount";
    private static final String getNeighboringCellInfo ="getNeighboringCellInfo";
    private static final String getCarrierConfig ="getCarrierConfig";
    private static final String getDataNetworkType ="getDataNetworkType";
    private static final String getDeviceSoftwareVersion ="getDeviceSoftwareVersion";
    private static final String getEmergencyNumberList ="getEmergencyNumberList";
    private static final String getForbiddenPlmns ="getForbiddenPlmns";
    private static final String getGroupIdLevel1 ="getGroupIdLevel1";
    private static final String getNetworkSelectionMode ="getNetworkSelectionMode";
    private static final String getNetworkType ="getNetworkType";
    private static final String getPreferredOpportunisticDataSubscription ="getPreferredOpportunisticDataSubscription";
    private static final String getServiceState ="getServiceState";
    private static final String getSubscriptionId ="getSubscriptionId";
    private static final String getVisualVoicemailPackageName ="getVisualVoicemailPackageName";
    private static final String getVoiceMailAlphaTag ="getVoiceMailAlphaTag";
    private static final String getVoiceNetworkType ="getVoiceNetworkType";
    private static final String getSimOperator ="getSimOperator";
    private static final String getSimOperatorNumeric ="getSimOperatorNumeric";
    private static final String getSimOperatorNumericForPhone ="getSimOperatorNumericForPhone";

    @Proxy(getDeviceId)
    @TargetClass(className)
    public String getDeviceId() {
        // The decision is fetched on every call, before the cache is consulted, so a policy change
        // takes effect on the next call even while a cached value is still live.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getDeviceId);
        // Listen lets the real call through: Origin.call() runs the TelephonyManager method with
        // the caller's own arguments. Its result, or any exception it throws, goes straight back
        // to the caller, and nothing is cached.
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            // The key is the class name, a colon and the method name, e.g.
            // "android.telephony.TelephonyManager:getDeviceId". getDeviceId(int) appends the slot
            // index to this key, so each slot has its own entry.
            String result = CacheProvider.instance().get(className + ":" + getDeviceId);
            // Null means the cache holds nothing usable under this key. Only then is the real
            // method called, so repeated inject calls are answered from the cache rather than from
            // the telephony service.
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    // A failure, such as a SecurityException when the app lacks phone-state
                    // permission, becomes an empty string. That string is cached like a real
                    // value, so callers keep getting "" until the entry expires instead of
                    // retrying.
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                // The lifetime of 900 is the longer of the two values this class uses. getImei and
                // getSubscriberId use it too, while the network, operator and configuration
                // proxies pass 60.
                CacheProvider.instance().set(className + ":" + getDeviceId, result, 900);
            }
            return result;
        }
        // Any decision other than listen or inject hides the identifier behind an empty string
        // rather than null, so callers that call String methods on the result do not fail.
        return "";
    }

    /**
     * Same flow as getDeviceId(). slotIndex reaches the real call only through Origin.call(). The
     * cache key carries the slot index, so each slot has its own cached value.
     */
    @Proxy(getDeviceId)
    @TargetClass(className)
    public String getDeviceId(int slotIndex) {
        // The policy is asked under the plain method name without the slot, so one decision covers
        // every slot and the no-argument overload alike.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getDeviceId);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            // Example: slot 1 reads "android.telephony.TelephonyManager:getDeviceId:1", which is
            // distinct from slot 0 and from the no-argument entry.
            String result = CacheProvider.instance().get(className + ":" + getDeviceId + ":" + slotIndex);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getDeviceId + ":" + slotIndex, result, 900);
            }
            return result;
        }
        return "";
    }

    @Proxy(getImei)
    @TargetClass(className)
    public String getImei() {
        // Follows the same structure as getDeviceId, including the 900 lifetime and the caching of
        // the empty fallback; only the policy name and the key segment differ.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getImei);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            // The key has no slot suffix, so it never collides with getImei(int) entries, even for
            // slot 0: "...:getImei" versus "...:getImei:0".
            String result = CacheProvider.instance().get(className + ":" + getImei);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getImei, result, 900);
            }
            return result;
        }
        return "";

    }

    /**
     * The cache key carries the slot index, so each slot has its own cached value, separate from
     * getImei().
     */
    @Proxy(getImei)
    @TargetClass(className)
    public String getImei(int slotIndex) {
        // Checked under the same getImei name as the no-argument form, so the policy cannot tell
        // slots apart.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getImei);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getImei + ":" + slotIndex);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getImei + ":" + slotIndex, result, 900);
            }
            return result;
        }
        return "";

    }


    @Proxy(getMeid)
    @TargetClass(className)
    public String getMeid() {
        // Unlike getImei, this proxy has no inject branch. Any decision other than listen, inject
        // included, returns an empty string, and nothing is cached.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getMeid);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else{
            return "";
        }
    }

    @Proxy(getMeid)
    @TargetClass(className)
    public String getMeid(int slotIndex) {
        // The slot argument matters only on the listen path, where Origin.call() passes it to the
        // real method. Every other decision ignores it and returns "".
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getMeid);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else{
            return "";
        }

    }

    @Proxy(getLine1Number)
    @TargetClass(className)
    public String getLine1Number() {
        // No cached substitute is offered here: listen gives the real value and every other
        // decision gives an empty string.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getLine1Number);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else{
            return "";
        }

    }
    @Proxy(getLine1Number)
    @TargetClass(className)
    public String getLine1Number(int slotIndex) {
        // Follows the same two-way rule as getLine1Number(), and one decision covers both
        // overloads.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getLine1Number);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else{
            return "";
        }

    }

    @Proxy(getSubscriberId)
    @TargetClass(className)
    public String getSubscriberId() {
        // Inject answers from the cache with lifetime 900, like getDeviceId, and a failed lookup
        // likewise caches "" for that period.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSubscriberId);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getSubscriberId);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSubscriberId, result, 900);
            }
            return result;
        }
        return "";
    }

    /**
     * The cache key carries the slot index, so each slot has its own cached value.
     */
    @Proxy(getSubscriberId)
    @TargetClass(className)
    public String getSubscriberId(int slotIndex) {
        // One decision, made under the getSubscriberId name, governs both overloads.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSubscriberId);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getSubscriberId + ":" + slotIndex);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSubscriberId + ":" + slotIndex, result, 900);
            }
            return result;
        }
        return "";

    }

    @Proxy(listen)
    @TargetClass(className)
    public void listen(PhoneStateListener listener,int events) {
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,listen);
        // Only an allow decision registers the listener. On any other decision, inject included,
        // the call returns normally without registering, so the listener receives no callbacks and
        // the caller is not told.
        if(ActionType.listen.equals(actionType)) {
            Origin.callVoid();
        }
    }
    @Proxy(getSimSerialNumber)
    @TargetClass(className)
    public String getSimSerialNumber() {
        // Returns the real serial number only on listen. Every other decision yields "" without
        // any cache lookup.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSimSerialNumber);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else{
            return "";
        }

    }
    @Proxy(getSimSerialNumber)
    @TargetClass(className)
    public String getSimSerialNumber(int slotIndex) {
        // slotIndex reaches the real method only on the listen path; the denial path ignores it.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSimSerialNumber);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else{
            return "";
        }

    }

    @Proxy(getAllCellInfo)
    @TargetClass(className)
    public List<CellInfo> getAllCellInfo() {
        // Blocked callers get a new, empty, mutable ArrayList rather than null, so loops over the
        // result run zero times instead of failing.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getAllCellInfo);
        if(ActionType.listen.equals(actionType)) {
            return (List<CellInfo>) Origin.call();
        }else{
            return new ArrayList<>();
        }
    }

    @Proxy(getCellLocation)
    @TargetClass(className)
    public CellLocation getCellLocation() {
        // The denied result here is null, not an empty object, so callers need a null check.
        // Inject has no cached substitute for this call.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getCellLocation);
        if(ActionType.listen.equals(actionType)) {
            return (CellLocation) Origin.call();
        }else{
            return null;
        }
    }

    @Proxy(getPhoneCount)
    @TargetClass(className)
    public int getPhoneCount() {
        // First of the int proxies: inject caches the value as a decimal string with lifetime 60
        // and parses it back on each call.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getPhoneCount);
        if(ActionType.listen.equals(actionType)) {
            // The (int) cast unboxes the value Origin.call() returns; on this path a failure is
            // not caught.
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getPhoneCount);
            if (result == null) {
                try {
                    // Example: a device returning 2 is stored as "2", and parseInt gives back 2. A
                    // null from the real call would fail the unboxing and land in the catch.
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    // The fallback is cached too, so after a failure inject reports 0 until the
                    // entry expires. "0" always parses, so the parse below cannot fail on it.
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getPhoneCount, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            // Any other decision reports 0 without touching the cache.
            return 0;
        }
    }

    @Proxy(getNeighboringCellInfo)
    @TargetClass(className)
    public List<NeighboringCellInfo> getNeighboringCellInfo() throws Exception {
        // Lists are cached as strings through Base64Util, since CacheProvider.get yields a String.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getNeighboringCellInfo);
        if(ActionType.listen.equals(actionType)) {
            return (List<NeighboringCellInfo>) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getNeighboringCellInfo);
            if (result == null) {
                try {
                    // encodeObject turns the list into a string for the cache. If the real call or
                    // the encoding throws, the method returns null at once and caches nothing, so
                    // the next inject call tries the real method again.
                    result = Base64Util.encodeObject((List<NeighboringCellInfo>) Origin.call());
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    return  null;
                }
                CacheProvider.instance().set(className + ":" + getNeighboringCellInfo, result, 60);
            }
            // decodeObject runs on every inject call, including the one that just filled the
            // cache. The caller therefore gets what is rebuilt from the string, never the object
            // the real method returned. A failure here is outside the try and is not caught.
            return (List<NeighboringCellInfo>)Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    @Proxy(getCarrierConfig)
    @TargetClass(className)
    public PersistableBundle getCarrierConfig() throws Exception {
        // Follows the same encode-and-cache path as getNeighboringCellInfo, with lifetime 60. A
        // denied or failed call yields null, not an empty bundle.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getCarrierConfig);
        if(ActionType.listen.equals(actionType)) {
            return (PersistableBundle) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getCarrierConfig);
            if (result == null) {
                try {
                    result = Base64Util.encodeObject((PersistableBundle) Origin.call());
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    return  null;
                }
                CacheProvider.instance().set(className + ":" + getCarrierConfig, result, 60);
            }
            return (PersistableBundle)Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    @Proxy(getDataNetworkType)
    @TargetClass(className)
    public int getDataNetworkType() {
        // Uses the same int caching as getPhoneCount. The fallback 0, returned on denial or
        // failure, equals the platform's NETWORK_TYPE_UNKNOWN, so callers see it as an unknown
        // network type.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getDataNetworkType);
        if(ActionType.listen.equals(actionType)) {
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getDataNetworkType);
            if (result == null) {
                try {
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getDataNetworkType, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }

    @Proxy(getDeviceSoftwareVersion)
    @TargetClass(className)
    public String getDeviceSoftwareVersion() {
        // String caching with lifetime 60; after a failure the empty-string fallback is cached,
        // just as in getDeviceId.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getDeviceSoftwareVersion);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getDeviceSoftwareVersion);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getDeviceSoftwareVersion, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }

    @Proxy(getEmergencyNumberList)
    @TargetClass(className)
    public Map<Integer, List<EmergencyNumber>> getEmergencyNumberList() throws Exception {
        // The whole map is encoded as one string and decoded on every call. A failed real call
        // returns null without caching anything, and the denial default is null rather than an
        // empty map.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getEmergencyNumberList);
        if(ActionType.listen.equals(actionType)) {
            return (Map<Integer, List<EmergencyNumber>>) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getEmergencyNumberList);
            if (result == null) {
                try {
                    result = Base64Util.encodeObject((Map<Integer, List<EmergencyNumber>>) Origin.call());
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    return  null;
                }
                CacheProvider.instance().set(className + ":" + getEmergencyNumberList, result, 60);
            }
            return (Map<Integer, List<EmergencyNumber>>)Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    @Proxy(getForbiddenPlmns)
    @TargetClass(className)
    public String[] getForbiddenPlmns() throws Exception {
        // Arrays go through the same encode and decode path. A denied caller gets null, not an
        // empty array, so a length check needs a null guard first.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getForbiddenPlmns);
        if(ActionType.listen.equals(actionType)) {
            return (String[]) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getForbiddenPlmns);
            if (result == null) {
                try {
                    result = Base64Util.encodeObject((String[]) Origin.call());
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    return  null;
                }
                CacheProvider.instance().set(className + ":" + getForbiddenPlmns, result, 60);
            }
            return (String[])Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    @Proxy(getGroupIdLevel1)
    @TargetClass(className)
    public String getGroupIdLevel1() {
        // Plain string proxy with lifetime 60: cached on inject, "" on any other decision.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getGroupIdLevel1);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getGroupIdLevel1);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getGroupIdLevel1, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }
    @Proxy(getNetworkSelectionMode)
    @TargetClass(className)
    public int getNetworkSelectionMode() {
        // Int proxy like getPhoneCount. Each int proxy keeps its own key, so a failure cached for
        // one does not affect the others.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getNetworkSelectionMode);
        if(ActionType.listen.equals(actionType)) {
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getNetworkSelectionMode);
            if (result == null) {
                try {
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getNetworkSelectionMode, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }
    @Proxy(getNetworkType)
    @TargetClass(className)
    public int getNetworkType() {
        // Same flow as getDataNetworkType, but under its own policy name and key; here too the 0
        // fallback reads as an unknown network type.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getNetworkType);
        if(ActionType.listen.equals(actionType)) {
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getNetworkType);
            if (result == null) {
                try {
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getNetworkType, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }
    @Proxy(getPreferredOpportunisticDataSubscription)
    @TargetClass(className)
    public int getPreferredOpportunisticDataSubscription() {
        // Int proxy with lifetime 60. It returns 0 both on denial and after a failed real call
        // during inject.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getPreferredOpportunisticDataSubscription);
        if(ActionType.listen.equals(actionType)) {
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getPreferredOpportunisticDataSubscription);
            if (result == null) {
                try {
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getPreferredOpportunisticDataSubscription, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }

    @Proxy(getServiceState)
    @TargetClass(className)
    public ServiceState getServiceState() throws Exception {
        // ServiceState is cached in encoded form with lifetime 60 and rebuilt by decodeObject on
        // each inject call. Null is returned on denial or when the real call or the encoding
        // fails.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getServiceState);
        if(ActionType.listen.equals(actionType)) {
            return (ServiceState) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getServiceState);
            if (result == null) {
                try {
                    result = Base64Util.encodeObject((ServiceState) Origin.call());
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    return  null;
                }
                CacheProvider.instance().set(className + ":" + getServiceState, result, 60);
            }
            return (ServiceState)Base64Util.decodeObject(result);
        }else{
            return null;
        }
    }

    @Proxy(getSubscriptionId)
    @TargetClass(className)
    public int getSubscriptionId() {
        // The no-argument overload caches under "...:getSubscriptionId" with no suffix, so it
        // never shares an entry with the handle overload.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSubscriptionId);
        if(ActionType.listen.equals(actionType)) {
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getSubscriptionId);
            if (result == null) {
                try {
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSubscriptionId, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }

    /**
     * The cache key carries the account handle, so each handle has its own cached value.
     */
    @Proxy(getSubscriptionId)
    @TargetClass(className)
    public int getSubscriptionId(PhoneAccountHandle phoneAccountHandle) {
        // Shares the getSubscriptionId policy decision with the no-argument overload.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSubscriptionId);
        if(ActionType.listen.equals(actionType)) {
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            // The handle enters the key through string concatenation, that is, through its
            // toString(). A null handle gives the suffix "null", so all null-handle calls share
            // one entry.
            String result = CacheProvider.instance().get(className + ":" + getSubscriptionId + ":" + phoneAccountHandle);
            if (result == null) {
                try {
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSubscriptionId + ":" + phoneAccountHandle, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }

    @Proxy(getVisualVoicemailPackageName)
    @TargetClass(className)
    public String getVisualVoicemailPackageName() {
        // String proxy with lifetime 60; after a failure the empty fallback is cached.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getVisualVoicemailPackageName);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getVisualVoicemailPackageName);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getVisualVoicemailPackageName, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }
    @Proxy(getVoiceMailAlphaTag)
    @TargetClass(className)
    public String getVoiceMailAlphaTag() {
        // Follows the same string pattern, under its own key, so its cached value and any cached
        // fallback are independent of the voicemail package entry.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getVoiceMailAlphaTag);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getVoiceMailAlphaTag);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getVoiceMailAlphaTag, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }
    @Proxy(getVoiceNetworkType)
    @TargetClass(className)
    public int getVoiceNetworkType() {
        // Int proxy mirroring getDataNetworkType, keyed under getVoiceNetworkType, so the voice
        // and data results are cached independently.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getVoiceNetworkType);
        if(ActionType.listen.equals(actionType)) {
            return (int) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getVoiceNetworkType);
            if (result == null) {
                try {
                    result = String.valueOf((int) Origin.call());
                } catch (Exception ex) {
                    result = "0";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getVoiceNetworkType, result, 60);
            }
            return Integer.parseInt(result);
        }else{
            return 0;
        }
    }


    @Proxy(getSimOperator)
    @TargetClass(className)
    public String getSimOperator() {
        // The no-argument form caches under a key with no slot suffix, separate from every
        // getSimOperator(int) entry.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSimOperator);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getSimOperator);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSimOperator, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }


    /**
     * The cache key carries the slot index, so each slot has its own cached value.
     */
    @Proxy(getSimOperator)
    @TargetClass(className)
    public String getSimOperator(int slotIndex) {
        // The policy query uses only the method name, so this overload shares its decision with
        // getSimOperator().
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSimOperator);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getSimOperator + ":" + slotIndex);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSimOperator + ":" + slotIndex, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }

    @Proxy(getSimOperatorNumeric)
    @TargetClass(className)
    public String getSimOperatorNumeric() {
        // Keeps its own key and policy name, separate from getSimOperator, even though both take
        // the same path.
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSimOperatorNumeric);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getSimOperatorNumeric);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSimOperatorNumeric, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }

    /**
     * The cache key carries the slot index, so each slot has its own cached value.
     */
    @Proxy(getSimOperatorNumeric)
    @TargetClass(className)
    public String getSimOperatorNumeric(int slotIndex) {
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSimOperatorNumeric);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            // Example: slotIndex 1 is cached under
            // "android.telephony.TelephonyManager:getSimOperatorNumeric:1".
            String result = CacheProvider.instance().get(className + ":" + getSimOperatorNumeric + ":" + slotIndex);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSimOperatorNumeric + ":" + slotIndex, result, 60);
            }
            return result;
        }else{
            return "";
        }
    }
    /**
     * Has its own policy name and cache entry, separate from getSimOperatorNumeric. phoneId is
     * part of the key, so each phone has its own cached value.
     */
    @Proxy(getSimOperatorNumericForPhone)
    @TargetClass(className)
    public String getSimOperatorNumericForPhone(int phoneId) {
        ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(),className,getSimOperatorNumericForPhone);
        if(ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        }else if(ActionType.inject.equals(actionType)) {
            String result = CacheProvider.instance().get(className + ":" + getSimOperatorNumericForPhone + ":" + phoneId);
            if (result == null) {
                try {
                    result = (String) Origin.call();
                } catch (Exception ex) {
                    result = "";
                    Log.e(TAG, ex.toString());
                }
                CacheProvider.instance().set(className + ":" + getSimOperatorNumericForPhone + ":" + phoneId, result, 60);
            }
            return result;
        }else{
            // On denial it returns "", matching the other string proxies.
            return "";
        }
    }
}
