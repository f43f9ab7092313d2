/*
 * Intercepts app calls to android.location.LocationManager and puts each one behind a privacy
 * check. Every proxy asks PrivacyManager for an ActionType, passing the context from
 * FwBaseContext, the target class name and the method name. On listen it runs the original call
 * through Origin and returns that result. Otherwise it returns a fixed placeholder or, for void
 * methods, does nothing. Only getProvider, getGnssHardwareModelName and the
 * registerGnssNavigationMessageCallback overloads look at inject: the first two serve values from
 * CacheProvider and fill it from the original call on a miss, and the last treat inject like
 * listen. The proxies share no mutable state.
 */
package com.ctrip.infosec.firewall.v2.sdk.aop.android.location;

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

@Weaver
public class LocationManagerHook {
    /**
     * Used only by the Log.e calls in the two caching proxies.
     */
    private static final String TAG = "LocationManagerHook";
    private static final String className = "android.location.LocationManager";
    private static final String getLastLocation = "getLastLocation";
    private static final String getAllProviders = "getAllProviders";
    private static final String getGnssYearOfHardware = "getGnssYearOfHardware";
    private static final String getLastKnownLocation = "getLastKnownLocation";
    private static final String getProviders = "getProviders";
    private static final String getBestProvider = "getBestProvider";
    private static final String getCurrentLocation = "getCurrentLocation";
    private static final String getGpsStatus = "getGpsStatus";
    private static final String addGpsStatusListener = "addGpsStatusListener";
    private static final String registerGnssMeasurementsCallback = "registerGnssMeasurementsCallback";
    private static final String registerGnssStatusCallback = "registerGnssStatusCallback";
    private static final String requestLocationUpdates = "requestLocationUpdates";
    private static final String getProvider = "getProvider";
    private static final String getGnssHardwareModelName = "getGnssHardwareModelName";
    private static final String registerGnssNavigationMessageCallback = "registerGnssNavigationMessageCallback";


    @Proxy(getLastLocation)
    @TargetClass(className)
    public android.location.Location getLastLocation() {
        // The check receives only the class and method names, never the provider argument. Every
        // provider gets the same decision.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getLastLocation);
        if (ActionType.listen.equals(actionType)) {
            // Origin.call() returns Object, so the result is cast back to the target's return
            // type.
            return (android.location.Location) Origin.call();
        }
        // Any result other than listen, inject included, returns null without calling the
        // platform.
        return null;
    }

    @Proxy(getAllProviders)
    @TargetClass(className)
    public java.util.List<java.lang.String> getAllProviders() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getAllProviders);
        if (ActionType.listen.equals(actionType)) {
            return (java.util.List<java.lang.String>) Origin.call();
        }
        // A fresh empty list, not null, is returned when the call is not let through. Callers that
        // iterate the result still work.
        return new ArrayList<>();
    }

    @Proxy(getGnssYearOfHardware)
    @TargetClass(className)
    public int getGnssYearOfHardware() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getGnssYearOfHardware);
        if (ActionType.listen.equals(actionType)) {
            // The cast unboxes the Integer that Origin.call() returns into the primitive int.
            return (int) Origin.call();
        }
        // Any result other than listen yields -1 in place of a hardware year.
        return -1;
    }

    @Proxy(getLastKnownLocation)
    @TargetClass(className)
    public android.location.Location getLastKnownLocation(java.lang.String provider) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getLastKnownLocation);
        if (ActionType.listen.equals(actionType)) {
            return (android.location.Location) Origin.call();
        }
        return null;
    }

    @Proxy(getProviders)
    @TargetClass(className)
    public java.util.List<java.lang.String> getProviders(boolean enabledOnly) {
        // Both getProviders overloads pass the same key, so one policy answer covers the
        // boolean-only and the Criteria forms.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getProviders);
        if (ActionType.listen.equals(actionType)) {
            return (java.util.List<java.lang.String>) Origin.call();
        }
        return new ArrayList<>();
    }

    @Proxy(getProviders)
    @TargetClass(className)
    public java.util.List<java.lang.String> getProviders(android.location.Criteria criteria, boolean enabledOnly) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getProviders);
        if (ActionType.listen.equals(actionType)) {
            return (java.util.List<java.lang.String>) Origin.call();
        }
        // Same placeholder as the other overload: an empty list for any result other than listen.
        return new ArrayList<>();
    }

    @Proxy(getBestProvider)
    @TargetClass(className)
    public java.lang.String getBestProvider(android.location.Criteria criteria, boolean enabledOnly) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getBestProvider);
        if (ActionType.listen.equals(actionType)) {
            return (java.lang.String) Origin.call();
        }
        // An empty string, not null, stands in for the provider name when the call is not let
        // through.
        return "";
    }

    @Proxy(getCurrentLocation)
    @TargetClass(className)
    public void getCurrentLocation(java.lang.String provider, android.os.CancellationSignal cancellationSignal, java.util.concurrent.Executor executor, java.util.function.Consumer<android.location.Location> listener) {
        // The provider, signal, executor and consumer are not part of the check; only the method
        // key is.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getCurrentLocation);
        if (ActionType.listen.equals(actionType)) {
            // Without listen the request is dropped entirely. The consumer is never invoked, so a
            // caller waiting on it receives no location.
            Origin.callVoid();
        }
    }

    @Proxy(getGpsStatus)
    @TargetClass(className)
    public android.location.GpsStatus getGpsStatus(android.location.GpsStatus status) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getGpsStatus);
        if (ActionType.listen.equals(actionType)) {
            // The status argument is passed through unchanged by Origin.call() and is ignored on
            // the other path.
            return (android.location.GpsStatus) Origin.call();
        }
        return null;
    }

    @Proxy(addGpsStatusListener)
    @TargetClass(className)
    public boolean addGpsStatusListener(android.location.GpsStatus.Listener listener) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, addGpsStatusListener);
        if (ActionType.listen.equals(actionType)) {
            return (boolean) Origin.call();
        }
        // Without listen the listener is not added and false is returned, as the platform does for
        // a failed registration.
        return false;
    }


    @Proxy(registerGnssMeasurementsCallback)
    @TargetClass(className)
    public boolean registerGnssMeasurementsCallback(android.location.GnssMeasurementsEvent.Callback callback) {
        // The three registerGnssMeasurementsCallback overloads share this key, so they are allowed
        // or refused together.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssMeasurementsCallback);
        if (ActionType.listen.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(registerGnssMeasurementsCallback)
    @TargetClass(className)
    public boolean registerGnssMeasurementsCallback(android.location.GnssMeasurementsEvent.Callback callback, android.os.Handler handler) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssMeasurementsCallback);
        if (ActionType.listen.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(registerGnssMeasurementsCallback)
    @TargetClass(className)
    public boolean registerGnssMeasurementsCallback(java.util.concurrent.Executor executor, android.location.GnssMeasurementsEvent.Callback callback) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssMeasurementsCallback);
        if (ActionType.listen.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(registerGnssStatusCallback)
    @TargetClass(className)
    public boolean registerGnssStatusCallback(android.location.GnssStatus.Callback callback) {
        // The three registerGnssStatusCallback overloads share one key. A refused registration
        // returns false and the callback never fires.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssStatusCallback);
        if (ActionType.listen.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(registerGnssStatusCallback)
    @TargetClass(className)
    public boolean registerGnssStatusCallback(android.location.GnssStatus.Callback callback, android.os.Handler handler) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssStatusCallback);
        if (ActionType.listen.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(registerGnssStatusCallback)
    @TargetClass(className)
    public boolean registerGnssStatusCallback(java.util.concurrent.Executor executor, android.location.GnssStatus.Callback callback) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssStatusCallback);
        if (ActionType.listen.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(requestLocationUpdates)
    @TargetClass(className)
    public void requestLocationUpdates(java.lang.String provider, long minTime, float minDistance, android.location.LocationListener listener) {
        // The seven requestLocationUpdates overloads all check the same key, whether they take a
        // listener, a Looper, an Executor or a PendingIntent.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, requestLocationUpdates);
        if (ActionType.listen.equals(actionType)) {
            // Only on listen does the request reach the platform. Otherwise the method returns and
            // the listener receives no updates.
            Origin.callVoid();
        }
    }

    @Proxy(requestLocationUpdates)
    @TargetClass(className)
    public void requestLocationUpdates(java.lang.String provider, long minTime, float minDistance, android.location.LocationListener listener, android.os.Looper looper) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, requestLocationUpdates);
        if (ActionType.listen.equals(actionType)) {
            Origin.callVoid();
        }
    }

    @Proxy(requestLocationUpdates)
    @TargetClass(className)
    public void requestLocationUpdates(java.lang.String provider, long minTime, float minDistance, java.util.concurrent.Executor executor, android.location.LocationListener listener) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, requestLocationUpdates);
        if (ActionType.listen.equals(actionType)) {
            Origin.callVoid();
        }
    }

    @Proxy(requestLocationUpdates)
    @TargetClass(className)
    public void requestLocationUpdates(long minTime, float minDistance, android.location.Criteria criteria, android.location.LocationListener listener, android.os.Looper looper) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, requestLocationUpdates);
        if (ActionType.listen.equals(actionType)) {
            Origin.callVoid();
        }
    }

    @Proxy(requestLocationUpdates)
    @TargetClass(className)
    public void requestLocationUpdates(long minTime, float minDistance, android.location.Criteria criteria, java.util.concurrent.Executor executor, android.location.LocationListener listener) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, requestLocationUpdates);
        if (ActionType.listen.equals(actionType)) {
            Origin.callVoid();
        }
    }

    @Proxy(requestLocationUpdates)
    @TargetClass(className)
    public void requestLocationUpdates(java.lang.String provider, long minTime, float minDistance, android.app.PendingIntent intent) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, requestLocationUpdates);
        if (ActionType.listen.equals(actionType)) {
            // For the PendingIntent forms a refused request means the intent is never registered,
            // so it is never sent.
            Origin.callVoid();
        }
    }

    @Proxy(requestLocationUpdates)
    @TargetClass(className)
    public void requestLocationUpdates(long minTime, float minDistance, android.location.Criteria criteria, android.app.PendingIntent intent) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, requestLocationUpdates);
        if (ActionType.listen.equals(actionType)) {
            Origin.callVoid();
        }
    }

    @Proxy(getProvider)
    @TargetClass(className)
    public android.location.LocationProvider getProvider(java.lang.String provider) throws Exception {
        // Unlike the methods above, this one handles a third outcome: on inject it answers from
        // the cache, filled from the real call on a miss.
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getProvider);
        if (ActionType.listen.equals(actionType)) {
            return (android.location.LocationProvider) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // The cache key is the class name, a colon, the method name, a colon and the provider
            // argument, e.g. "android.location.LocationManager:getProvider:gps", so each provider
            // name has its own entry.
            String encoded = CacheProvider.instance().get(className + ":" + getProvider + ":" + provider);
            // A null read is treated as a cache miss.
            if (encoded == null) {
                try {
                    // The real LocationProvider is turned into a string by Base64Util.encodeObject
                    // so it can be stored in the string cache.
                    encoded = Base64Util.encodeObject((android.location.LocationProvider) Origin.call());
                } catch (Exception e) {
                    // If the call or the encoding throws, the error is logged and null is
                    // returned. Nothing is stored, so the next inject call tries again.
                    Log.e(TAG, e.toString());
                    return null;
                }
                // The entry is stored under the same key that was read, with 60 as the last
                // argument to set.
                CacheProvider.instance().set(className + ":" + getProvider + ":" + provider, encoded, 60);
                // Even on a miss the result is decoded from the encoded string. Every inject
                // caller gets an object rebuilt by Base64Util.decodeObject rather than the
                // platform's own instance.
                return (android.location.LocationProvider) Base64Util.decodeObject(encoded);
            }
            return (android.location.LocationProvider) Base64Util.decodeObject(encoded);
        }
        // Any result other than listen or inject returns null without calling through.
        return null;
    }


    @Proxy(getGnssHardwareModelName)
    @TargetClass(className)
    public String getGnssHardwareModelName() {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, getGnssHardwareModelName);
        if (ActionType.listen.equals(actionType)) {
            return (String) Origin.call();
        } else if (ActionType.inject.equals(actionType)) {
            // The method takes no argument, so the key has no suffix:
            // "android.location.LocationManager:getGnssHardwareModelName".
            String value = CacheProvider.instance().get(className + ":" + getGnssHardwareModelName);
            if (value == null) {
                try {
                    // A string needs no encoding, so the raw result is cached as is.
                    value = (String) Origin.call();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // On failure the empty string is still stored under the key. Later inject
                    // calls can then read "" rather than calling through again.
                    value = "";
                }
                CacheProvider.instance().set(className + ":" + getGnssHardwareModelName, value, 60);
                // On a miss the freshly fetched value is returned directly, with no decode step as
                // in getProvider.
                return value;
            }
            return value;
        }
        // Any result other than listen or inject yields an empty model name.
        return "";
    }


    /**
     * In inject mode the callback is registered as in listen mode: a cached result would skip the
     * registration, and the callback would never receive messages.
     */
    @Proxy(registerGnssNavigationMessageCallback)
    @TargetClass(className)
    public boolean registerGnssNavigationMessageCallback(android.location.GnssNavigationMessage.Callback callback, android.os.Handler handler) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssNavigationMessageCallback);
        if (ActionType.listen.equals(actionType) || ActionType.inject.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(registerGnssNavigationMessageCallback)
    @TargetClass(className)
    public boolean registerGnssNavigationMessageCallback(java.util.concurrent.Executor executor, android.location.GnssNavigationMessage.Callback callback) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssNavigationMessageCallback);
        // Same rule as the Handler overload: listen and inject both register, and the executor
        // decides where callbacks run.
        if (ActionType.listen.equals(actionType) || ActionType.inject.equals(actionType)) {
            return (boolean) Origin.call();
        }
        return false;
    }

    @Proxy(registerGnssNavigationMessageCallback)
    @TargetClass(className)
    public boolean registerGnssNavigationMessageCallback(android.location.GnssNavigationMessage.Callback callback) {
        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), className, registerGnssNavigationMessageCallback);
        // All three registerGnssNavigationMessageCallback overloads share this key, so one
        // decision covers them.
        if (ActionType.listen.equals(actionType) || ActionType.inject.equals(actionType)) {
            return (boolean) Origin.call();
        }
        // Any other result reports the callback as not registered, and it never receives messages.
        return false;
    }
}
