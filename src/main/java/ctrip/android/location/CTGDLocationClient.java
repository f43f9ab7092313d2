/*
 * Runs one location request through the AMap (Gaode) location manager and can answer from a cached
 * coordinate instead. It reverse-geocodes the coordinate into an address and city, then reports
 * each stage to a primary listener and to extra listeners on the main thread. startLocating arms a
 * main-looper timeout and either serves the cache or starts the SDK. An SDK success flows through
 * checkInvalidLocationResult into notifyCoordinateSuccess, whose posted callbacks start
 * reverseGeoCodingV2. An SDK failure first tries the cache, then an optional Baidu backup, then
 * callBackLocationFail. mLocationStatus becomes FINISHED on the final address/city delivery or on
 * a failure; after that, coordinate and address deliveries are dropped and the timeout is
 * cancelled.
 */
package ctrip.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;

import ctrip.android.location.CTBaseLocationClient.OnLocationResultListener;
import ctrip.android.location.CTLocation.CTLocationFailType;
import ctrip.android.location.baidu.CTSimpleBDLocationClient;
import ctrip.android.location.gaode.AMapUtils;
import ctrip.android.location.gaode.CTAMapLocationClient;
import ctrip.android.location.gaode.CTAMapLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds per-request state, so one instance serves one request at a time; every listener callback
 * is posted to mHandler rather than invoked on the caller's thread.
 */
public class CTGDLocationClient {
    protected Context mContext;
    protected CTCoordinate2D mCoordinate;
    /**
     * STARTED after construction and after each startLocating; set to FINISHED by
     * callBackLocationFail or notifyGeoAddressAndCtripCity. startLocatingUseCache does not reset
     * it, so a FINISHED client stays FINISHED there.
     */
    private CTBaseLocationClient.LocationStatus mLocationStatus;
    protected CTLocationType mLocationType = CTLocationType.Unsetted;
    protected boolean mNeedCtripCity;

    protected String mBizType;
    /**
     * Only assigned through setSequenceId; it is passed to the AMap manager, the Baidu backup and
     * every log record.
     */
    protected long mSequenceId;
    /**
     * Reset by startLocating and set by the first SDK success or failure, so later SDK callbacks
     * for the same request are ignored.
     */
    private boolean mSDKResultNotified = false;

    private CTAMapLocationClient aMapLocationClient;

    /**
     * The list is created lazily and a listener added twice is called twice. The list is emptied
     * after a failure or the final address/city delivery, so extra listeners must be registered
     * again for each request.
     */
    public void registerExtraLocationListener(CTLocationListener locationListener) {
        if (mExtraLocationListeners == null) {
            mExtraLocationListeners = new ArrayList<>();
        }
        mExtraLocationListeners.add(locationListener);
    }

    /**
     * Called from posted runnables after the last callback of a request.
     */
    private void cleanExtraLocationListener() {
        try {
            if (mExtraLocationListeners != null) {
                mExtraLocationListeners.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    protected List<CTLocationListener> mExtraLocationListeners;

    protected CTLocationListener mListener;
    protected OnLocationResultListener mLocationResultListener;
    /**
     * Milliseconds since the epoch; set to -1 by constructUBTData once the first success is
     * logged, which disables further timing and success logs.
     */
    private long mStartTime; //定位开始时间
    /**
     * Milliseconds; stays -1 only until the constructor loads the configured client timeout.
     */
    private int mTimeout = -1;
    protected boolean mCanUseCache ;
    /**
     * Refreshed from config on every notifyLocationFail and reported as "1"/"0" in the success log
     * data.
     */
    private boolean backupLocationIsOpen = false;

    public CTGDLocationClient(Context context) {
        mContext = context;
        mLocationStatus = CTBaseLocationClient.LocationStatus.STARTED;
        mTimeout = BaseLocation.getClientLocateTimeOut();
    }

    /**
     * Uses the larger of the requested and configured timeouts. For example, 5000 requested with
     * 8000 configured arms 8000 ms. When the message fires, fireClientTimeout runs on the main
     * thread.
     */
    protected void setStartTimeout(int timeout) {
        mTimeout = Math.max(timeout, BaseLocation.getClientLocateTimeOut());
        mHandler.sendEmptyMessageDelayed(MSG_CLIENT_TIMEOUT, mTimeout);
    }

    protected void clearClientTimeout() {
        mHandler.removeMessages(MSG_CLIENT_TIMEOUT);
    }

    /**
     * Only the client timeout exists, so this is the single cancel point used when a request
     * finishes.
     */
    protected void clearAllTimeout() {
        clearClientTimeout();
    }

    /**
     * Bound to the main looper, so timeout handling and all listener callbacks run on the main
     * thread whatever thread the SDK or network callbacks use.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLIENT_TIMEOUT:
                    fireClientTimeout();
                    break;
            }
        }
    };

    private static final int MSG_CLIENT_TIMEOUT = 1;


    /**
     * The timeout is armed and listeners are set before any cache check, because a cache hit
     * notifies synchronously from inside checkInvalidLocationResult's siblings.
     */
    public void startLocating(final String bizType, int timeout, boolean canUseCache, boolean needCtripCity, CTLocationListener locationListener, CTLocationType clientLocationType) {
        mSDKResultNotified = false;
        mLocationStatus = CTBaseLocationClient.LocationStatus.STARTED;
        mBizType = bizType;
        mStartTime = System.currentTimeMillis();
        setStartTimeout(timeout);
        mListener = locationListener;
        mCanUseCache = canUseCache;
        // A city lookup is needed only if the caller asks and the global setting allows it.
        mNeedCtripCity = needCtripCity && CTLocationUtil.getNeedCtripCity();
        mLocationType = clientLocationType;
        // When the cache may be used, checkCachedCoordinate already delivers a hit itself; the SDK
        // is started only on a cache miss.
        if (!canUseCache) {
            innerStartLocating();
        } else {
            CTCoordinate2D coordinate2D = checkCachedCoordinate();
            if (coordinate2D == null) {
                innerStartLocating();
            }
        }

    }

    /**
     * Passes mTimeout after setStartTimeout has raised it to at least the configured value; the
     * returned client is kept so innerStopLocating can stop it.
     */
    private void innerStartLocating() {
        aMapLocationClient = CTAMapLocationManager.getInstance().startLocating(new CTAMapLocationManager.IGaoDeLocationListener() {
            @Override
            public void onLocationSuccess(CTCoordinate2D coordinate2D, AMapLocation aMapLocation) {
                checkInvalidLocationResult(coordinate2D, aMapLocation);
            }

            @Override
            public void onLocationFail(CTLocationFailType failType, AMapLocation aMapLocation) {
                checkInvalidLocationResultFail(failType, aMapLocation);
            }
        }, mSequenceId, mLocationType, mTimeout, mBizType);

    }

    protected void innerStopLocating() {
        try {
            if (aMapLocationClient != null) {
                aMapLocationClient.stopLocate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null coordinate is treated as a failure before the duplicate check, so locationFail may
     * still fall back to the cache.
     */
    private void checkInvalidLocationResult(CTCoordinate2D coordinate2D, AMapLocation aMapLocation) {
        if (coordinate2D == null) {
            String errString = AMapUtils.getGaodeLocationErrorString(aMapLocation, "gaode CTCoordinate2D is null");
            locationFail(CTLocationFailType.CTLocationFailTypeCoordinate, aMapLocation, errString);
            return;
        }
        if (mSDKResultNotified) {
            return;
        }
        mSDKResultNotified = true;
        // Both caches are written before notifying, so the cached coordinate is available to any
        // later checkCachedCoordinate call.
        CTLocationUtil.setCachedCoordinate(coordinate2D);
        // 更新最后一次坐标
        CTLocationUtil.setOrUpdateLastCoordinate(coordinate2D);
        notifyCoordinateSuccess(coordinate2D, aMapLocation);
    }

    /**
     * Ignored once a success or failure has already been taken for this request.
     */
    private void checkInvalidLocationResultFail(CTLocationFailType failType, AMapLocation aMapLocation) {
        if (mSDKResultNotified) {
            return;
        }
        String errString = AMapUtils.getGaodeLocationErrorString(aMapLocation, "gaode onLocationFail");
        locationFail(failType, aMapLocation, errString);
    }

    /**
     * Marks the SDK result as handled, then tries the cache. A cached coordinate is delivered as a
     * success and suppresses the failure; only a cache miss reaches notifyLocationFail.
     */
    private void locationFail(CTLocationFailType failType, AMapLocation aMapLocation, String error) {
        mSDKResultNotified = true;
        CTCoordinate2D coordinate2D = checkCachedCoordinate();
        //如果有缓存坐标，使用缓存坐标
        if (coordinate2D == null) {
            notifyLocationFail(failType, error);
        }
    }

    /**
     * Cache-only path: no SDK request and no timeout are started. A miss fails at once with
     * CacheExpire and an empty raw error code.
     */
    public void startLocatingUseCache(String bizType, int timeout, boolean needCtripCity, CTLocationListener locationListener, CTLocationType clientLocationType) {
        mStartTime = System.currentTimeMillis();
        mBizType = bizType;
        mListener = locationListener;
        mCanUseCache = true;
        mNeedCtripCity = needCtripCity && CTLocationUtil.getNeedCtripCity();
        mLocationType = clientLocationType;
        CTCoordinate2D cacheCoordinate = CTLocationUtil.getSDKCachedCoordinate();
        if (cacheCoordinate != null) {
            cacheCoordinate.fromCache = true;
            notifyCoordinateSuccess(cacheCoordinate, null);
        } else {
            callBackLocationFail(CTLocationFailType.CTLocationFailTypeCacheExpire, "", true, "cache expire");
        }

    }

    /**
     * onLocationReceived fires even when the request is already FINISHED or the coordinate is
     * null; only the coordinate delivery is gated.
     */
    protected void notifyCoordinateSuccess(CTCoordinate2D coordinate2D,AMapLocation aMapLocation) {
        if (mLocationResultListener != null) {
            mLocationResultListener.onLocationReceived();
        }
        if (mLocationStatus != CTBaseLocationClient.LocationStatus.FINISHED && coordinate2D != null) {
            innerCoordinateSuccess(coordinate2D);
        }
    }

    /**
     * Logs the success, posts the coordinate callbacks, then broadcasts. Reverse geocoding starts
     * inside the posted runnable, after all coordinate callbacks have run.
     */
    private void innerCoordinateSuccess(final CTCoordinate2D coordinate) {
        mCoordinate = coordinate;
        HashMap<String, Object> map = null;
        double timeEscape = 0;
        // mStartTime is positive only for the first success after a start, because
        // constructUBTData sets it to -1; later successes skip timing and logging.
        if (mStartTime > 0) {
            // Elapsed seconds as a float, e.g. start 1000 ms and success 3500 ms gives 2.5.
            timeEscape = (System.currentTimeMillis() - mStartTime) / 1000f;
            map = constructUBTData(mCoordinate, false);
            BaseLocation.sendLocationSuccess(map, timeEscape);
            LocationLogUtil.updateUBTGlobalGPSInfo(String.valueOf(coordinate.latitude), String.valueOf(coordinate.longitude));
        }
        final HashMap<String, Object> finalLogData = map;
        final double finalEscape = timeEscape;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Built from mCoordinate at run time, so a newer success stored before this
                // runnable runs would be the one delivered; one clone is shared by the primary and
                // extra listeners.
                CTCoordinate2D coord = mCoordinate == null ? null : mCoordinate.clone();
                if (mListener != null) {
                    mListener.onCoordinateSuccess(coord);
                }
                if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                    for (CTLocationListener locationListener : mExtraLocationListeners) {
                        locationListener.onCoordinateSuccess(coord);
                        try {
                            // For each extra listener the same map is re-sent with fromCache set
                            // to 2, so there is one extra success log per extra listener. An empty
                            // map from a repeat success sends nothing.
                            if (finalLogData != null && !finalLogData.isEmpty()) {
                                finalLogData.put("fromCache", 2);
                                BaseLocation.sendLocationSuccess(finalLogData, finalEscape);
                            }
                        } catch (Exception ex) {
                            //ignore
                        }
                    }
                }
                //开始逆地理解析
                reverseGeoCodingV2(coordinate);
            }
        });
        // Runs on the caller's thread, so the broadcast usually goes out before the posted
        // listener callbacks.
        BaseLocation.sendCoordinateBroadcast(mContext, mCoordinate.latitude, mCoordinate.longitude);
        LocationResultCheck.getInstance().checkLocationDistanceAbnormal(coordinate, System.currentTimeMillis());
    }

    /**
     * 定位失败回调，失败原因
     * @param type
     * @param error
     */
    protected void notifyLocationFail(CTLocationFailType type, String error) {
        // The backup switch is read at the time of each failure, not at request start.
        backupLocationIsOpen = CTLocationConfig.isOverseaBackUpLocationEnable();
        if (backupLocationIsOpen) {
            backupLocation(error);
        } else {
            callBackLocationFail(type, error, true, "gaode location fail");
        }
    }

    /**
     * Creates a fresh Baidu client per failure with the same business type, timeout and sequence
     * id. rawFailType carries the Gaode error string into the failure log, which is marked isGaoDe
     * "0".
     */
    private void backupLocation(final String rawFailType) {
        CTSimpleBDLocationClient baiduLocationClient = new CTSimpleBDLocationClient(mContext);
        baiduLocationClient.startLocating(mBizType, mTimeout, getSequenceId(), new CTLocationListener() {
            @Override
            public void onLocationFail(CTLocationFailType type) {
                callBackLocationFail(type,rawFailType,false,"");
            }

            @Override
            public void onCoordinateSuccess(CTCoordinate2D coord) {
                // Mirrors the Gaode success path: caches the coordinate and updates the last one
                // before notifying, so reverse geocoding follows as usual.
                if (coord != null) {
                    CTLocationUtil.setCachedCoordinate(coord);
                    // 更新最后一次坐标
                    CTLocationUtil.setOrUpdateLastCoordinate(coord);
                    notifyCoordinateSuccess(coord, null);
                } else {
                    callBackLocationFail(CTLocationFailType.CTLocationFailTypeCoordinate, rawFailType, false, "baidu backup coordinate is null");
                }
            }
        });
    }
    /**
     * The status change and timeout cancel happen once, but the failure callbacks and logs run on
     * every call, even after the request has FINISHED.
     */
    private void callBackLocationFail(final CTLocationFailType failType, final String rawErrorCode, boolean isGaoDe,String reason) {
        if (mLocationStatus != CTBaseLocationClient.LocationStatus.FINISHED) {
            mLocationStatus = CTBaseLocationClient.LocationStatus.FINISHED;
            clearAllTimeout();
        }
        if (mLocationResultListener != null) {
            mLocationResultListener.onLocationFailed();
        }
        innerLocationFail(failType, rawErrorCode,isGaoDe,reason);
    }

    /**
     * Listener callbacks are posted, while the failure log and broadcast run synchronously on the
     * calling thread.
     */
    private void innerLocationFail(final CTLocationFailType failType, final String rawErrorCode, boolean isGaoDe,String reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationFail(failType);
                }
                if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                    for (CTLocationListener locationListener : mExtraLocationListeners) {
                        locationListener.onLocationFail(failType);
                    }
                }
                //回调需要做清理,定位失败的时候需要清理定位参数
                cleanExtraLocationListener();
            }
        });
        final HashMap<String, Object> logData = new HashMap<>();
        // Numeric form of the failure type, used as the broadcast code next to the enum's string
        // form.
        int formatTypeCode = LocationLogUtil.formatTypeCode(failType);
        logData.put("appid", FileUtil.getAppId(mContext));
        logData.put("rawErrorCode", rawErrorCode);
        logData.put("isGaoDe", isGaoDe ? "1" : "0");
        LocationLogUtil.logLocationFail(failType, mBizType, mLocationType, getSequenceId(), reason, logData, mStartTime);
        BaseLocation.sendLocationFailBroadcast(mContext, String.valueOf(formatTypeCode),String.valueOf(failType));
    }

    /**
     * Has the side effect of delivering a cache hit as a success with fromCache set; the returned
     * value tells callers whether they still need to locate or fail.
     */
    protected CTCoordinate2D checkCachedCoordinate() {
        CTCoordinate2D coordinate2D = CTLocationUtil.getSDKCachedCoordinate();
        if (coordinate2D != null) {
            coordinate2D.fromCache = true;
            notifyCoordinateSuccess(coordinate2D, null);
        }
        return coordinate2D;
    }
    /**
     * Requires both a cached address and a cached city. It returns true even if
     * notifyGeoAddressAndCtripCity delivers nothing because the request is already FINISHED.
     */
    private boolean checkCachedGeoAddressAndCtripCity() {
        CTGeoAddress cachedGeoAddress = CTLocationUtil.getSDKCachedGeoAddress();
        CTCtripCity cachedCtripCity = CTLocationUtil.getSDKCachedCtripCity();
        if ((cachedGeoAddress != null) && (cachedCtripCity != null)) {
            notifyGeoAddressAndCtripCity(cachedGeoAddress, cachedCtripCity);
            return true;
        } else {
            return false;
        }
    }

    // 客户端超时，按定位超时失败处理
    private void fireClientTimeout() {
        // Uses raw error "-1" and goes through notifyLocationFail, so with the oversea backup
        // enabled a timeout still tries the Baidu client.
        notifyLocationFail(CTLocationFailType.CTLocationFailTypeTimeout, "-1");
    }

    protected void fireLocationFailTypeManualTypeNotAllow() {
        callBackLocationFail(CTLocationFailType.CTLocationFailTypeManualTypeNotAllow, "", true, "ctrip location key invalid, ManualTypeNotAllow");
    }

    /**
     * Invalid coordinates end the flow silently, so no address, city or failure callback follows
     * them.
     */
    protected void reverseGeoCodingV2(final CTCoordinate2D requestCoordinate) {
        if (!CTLocationUtil.isValidLocation(requestCoordinate)) {
            return;
        }
        // The cache is used only when the caller allowed it and both address and city are cached;
        // otherwise a network lookup is made.
        if (mCanUseCache && checkCachedGeoAddressAndCtripCity()) {
            HashMap<String, Object> map = new HashMap();
            map.put("sequenceId", getSequenceId());
            map.put("fromCache", 1);
            map.put("biztype", getBizType() == null ? "" : getBizType());
            map.put("locationPolicy", CTLocationConfig.getLocationPolicy().getDescription());
            // Records that the address came from cache (fromCache 1), with an empty biztype when
            // none is set.
            LocationLogUtil.logMonitor("o_lbs_from", 1, map);
        } else {
            CTLocationUtil.LocationRequestCallback callback = new CTLocationUtil.LocationRequestCallback() {
                @Override
                public void onFinish(CTCoordinate2D finishCoordinate, CTGeoAddress geoAddress, CTCtripCity ctripCity) {
                    // With neither result returned, cached data is tried before failing with
                    // CtripCity. A partial result (address or city alone) counts as success.
                    if (geoAddress == null && ctripCity == null) {
                        if (!checkCachedGeoAddressAndCtripCity()) {
                            callBackLocationFail(CTLocationFailType.CTLocationFailTypeCtripCity, "", true, "lbs ctrip city fail");
                        }
                    } else {
                        // Caches are updated before the callback, so a later cache-based reverse
                        // geocode sees these values.
                        if (geoAddress != null) {
                            CTLocationUtil.setCachedGeoAddress(geoAddress);
                        }
                        if (ctripCity != null) {
                            CTLocationUtil.setCachedCtripCity(ctripCity);
                            CTLocationUtil.setOrUpdateLastCity(ctripCity);

                        }
                        // 更新了缓存的地址和坐标之后再回调
                        notifyGeoAddressAndCtripCity(geoAddress, ctripCity);
                    }
                }
            };
            // mNeedCtripCity is passed so the lookup knows whether a city is required; the
            // callback may run on another thread, which is why every delivery is posted.
            CTLocationUtil.getCtripCityFromCoordinate(mBizType, mSequenceId, requestCoordinate, true, mNeedCtripCity, callback);
        }
    }

    /**
     * Final delivery of a request; it needs at least one of address or city and runs at most once,
     * because it sets FINISHED before posting.
     */
    protected void notifyGeoAddressAndCtripCity(final CTGeoAddress geoAddress, final CTCtripCity ctripCity) {
        if ((mLocationStatus != CTBaseLocationClient.LocationStatus.FINISHED)
                && (geoAddress != null || ctripCity != null)) {
            mLocationStatus = CTBaseLocationClient.LocationStatus.FINISHED;
            clearAllTimeout();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTGeoAddress address = null;
                    if (geoAddress != null) {
                        address = geoAddress.clone();
                    }
                    CTCtripCity city = null;
                    if (ctripCity != null) {
                        city = ctripCity.clone();
                    }
                    // Order per listener: address, then the combined address/city callback, then
                    // city. A missing city becomes onLocationFail(CtripCity) only when a city was
                    // required, even if an address was delivered.
                    if (mListener != null) {
                        if (address != null) {
                            mListener.onGeoAddressSuccess(address);
                        }
                        if (address != null || city != null) {
                            mListener.onLocationGeoAddressAndCtripCity(address, city);
                        }
                        if (city != null) {
                            mListener.onLocationCtripCity(city);
                        } else {
                            if (mNeedCtripCity) {
                                mListener.onLocationFail(CTLocationFailType.CTLocationFailTypeCtripCity);
                            }
                        }
                    }
                    if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                        for (CTLocationListener locationListener : mExtraLocationListeners) {
                            if (address != null) {
                                locationListener.onGeoAddressSuccess(address);
                            }
                            if (address != null || city != null) {
                                locationListener.onLocationGeoAddressAndCtripCity(address, city);
                            }
                            if (city != null) {
                                locationListener.onLocationCtripCity(city);
                            } else {
                                if (mNeedCtripCity) {
                                    locationListener.onLocationFail(CTLocationFailType.CTLocationFailTypeCtripCity);
                                }
                            }
                        }
                    }
                    // Extra listeners are dropped after the final delivery, so they get no
                    // callbacks from later requests.
                    cleanExtraLocationListener();
                }
            });

        }
    }


    /**
     * Returns an empty map when mStartTime is not positive. Otherwise it fills the log fields and
     * consumes mStartTime, so only the first success per start is logged with these details.
     */
    private HashMap<String, Object> constructUBTData(CTCoordinate2D coordinate2D, boolean isFromMock) {
        HashMap<String, Object> map = new HashMap();
        String provider = coordinate2D.provider;
        if (mStartTime > 0) {
            map.put("appid", FileUtil.getAppId(mContext));
            map.put("latitude", String.valueOf(coordinate2D.latitude));
            map.put("longitude", String.valueOf(coordinate2D.longitude));
            map.put("provider", provider);
            map.put("source", coordinate2D.source);
            map.put("accuracy", String.valueOf(coordinate2D.accuracy));
            // A null coordinate type is logged as UNKNOWN instead of failing.
            map.put("coordinateType", (coordinate2D.coordinateType == null ? CTCoordinateType.UNKNOWN : coordinate2D.coordinateType).getValue());
            map.put("sequenceId", getSequenceId());

            // Only called with false here, so fromCache is 1 for cached coordinates and 0 for
            // fresh ones.
            if (isFromMock) {
                map.put("fromCache", 2);
            } else {
                map.put("fromCache", coordinate2D.fromCache ? 1 : 0);
            }
            map.put("locationType", mLocationType.name());
            // True only for a Force request answered from cache.
            map.put("overThreshold", mLocationType == CTLocationType.Force && coordinate2D.fromCache);
            if (mLocationType == CTLocationType.Force) {
                // Converted from milliseconds to whole seconds, e.g. 300000 becomes "300".
                map.put("threshold", "" + (CTLocationUtil.getUseLocationRateDuration() / 1000L));
            }
            String locateBizTypeConverted = LocationLogUtil.formatLocationBizType(mBizType);
            map.put("biztype", locateBizTypeConverted);
            map.put("bdLocationHighAccuracy", "0");
            map.put("currentTimeZone", TimeZone.getDefault().getID());
            map.put("locationPolicy", CTLocationConfig.getLocationPolicy().getDescription());
            map.put("backupLocationIsOpen", backupLocationIsOpen ? "1" : "0");

            mStartTime = -1;
        }

        return map;
    }

    public String getBizType() {
        return mBizType;
    }

    public long getSequenceId() {
        return mSequenceId;
    }


    /**
     * Single slot that replaces any previous listener. It gets onLocationReceived on each
     * coordinate notify and onLocationFailed on each failure callback.
     */
    public void registerLocationReceivedListener(OnLocationResultListener onLocationResultListener) {
        mLocationResultListener = onLocationResultListener;
    }

    public void setBizType(String bizType){
        mBizType = bizType;
    }

    /**
     * Read when the SDK request starts and in every log record, so it should be set before
     * startLocating.
     */
    public void setSequenceId(long sequenceId){
        mSequenceId = sequenceId;
    }

}
