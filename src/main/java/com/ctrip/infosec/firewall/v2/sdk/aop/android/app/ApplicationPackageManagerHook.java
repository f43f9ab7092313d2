/*
 * Applies the firewall decision to package-manager queries. The three list queries without a user
 * argument return an empty list for any action other than listen. The four AsUser and
 * getPackageInfo proxies can also answer inject from a CacheProvider entry of the encoded real
 * result, with 60 passed as lifetime and a key built from method and arguments, and they return
 * null for other actions. getPackageInfo and getPackageInfoAsUser pass NameNotFoundException on
 * from the real call; other failures give null.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

@Weaver
public class ApplicationPackageManagerHook {
    private static final String TAG = "PackageManagerHook";

    /**
     * The method-name strings double as rule keys "class:method", so one rule covers every
     * argument value, while the inject cache keys below add the arguments.
     */
    private static final String className = "android.app.ApplicationPackageManager";
    private static final String getInstalledPackages = "getInstalledPackages";
    private static final String getInstalledApplications = "getInstalledApplications";
    private static final String queryIntentActivities = "queryIntentActivities";
    private static final String getInstalledPackagesAsUser = "getInstalledPackagesAsUser";
    private static final String getInstalledApplicationsAsUser = "getInstalledApplicationsAsUser";
    private static final String getPackageInfo = "getPackageInfo";
    private static final String getPackageInfoAsUser = "getPackageInfoAsUser";

    @Proxy(getInstalledPackages)
    @TargetClass(className)
    public List<PackageInfo> getInstalledPackages(int flags) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getInstalledPackages);
        if (ActionType.listen.equals(actionType)) {
            return (List<PackageInfo>) Origin.call();
        }
        // An empty list rather than null, so callers of list queries need no null check; flags are
        // ignored when blocking.
        return new ArrayList<>();
    }

    @Proxy(getInstalledApplications)
    @TargetClass(className)
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getInstalledApplications);
        if (ActionType.listen.equals(actionType)) {
            return (List<ApplicationInfo>) Origin.call();
        }
        return new ArrayList<>();
    }

    @Proxy(queryIntentActivities)
    @TargetClass(className)
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, queryIntentActivities);
        if (ActionType.listen.equals(actionType)) {
            return (List<ResolveInfo>) Origin.call();
        }
        // A blocked query reports no matching activities, as if nothing could handle the intent.
        return new ArrayList<>();
    }

    /**
     * inject caches one encoded list for 60 under a key built from flags and uid, so each user and
     * flag set gets its own result while it is cached.
     */
    @Proxy(getInstalledPackagesAsUser)
    @TargetClass(className)
    public List<PackageInfo> getInstalledPackagesAsUser(int flags, int uid) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getInstalledPackagesAsUser);
        if (ActionType.listen.equals(actionType)) {
            return (List<PackageInfo>) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // Example: flags 0 and uid 10 give the key
            // "android.app.ApplicationPackageManager:getInstalledPackagesAsUser:0:10".
            String cacheKey = className + ":" + getInstalledPackagesAsUser + ":" + flags + ":" + uid;
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((List<PackageInfo>) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // A failed real call or encoding is logged and reported as null; nothing is
                    // cached, so the next call tries again.
                    return null;
                }
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            // Each hit decodes a fresh list from the string, so a caller changing its list leaves
            // the cached data as it was.
            return (List<PackageInfo>) Base64Util.decodeObject(serial);
        }
        return null;
    }

    @Proxy(getInstalledApplicationsAsUser)
    @TargetClass(className)
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getInstalledApplicationsAsUser);
        if (ActionType.listen.equals(actionType)) {
            return (List<ApplicationInfo>) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // Example: flags 0 and userId 0 give the key ending in
            // "getInstalledApplicationsAsUser:0:0", kept apart from any other user.
            String cacheKey = className + ":" + getInstalledApplicationsAsUser + ":" + flags + ":" + userId;
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((List<ApplicationInfo>) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return null;
                }
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            return (List<ApplicationInfo>) Base64Util.decodeObject(serial);
        }
        return null;
    }

    /**
     * The cache key includes packageName and flags, so each query gets the PackageInfo of the
     * package that was asked for.
     */
    @Proxy(getPackageInfo)
    @TargetClass(className)
    public PackageInfo getPackageInfo(String packageName, int flags) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getPackageInfo);
        if (ActionType.listen.equals(actionType)) {
            return (PackageInfo) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            String cacheKey = className + ":" + getPackageInfo + ":" + packageName + ":" + flags;
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((PackageInfo) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // getPackageInfo reports an absent package by throwing NameNotFoundException,
                    // so it is passed on rather than turned into null.
                    if (e instanceof PackageManager.NameNotFoundException) {
                        throw e;
                    }
                    return null;
                }
                // Only lookups that succeed are cached; an absent package is looked up again on
                // every call.
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            return (PackageInfo) Base64Util.decodeObject(serial);
        }
        return null;
    }

    /**
     * Keyed like getPackageInfo, with userId included as well.
     */
    @Proxy(getPackageInfoAsUser)
    @TargetClass(className)
    public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) throws Exception {
        ActionType actionType = PrivacyManager.getInstance().
                checkPrivacyV2(FwBaseContext.getContext(), className, getPackageInfoAsUser);
        if (ActionType.listen.equals(actionType)) {
            return (PackageInfo) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // Example: package "p", flags 0 and userId 0 give the key ending in
            // "getPackageInfoAsUser:p:0:0".
            String cacheKey = className + ":" + getPackageInfoAsUser + ":" + packageName + ":" + flags + ":" + userId;
            String serial = CacheProvider.instance().get(cacheKey);
            if (serial == null) {
                try {
                    serial = Base64Util.encodeObject((PackageInfo) Origin.call());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // As in getPackageInfo, an absent package keeps its exception and is not
                    // cached.
                    if (e instanceof PackageManager.NameNotFoundException) {
                        throw e;
                    }
                    return null;
                }
                CacheProvider.instance().set(cacheKey, serial, 60);
            }
            return (PackageInfo) Base64Util.decodeObject(serial);
        }
        return null;
    }

}
