/*
 * Lets many callers share one continuous-location stream. Each accepted start registers a listener
 * under a fresh locate tag in a concurrent map. A single provider client, picked once by the
 * location policy, is created, started and wired to a bridge listener that fans every fix or
 * failure out to all registered listeners. Starts are gated by a biz-type allowlist, the
 * fine-location permission and the device location service. Stopping the last tag or calling
 * stopAll stops the client but keeps it for reuse, and each start, stop and stopAll is logged as a
 * monitor event.
 */
package ctrip.android.location.continuous;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationConfig;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.location.LocationLogUtil;
import ctrip.android.location.LocationPolicy;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTContinuousLocationManager {

  private Context mContext;

  private static final  String  tag = "CTContinuousLocationManager";

  /**
   * Set only after a config object is found; from then on the cached allowlist is returned without
   * reading config again, even if it parsed to null.
   */
  private boolean hasReadConfig = false;

  private HashSet<String> cachedConfigBizType;

  /**
   * Validity window in milliseconds for a cached coordinate: 5*60*1000 is 300000 ms. Config
   * overrides it in seconds, so a locationCacheValidTime of 60 gives 60000 ms.
   */
  private long configCacheValidTime=5*60*1000;

  private CTContinuousLocationManager(Context context) {

    // Only an application context is kept, so the long-lived singleton does not hold an activity.
    if (context instanceof Application) {
      mContext = context;
    } else {
      mContext = context.getApplicationContext();
    }

  }

  private volatile static CTContinuousLocationManager mContinuousLocationManager = null;

  /**
   * Double-checked locking on the volatile field; the context only matters on the first call, and
   * later calls return the existing instance whatever context they pass.
   */
  public static CTContinuousLocationManager getInstance(Context context) {
    if (mContinuousLocationManager == null) {
      synchronized (CTContinuousLocationManager.class) {
        if (mContinuousLocationManager == null) {
          mContinuousLocationManager = new CTContinuousLocationManager(context);
        }
      }
    }
    return mContinuousLocationManager;
  }

  /**
   * start continuous locate and return a  tag for location
   *
   * @param bizTag biz define
   * @param listener continuous location callback
   * @return tag biz callback
   */
  public String startContinuousLocate(String bizTag,IContinuousLocationListener listener) {
    //build key for start
    String locTag = "cloc_" + System.nanoTime();

    // The tag is built before any check, so every path returns a tag even when nothing was
    // registered; an empty bizTag or null listener returns without any callback.
    if (TextUtils.isEmpty(bizTag) || listener == null) {
      return locTag;
    }

    // A rejected biz type, a denied permission and a disabled location service each report through
    // the listener and return the tag unregistered, so stopping that tag later removes nothing.
    if (!isAllowToLocate(bizTag)) {
      //bizTag not allow
      if (listener != null) {
        listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeManualTypeNotAllow,"",
                bizTag + " is not valid",null);
      }
      return locTag;
    }

    // fail when gps permission denied
    if (PermissionChecker.checkSelfPermission(FoundationContextHolder.getContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_DENIED) {
      if (listener != null) {
        listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled, "","ACCESS_FINE_LOCATION denied",null);
      }
      return locTag;
    }

    // check gps provider and network provider no available
    if (!CTLocationUtil.isLocationServiceAvailable()) {
      if (listener != null) {
        listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled, "","location service no available",null);
      }
      return locTag;
    }
    try {
      if (locationListenerMap != null) {

        // The listener is put in the map before the client starts, so it is already there when the
        // first fix fans out.
        locationListenerMap.put(locTag, listener);
      }

      // Synchronizing on the singleton keeps two concurrent starts from creating two clients or
      // starting the same one twice.
      synchronized (this) {
      if (continuousLocateClient == null) {

        // The provider is chosen only when the client is first created; a later policy change does
        // not swap the client.
        if (CTLocationConfig.getLocationPolicy() == LocationPolicy.GD_BD) {

          continuousLocateClient = new CTGDContinuousLocationClient(mContext);
        } else {
          continuousLocateClient = new CTBDContinuousLocationClient(mContext);
        }

        // setListener must run after the client exists, since it attaches the bridge listener to
        // continuousLocateClient.
        setListener();
      }

      // The isLocating check keeps an already running client from being restarted when a second
      // tag joins.
      if (continuousLocateClient != null && !continuousLocateClient.isLocating()) {
        continuousLocateClient.startContinuousLocation();
      }
      }

      sendLocationSuccess(bizTag, "start", locTag, null);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return locTag;
  }

  /**
   * stop location by locate tag
   *
   * @param bizTag business tag
   * @param locTag locate tag
   * @return true if a listener was removed for the locate tag
   */
  @SuppressWarnings("all") public boolean stopContinuousLocate(String bizTag, String locTag) {
    // Returns false for empty arguments, an empty map or an unknown tag.
    boolean isRemove = false;
    try {
      if (TextUtils.isEmpty(bizTag) || TextUtils.isEmpty(locTag)) {
        return isRemove;
      }
      if (locationListenerMap == null || locationListenerMap.isEmpty()) {
        return isRemove;
      }

      IContinuousLocationListener locationListener = locationListenerMap.get(locTag);
      if (locationListener != null) {
        locationListenerMap.remove(locTag);
        isRemove = true;
      }

      // The client is stopped only when this removal leaves the map empty; while other tags remain
      // it keeps running.
      if (locationListenerMap.isEmpty()) {
        continuousLocateClient.stopContinuousLocation();
      }

      // Logged even when the tag was unknown; listenerSize in the event is the count after
      // removal.
      sendLocationSuccess(bizTag, "stop", locTag, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isRemove;
  }

  /**
   * Null before any client exists; otherwise the client's last fix, or null once that fix is past
   * configCacheValidTime.
   */
  public CTCoordinate2D getCachedContinuousLocate() {
   return  continuousLocateClient == null ? null : continuousLocateClient.getCachedContinueCoordinate2D();
  }

  /**
   * stop all continuous location
   * @param bizTag business tag
   * @return true if all listeners were cleared and location was stopped
   */
  public boolean stopAllContinuousLocate(String bizTag) {
    boolean isSuccess = false;
    try {
      // Drops every tag's listener, so earlier tags get no more callbacks and stopping them later
      // returns false.
      if (locationListenerMap != null && !locationListenerMap.isEmpty()) {
        locationListenerMap.clear();
      }

      if (continuousLocateClient != null) {
        continuousLocateClient.stopContinuousLocation();
      }
      // Reports true whenever no exception was thrown, even if nothing was registered or no client
      // had been created.
      isSuccess = true;

      sendLocationSuccess(bizTag, "stopAll", "", null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isSuccess;
  }


  /**
   * Keyed by locate tag; a concurrent map lets start and stop change it while callbacks iterate
   * over it.
   */
  private ConcurrentHashMap<String, IContinuousLocationListener> locationListenerMap =
      new ConcurrentHashMap<>();

  private ContinuousBaseLocation continuousLocateClient;

  /**
   * The bridge listener turns the single client's callbacks into one call per registered listener.
   */
  @SuppressWarnings("all") private void setListener() {
    continuousLocationListener = new IContinuousLocationListener() {
      @Override public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
        callbackSuccess(coordinate2D);
      }

      @Override
      public void onLocationFail(CTLocation.CTLocationFailType failType, String errorCode, String errorMessage, Map<String, String> extras) {
        callbackFail(failType, errorCode, errorMessage, extras);
      }
    };
    if (continuousLocateClient != null) {
      continuousLocateClient.setLocationListener(continuousLocationListener);
    }
  }

  private IContinuousLocationListener continuousLocationListener;

  @SuppressWarnings("all")
  private void callbackSuccess(CTCoordinate2D coordinate2D) {
    try {
      if (locationListenerMap == null || locationListenerMap.isEmpty()) {
        return;
      }
      // Iterating the concurrent map does not fail when tags are added or removed meanwhile; a
      // listener that throws ends the loop for the rest, because the catch is outside it.
      for (Map.Entry<String, IContinuousLocationListener> entry : locationListenerMap.entrySet()) {
        if (entry != null && entry.getValue() != null) {
          IContinuousLocationListener locationListener = entry.getValue();
          locationListener.onCoordinateSuccess(coordinate2D);
        }
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressWarnings("all")
  private void callbackFail(CTLocation.CTLocationFailType failType, String errorCode, String errorMessage,
      Map<String, String> extras) {
    try {
      if (locationListenerMap == null || locationListenerMap.isEmpty()) {
        return;
      }
      for (Map.Entry<String, IContinuousLocationListener> entry : locationListenerMap.entrySet()) {
        if (entry != null && entry.getValue() != null) {
          IContinuousLocationListener locationListener = entry.getValue();
          locationListener.onLocationFail(failType, errorCode, errorMessage,extras);
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean isAllowToLocate(String bizTag) {
    boolean ret = false;

    if (TextUtils.isEmpty(bizTag)) {
      return ret;
    }

    HashSet<String> defaultBizType = getDefaultBizType();

    //read config file
    HashSet<String> configBizType = getBizTypeConfig();

    HashSet<String> locationBizType = null;

    // A non-empty config list replaces the default list entirely; a null or empty one falls back
    // to the single default biz type.
    if (configBizType != null && !configBizType.isEmpty()) {
      locationBizType = configBizType;
    } else {
      locationBizType = defaultBizType;
    }

    if (locationBizType == null || locationBizType.isEmpty()) {
      return ret;
    }
    // Matching is exact and case-sensitive, as HashSet.contains compares with equals.
    if (locationBizType.contains(bizTag)) {
      ret = true;
    }

    return ret;
  }

  private HashSet<String> getBizTypeConfig() {

    HashSet<String> bizType = new HashSet<>();
    // With no base info provider an empty set is returned, which makes the caller use the default
    // list.
    if (FoundationLibConfig.getBaseInfoProvider() == null) {
      return bizType;
    }

    if (!hasReadConfig) {
      try {
        JSONObject jsonObject = FoundationLibConfig.getBaseInfoProvider()
                .getMobileConfigModelByCategory("ContinuedLocationConfig");
        // When no config object comes back, hasReadConfig stays false and the next call tries
        // again; a missing biztypeList throws into the catch with the same effect.
        if (jsonObject != null) {
          JSONArray bizTypeArray = jsonObject.getJSONArray("biztypeList");
          bizType = parseConfigLocationBizTypeList(bizTypeArray);
         // optLong falls back to 300 seconds, so a config without locationCacheValidTime still
         // yields 300000 ms.
         configCacheValidTime =jsonObject.optLong("locationCacheValidTime",300L)*1000;

          cachedConfigBizType = bizType;
          hasReadConfig = true;
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    // Example: biztypeList [] parses to null, which is cached and returned, and the caller then
    // falls back to the default list.
    return hasReadConfig ? cachedConfigBizType : bizType;
  }

  private HashSet<String> getDefaultBizType() {
    HashSet<String> bizType = new HashSet<>();
    bizType.add("Base-continue-test-559e9554");
    return bizType;
  }

  private HashSet<String> parseConfigLocationBizTypeList(JSONArray jsonArray) {
    HashSet<String> configList = null;
    // Null for a missing or empty array; if reading an element throws, the entries added before it
    // are kept.
    if (jsonArray == null || jsonArray.length() < 1) {
      return configList;
    }
    try {
      configList = new HashSet<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        String bizType = jsonArray.getString(i);
        configList.add(bizType);
      }
    } catch (Exception e) {
      LogUtil.e(tag,"parseConfigLocationBizTypeList exception",e);
    }
    return configList;
  }

  /**
   * log a monitor event for the continuous location status
   * @param bizTag business tag
   * @param bizType status of the operation
   * @param locTag locate tag
   * @param extraCodeMap extra values added to the event
   */
  private void sendLocationSuccess(String bizTag, String bizType, String locTag,
      HashMap<String, Object> extraCodeMap) {
    try {
      HashMap<String, Object> extraTagMap = new HashMap<>();
      extraTagMap.put("bizType", bizTag);
      extraTagMap.put("status", bizType);
      extraTagMap.put("locateTag", locTag);

      LocationPolicy policy = CTLocationConfig.getLocationPolicy();
      extraTagMap.put("provider", policy == null ? "" : policy.getDescription());
      // Taken at call time, so a stop event shows the size after its removal.
      extraTagMap.put("listenerSize", locationListenerMap == null ? "0" : locationListenerMap.size());

      if (extraCodeMap != null && !extraCodeMap.isEmpty()) {
        extraTagMap.putAll(extraCodeMap);
      }

      // Every event is logged with value 1 under the same key, and the status field tells start,
      // stop and stopAll apart.
      LocationLogUtil.logMonitor("o_continuous_location", 1, extraTagMap);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public long getConfigCacheValidTime() {
    return configCacheValidTime;
  }

  public Context getContext() {
    return mContext;
  }
}
