/*
 * Runs one locating attempt and reports its results. startLocating records a start time, arms two
 * main-thread timeouts, and then either serves a cached coordinate or calls the subclass's
 * startLocating(). A coordinate passed to notifyCoordinateSuccess cancels the coordinate timeout
 * and logs a success metric once per attempt. It then posts the coordinate to the main listener
 * and the extra listeners, and starts reverse geocoding. notifyGeoAddressAndCtripCity delivers the
 * address and city and ends the attempt. Failures, including either timeout firing, go through
 * notifyLcoationFail, which notifies listeners on the main thread, logs the failure and sends a
 * broadcast.
 */
package ctrip.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Subclasses must implement startLocating(), which this class calls when the caller disallows the
 * cache or no cached coordinate exists.
 */
abstract class CTBaseLocationClient extends BDAbstractLocationListener {

    /**
     * Message codes dispatched by mHandler. The coordinate timeout is a fixed 15000 ms and does
     * not depend on the timeout the caller passes.
     */
    private static final int MSG_CLIENT_TIMEOUT = 1;
    private static final int COORDINATE_TIMEOUT_INTERVAL = 15000;
    private static final int MSG_COORDINATE_TIMEOUT = 2;

    /**
     * Lower bound for the overall timeout: a caller value of 5000 becomes 20000, while 30000 stays
     * 30000.
     */
    private static final int MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL = 20000;
    protected static final String BD_NET_PROVIDER = "baidu_net";
    protected static final String MOCK_INTERNAL_PROVIDER = "internal_mock";
    protected static final String MOCK_SYS_PROVIDER = "sys_mock";
    protected static final String CACHE_PROVIDER = "cache";

    /**
     * Set when an attempt starts and reset to -1 once the success metric is built, so only the
     * first coordinate of an attempt is logged with an interval.
     */
    private long mStartTime;

    protected long mSequenceId;
    protected boolean mNeedCtripCity;
    protected Context mContext;

    protected CTLocationListener mListener;
    /**
     * Created on first registration and cleared and nulled by stopLocating, so extra listeners
     * only hear about the current attempt.
     */
    protected List<CTLocationListener> mExtraLocationListeners;

    /**
     * Not cleared by stopLocating, so it keeps receiving onLocationReceived and onLocationFailed
     * across attempts until it is replaced.
     */
    protected OnLocationResultListener mLocationResultListener;

    protected String mProvider;
    protected String mBizType;
    protected String mLocationID = "";
    /**
     * Reported together with mLocationID only when a coordinate is logged with withBdLocInfo set.
     */
    protected int mBdLocType = 0;

    /**
     * The posted delivery runnable reads this field again, so a newer coordinate stored before the
     * runnable runs is the one delivered.
     */
    protected CTCoordinate2D mCoordinate;

    public enum LocationStatus {
        STARTED,
        FINISHED,
    }

    /**
     * STARTED from construction; set to FINISHED by a geocoding result, a failure or stopLocating,
     * after which later coordinates and geocoding results are ignored.
     */
    LocationStatus mLocationStatus;

    protected boolean mCanUseCache;
    protected CTLocationType mLocationType = CTLocationType.Unsetted;
    protected OnLocationStatusChangeListener onLocationStatusChangeListener;

    /**
     * Bound to the main looper, so timeouts and all listener callbacks run on the main thread
     * whatever thread reports the result.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LocationLogUtil.d("BaseLocationClient handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_CLIENT_TIMEOUT:
                    fireClientTimeout();
                    break;
                case MSG_COORDINATE_TIMEOUT:
                    fireCoordinateTimeout();
                    break;
            }
        }
    };
    protected DiagnosticMessageModel mDiagnosticMessageModel;

    /**
     * A null or empty provider falls back to MOCK_INTERNAL_PROVIDER.
     */
    public CTBaseLocationClient(Context context, String provider) {
        mContext = context;
        if (TextUtils.isEmpty(provider)) {
            mProvider = MOCK_INTERNAL_PROVIDER;
        } else {
            mProvider = provider;
        }
        mLocationStatus = LocationStatus.STARTED;
    }

    /**
     * ArrayList.add keeps duplicates, so a listener registered twice receives every callback
     * twice.
     */
    public void registerExtraLocationListener(CTLocationListener l) {
        if (mExtraLocationListeners == null) {
            mExtraLocationListeners = new ArrayList<>();
        }
        mExtraLocationListeners.add(l);
    }

    /**
     * Null is ignored, and ArrayList.remove drops only the first occurrence of a duplicated
     * listener.
     */
    public void unRegisterExtraLocationListener(CTLocationListener l) {
        if (mExtraLocationListeners == null) {
            return;
        }
        if (l != null) {
            mExtraLocationListeners.remove(l);
        }
    }

    /**
     * Both messages are queued in one call. With a 5000 ms request, the coordinate timeout fires
     * at 15 s and the client timeout at 20 s unless they are cleared first.
     */
    protected void setStartTimeout(int timeout) {
        LocationLogUtil.d("===send timeout message===" + hashCode());
        int delay = timeout > MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL ? timeout : MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL;
        mHandler.sendEmptyMessageDelayed(MSG_CLIENT_TIMEOUT, delay);
        mHandler.sendEmptyMessageDelayed(MSG_COORDINATE_TIMEOUT, COORDINATE_TIMEOUT_INTERVAL);
    }

    protected void clearClientTimeout() {
        LocationLogUtil.d("===clearClientTimeout===" + hashCode());
        // removeMessages drops every queued message with this code, including duplicates from
        // repeated starts.
        mHandler.removeMessages(MSG_CLIENT_TIMEOUT);
    }

    protected void clearCoordinateTimeout() {
        LocationLogUtil.d("===clearCoordinateTimeout===" + hashCode());
        mHandler.removeMessages(MSG_COORDINATE_TIMEOUT);
    }

    protected void clearAllTimeout() {
        LocationLogUtil.d("===clearAllTimeout===" + hashCode());
        clearCoordinateTimeout();
        clearClientTimeout();
    }

    /**
     * Raw code "-1" marks timeout failures, as opposed to the default "0" used by the
     * single-argument overload.
     */
    protected void fireClientTimeout() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout, "-1");
    }

    /**
     * Fires 15 s after start if no coordinate has arrived. Because it goes through the normal
     * failure path, it ends the whole attempt even when the client timeout is longer.
     */
    protected void fireCoordinateTimeout() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, "-1");
    }

    protected void fireLocationFailTypeManualTypeNotAllow() {
        notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeManualTypeNotAllow);
    }

    /**
     * Returns an empty map when mStartTime is not positive. Otherwise it fills the map and sets
     * mStartTime to -1, so a second call in the same attempt yields an empty map.
     */
    private HashMap<String, Object> constructUBTData(CTCoordinate2D coordinate, boolean withBdLocInfo, boolean isFromBackgroup) {
        HashMap<String, Object> map = new HashMap<>();
        String gpsType = coordinate.provider;
        if (mStartTime > 0) {
            map.put("appid", FileUtil.getAppId(mContext));
            map.put("latitude", String.valueOf(coordinate.latitude));
            map.put("longitude", String.valueOf(coordinate.longitude));
            map.put("provider", gpsType);
            map.put("source", coordinate.source);
            map.put("accuracy", String.valueOf(coordinate.accuracy));
            map.put("coordinateType", (coordinate.coordinateType != null ? coordinate.coordinateType : CTCoordinateType.UNKNOWN).getValue());
            if (withBdLocInfo) {
                map.put("bdLocType", String.valueOf(mBdLocType));
                map.put("bdLocID", mLocationID);
            }
            map.put("sequenceId", getSequenceId());

            // fromCache is 2 for background delivery, otherwise 1 for a cached coordinate and 0
            // for a fresh one.
            if (isFromBackgroup) {
                map.put("fromCache", 2);
            } else {
                map.put("fromCache", coordinate.fromCache ? 1 : 0);
            }

            map.put("locationType", mLocationType.name());
            // True only for a Force request that was answered from the cache. The threshold
            // reported alongside it is the rate duration divided by 1000.
            map.put("overThreshold", mLocationType == CTLocationType.Force && coordinate.fromCache);
            if (mLocationType == CTLocationType.Force) {
                map.put("threshold", "" + CTLocationUtil.getUseLocationRateDuration() / 1000);
            }

            // Added only for fresh coordinates, and only when a config provider exists and enables
            // comparison with the system location.
            if (coordinate.fromCache == false
                    && CTLocationConfig.getLocationConfigProvider() != null
                    && CTLocationConfig.getLocationConfigProvider().isCompareToSystemLocationEnable()) {
                map.put("enableComparision",
                        true);
            }

            //增加biztype字段
            map.put("biztype", formatLocationBizType());
            map.put("bdLocationHighAccuracy", CTLocationConfig.isBdLocationHighAccuracy() ? "1" : "0");

            map.put("currentTimeZone", TimeZone.getDefault().getID());
            map.put("locationPolicy", CTLocationConfig.getLocationPolicy().getDescription());

            mStartTime = -1;
        }
        return map;
    }

    /**
     * Sends the map under the o_location_success event, with the interval in seconds.
     */
    private void sendLocationSuccess(HashMap<String, Object> map, double interval) {
        LocationLogUtil.logMonitor("o_location_success", interval, map);
    }

    /**
     * Builds the same fields as constructUBTData, minus the accuracy flag, time zone and policy.
     * It logs them itself and also updates the global GPS info, again only once per attempt.
     */
    private void logLocationMetrics(CTCoordinate2D coordinate, boolean withBdLocInfo, boolean isFromBackgroup) {
        String gpsType = coordinate.provider;
        if (mStartTime > 0) {
            HashMap map = new HashMap();
            map.put("appid", FileUtil.getAppId(mContext));
            map.put("latitude", String.valueOf(coordinate.latitude));
            map.put("longitude", String.valueOf(coordinate.longitude));
            map.put("provider", gpsType);
            map.put("source", coordinate.source);
            map.put("accuracy", String.valueOf(coordinate.accuracy));
            map.put("coordinateType", (coordinate.coordinateType != null ? coordinate.coordinateType : CTCoordinateType.UNKNOWN).getValue());
            if (withBdLocInfo) {
                map.put("bdLocType", String.valueOf(mBdLocType));
                map.put("bdLocID", mLocationID);
            }
            map.put("sequenceId", getSequenceId());

            if (isFromBackgroup) {
                map.put("fromCache", 2);
            } else {
                map.put("fromCache", coordinate.fromCache ? 1 : 0);
            }

            map.put("locationType", mLocationType.name());
            map.put("overThreshold", mLocationType == CTLocationType.Force && coordinate.fromCache);
            if (mLocationType == CTLocationType.Force) {
                map.put("threshold", "" + CTLocationUtil.getUseLocationRateDuration() / 1000);
            }

            if (coordinate.fromCache == false
                    && CTLocationConfig.getLocationConfigProvider() != null
                    && CTLocationConfig.getLocationConfigProvider().isCompareToSystemLocationEnable()) {
                map.put("enableComparision",
                        true);
            }

            //增加biztype字段
            map.put("biztype", formatLocationBizType());

            // Converts milliseconds to seconds: a 2350 ms wait gives 2.35.
            float interval = (System.currentTimeMillis() - mStartTime) / 1000.0f;
            LocationLogUtil.logMonitor("o_location_success", interval, map);
            LocationLogUtil.updateUBTGlobalGPSInfo(String.valueOf(coordinate.latitude), String.valueOf(coordinate.longitude));
            mStartTime = -1;
        }
    }

    /**
     * The result listener is told before the status check, so it hears about late or null
     * coordinates that are otherwise ignored.
     */
    protected void notifyCoordinateSuccess(final CTCoordinate2D coordinate, boolean withBdLocInfo) {
        LocationLogUtil.d("===notifyCoordinateSuccess===" + hashCode());
        if (mLocationResultListener != null) {
            mLocationResultListener.onLocationReceived();
        }
        if (mLocationStatus == LocationStatus.FINISHED || coordinate == null) {
            return;
        }
        // Only the coordinate timeout is cancelled here. The client timeout keeps running until
        // geocoding finishes or fails.
        clearCoordinateTimeout();
        innerCoordinateSuccess(coordinate, withBdLocInfo);
    }

    private void innerCoordinateSuccess(final CTCoordinate2D coordinate, final boolean withBdLocInfo) {
        mCoordinate = coordinate;

        final HashMap<String, Object> logData;
        final double interval;
        // Only the first coordinate of an attempt gets log data. Later ones leave logData null and
        // interval 0, so the extra-listener logging below is skipped.
        if (mStartTime > 0) {
            interval = (System.currentTimeMillis() - mStartTime) / 1000.0f;
            logData = constructUBTData(mCoordinate, withBdLocInfo, false);
            sendLocationSuccess(logData, interval);
            LocationLogUtil.updateUBTGlobalGPSInfo(String.valueOf(coordinate.latitude), String.valueOf(coordinate.longitude));
        } else {
            logData = null;
            interval = 0;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // One clone is shared by the main and extra listeners, so none of them sees later
                // changes to mCoordinate.
                final CTCoordinate2D coordinate2D = mCoordinate != null ? mCoordinate.clone() : null;
                if (mListener != null) {
                    mListener.onCoordinateSuccess(coordinate2D);
                }
                if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                    for (CTLocationListener locationListener : mExtraLocationListeners) {
                        LocationLogUtil.d("===mExtraLocationListener.onCoordinateSuccess===" + CTBaseLocationClient.this.hashCode());
                        locationListener.onCoordinateSuccess(coordinate2D);

                        // report the success once more, marked as delivered to an extra listener
                        try {
                            // The map is changed in place, so after the first extra listener
                            // fromCache stays 2. The catch keeps a logging exception from stopping
                            // delivery to the remaining listeners.
                            if (logData != null && !logData.isEmpty()) {
                                logData.put("fromCache", 2);
                                sendLocationSuccess(logData, interval);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Geocoding starts on the main thread after every listener has the coordinate,
                // using the parameter rather than the possibly newer mCoordinate.
                reverseGeoCodingV2(coordinate);
            }
        });
        //定位成功后，发送广播, 供外部使用
        sendCoordinateBroadcast(mCoordinate.latitude, mCoordinate.longitude);

        // Passes the current time so the distance check can relate this coordinate to earlier
        // ones.
        LocationResultCheck.getInstance().checkLocationDistanceAbnormal(coordinate, System.currentTimeMillis());
    }

    protected void notifyGeoAddressAndCtripCity(final CTGeoAddress geoAddress, final CTCtripCity ctripCity) {
        // A result with neither address nor city is ignored without ending the attempt, so the
        // client timeout can still fire.
        if (mLocationStatus == LocationStatus.FINISHED || (geoAddress == null && ctripCity == null)) {
            return;
        }
        LocationLogUtil.d("===notifyGeoAddressAndCtripCity===" + hashCode());
        // Set before posting, so a second result arriving before the runnable runs is rejected by
        // the check above.
        mLocationStatus = LocationStatus.FINISHED;
        clearAllTimeout();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // copy之后再通知外面，内部再更新也不会影响外部
                final CTGeoAddress geoAddress2 = geoAddress != null ? geoAddress.clone() : null;
                final CTCtripCity ctripCity2 = ctripCity != null ? ctripCity.clone() : null;

                if (mListener != null) {
                    if (geoAddress2 != null) {
                        mListener.onGeoAddressSuccess(geoAddress2);
                    }

                    if (null != geoAddress2 || null != ctripCity2) {
                        mListener.onLocationGeoAddressAndCtripCity(geoAddress2, ctripCity2);
                    }

                    // A missing city becomes a CtripCity failure only when the request needed a
                    // city. Address callbacks still go out first.
                    if (ctripCity2 != null) {
                        mListener.onLocationCtripCity(ctripCity2);
                    } else if (mNeedCtripCity) {
                        mListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                    }
                }

                if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                    LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListeners===" + CTBaseLocationClient.this.hashCode());
                    for (CTLocationListener locationListener : mExtraLocationListeners) {
                        if (geoAddress2 != null) {
                            LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListener onGeoAddressSuccess===" + CTBaseLocationClient.this.hashCode());
                            locationListener.onGeoAddressSuccess(geoAddress2);
                        }

                        if (null != geoAddress2 || null != ctripCity2) {
                            LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListener onLocationGeoAddressAndCtripCity===" + CTBaseLocationClient.this.hashCode());
                            locationListener.onLocationGeoAddressAndCtripCity(geoAddress2, ctripCity2);
                        }
                        if (ctripCity2 != null) {
                            LocationLogUtil.d("===notifyGeoAddressAndCtripCity mExtraLocationListener onLocationCtripCity===" + CTBaseLocationClient.this.hashCode());
                            locationListener.onLocationCtripCity(ctripCity2);
                        } else if (mNeedCtripCity) {
                            locationListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                        }
                    }
                }

                // Runs after delivery and clears the listeners, so each listener gets at most one
                // geocoding result per attempt.
                stopLocating();
            }
        });
    }

    protected void notifyLcoationFail(CTLocation.CTLocationFailType locationFailType) {
        // "0" is the raw error code recorded for failures without a provider code.
        notifyLcoationFail(locationFailType, "0");
    }

    protected void notifyLcoationFail(final CTLocation.CTLocationFailType locationFailType,
            String bdErrorCode) {

        LocationLogUtil.d("===notifyLocationFail===" + hashCode());

        if (openGaodeLocation()) {
            gaodeLocation(locationFailType, bdErrorCode);
        } else {
            // Later failures still post notifications. After stopLocating the listeners are gone,
            // so only the log and the broadcast still happen.
            if (mLocationStatus != LocationStatus.FINISHED) {
                mLocationStatus = LocationStatus.FINISHED;
                clearAllTimeout();
            }
            if (mLocationResultListener != null) {
                mLocationResultListener.onLocationFailed();
            }
            innerLocationFail(locationFailType, bdErrorCode, false, "");
        }
    }

    /**
     * Logging and the broadcast run at once on the calling thread, while listener callbacks wait
     * for the main thread.
     */
    private void innerLocationFail(final CTLocation.CTLocationFailType locationFailType,
            String bdErrorCode, boolean isGaode, String gaodeErrorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationFail(locationFailType);
                    // The main listener gets the diagnostic overload only when a model exists.
                    // Extra listeners always get it, possibly with null.
                    if (mDiagnosticMessageModel != null) {
                        mListener.onLocationFail(locationFailType, mDiagnosticMessageModel);
                    }
                }

                if (mExtraLocationListeners != null && mExtraLocationListeners.size() > 0) {
                    for (CTLocationListener locationListener : mExtraLocationListeners) {
                        locationListener.onLocationFail(locationFailType);
                        locationListener.onLocationFail(locationFailType, mDiagnosticMessageModel);
                    }
                }
                stopLocating();
            }
        });
        HashMap<String, Object> failExtra = new HashMap<>();
        // This code, not the raw provider code, becomes the failType extra of the failure
        // broadcast.
        int backResultCode = LocationLogUtil.formatTypeCode(locationFailType);
        failExtra.put("appid", FileUtil.getAppId(mContext));
        failExtra.put("rawErrorCode", bdErrorCode);
        failExtra.put("isGaoDe", isGaode ? "1" : "0");
        if (isGaode) {
            failExtra.put("gaodeErrorInfo", gaodeErrorCode);
        }

        // mStartTime is passed as is and may already be -1 if a success was logged earlier in the
        // attempt.
        LocationLogUtil.logLocationFail(locationFailType, mBizType, mLocationType, getSequenceId(), "location fail", failExtra, mStartTime);

        LocationLogUtil.d("onLocateFailed" + String.valueOf(backResultCode));

        sendLocationFailBroadcast(String.valueOf(backResultCode), String.valueOf(locationFailType));
    }

    /**
     * Returns null on a miss so the caller can start real locating. On a hit it flags the
     * coordinate as cached and delivers it synchronously.
     */
    protected CTCoordinate2D checkCachedCoordinate() {
        CTCoordinate2D cacheCoord = CTLocationUtil.getSDKCachedCoordinate();
        if (cacheCoord != null) {
            cacheCoord.fromCache = true;
            notifyCoordinateSuccess(cacheCoord, false);
        }
        return cacheCoord;
    }

    private boolean checkCachedGeoAddressAndCtripCity() {
        CTGeoAddress geoAddress = CTLocationUtil.getSDKCachedGeoAddress();
        CTCtripCity ctripCity = CTLocationUtil.getSDKCachedCtripCity();
        // Address and city must both be cached; either one alone counts as a miss.
        if (geoAddress != null && ctripCity != null) {
            notifyGeoAddressAndCtripCity(geoAddress, ctripCity);
            return true;
        }
        return false;
    }

    protected void reverseGeoCodingV2(CTCoordinate2D coordinate) {

        // An invalid coordinate skips geocoding entirely, leaving the attempt STARTED until the
        // client timeout fails it.
        if (!CTLocationUtil.isValidLocation(coordinate)) {
            return;
        }

        if (mCanUseCache && checkCachedGeoAddressAndCtripCity()) {
            HashMap<String, Object> tags = new HashMap<>();
            tags.put("sequenceId", getSequenceId());
            // The o_lbs_from event records that geocoding was answered from the cache.
            tags.put("fromCache", 1);
            LocationLogUtil.logMonitor("o_lbs_from", 1, tags);
        } else {
            CTLocationUtil.LocationRequestCallback callback = new CTLocationUtil.LocationRequestCallback() {
                @Override
                public void onFinish(CTCoordinate2D coordinateResult, CTGeoAddress geoAddress, CTCtripCity ctripCity) {
                    LocationLogUtil.d("LocationCallbackV2 onFinish cityModel:" + ctripCity);
                    LocationLogUtil.d("LocationCallbackV2 onFinish geoAddress:" + geoAddress);
                    // When the lookup returns nothing, the cache is tried even if the caller
                    // disallowed it. The attempt fails with CtripCity only if that also misses.
                    if (geoAddress == null && ctripCity == null) {
                        if (checkCachedGeoAddressAndCtripCity() == false) {
                            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                        }
                    } else {
                        // Results are cached before notification, so later attempts that allow the
                        // cache can reuse them.
                        if (geoAddress != null) {
                            CTLocationUtil.setCachedGeoAddress(geoAddress);
                        }
                        if (ctripCity != null) {
                            CTLocationUtil.setCachedCtripCity(ctripCity);
                            CTLocationUtil.setOrUpdateLastCity(ctripCity);
                        }

                        notifyGeoAddressAndCtripCity(geoAddress, ctripCity);
                    }
                }
            };

            CTLocationUtil.getCtripCityFromCoordinate(mBizType, mSequenceId, coordinate, true, mNeedCtripCity, callback);
        }
    }

    @Override
    public String toString() {
        return "provider:" + mProvider + " state:" + mLocationStatus;
    }

    /**
     * The start time and timeouts are set before the cache check because a cache hit calls
     * notifyCoordinateSuccess synchronously, which reads mStartTime. mNeedCtripCity is true only
     * when both the caller and the global setting ask for a city.
     */
    public void startLocating(String bizType, int timeout, boolean canUseCache, boolean needCtripCity, CTLocationListener listener, CTLocationType locationType) {
        LocationLogUtil.d("===startLocating===" + hashCode());
        mStartTime = System.currentTimeMillis();
        setStartTimeout(timeout);
        mListener = listener;
        mCanUseCache = canUseCache;
        mNeedCtripCity = needCtripCity ? CTLocationUtil.getNeedCtripCity() : false;
        mLocationType = locationType;

        // A cache hit skips the subclass provider; geocoding then follows from the posted delivery
        // runnable.
        if (!canUseCache) {
            startLocating();
        } else {
            CTCoordinate2D cacheCoord = checkCachedCoordinate();
            if (cacheCoord == null) {
                startLocating();
            }
        }
    }

    /**
     * Never calls the subclass provider. A cache miss fails at once with CacheExpire, and that
     * failure path also clears the timeouts armed above.
     */
    public void startLocatingUseCache(String bizType, int timeout, boolean needCtripCity, CTLocationListener listener, CTLocationType locationType) {
        LocationLogUtil.d("===startLocating===" + hashCode());
        mStartTime = System.currentTimeMillis();
        setStartTimeout(timeout);
        mListener = listener;
        mCanUseCache = true;
        mNeedCtripCity = needCtripCity ? CTLocationUtil.getNeedCtripCity() : false;
        mLocationType = locationType;

        CTCoordinate2D cacheCoord = CTLocationUtil.getSDKCachedCoordinate();
        if (cacheCoord != null) {
            cacheCoord.fromCache = true;
            notifyCoordinateSuccess(cacheCoord, false);
        } else {
            notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCacheExpire);
        }
    }

    public abstract void startLocating();

    /**
     * The system client runs only when a config provider exists and asks for backup. Otherwise the
     * listener is told of failure immediately.
     */
    protected void launchSystemLocating4Backup(SimpleLocationListener listener) {
        if (CTLocationConfig.getLocationConfigProvider() != null
                && CTLocationConfig.getLocationConfigProvider().needSystemLocationBackup()) {
            CTSystemLocationClient systemClient = new CTSystemLocationClient(mContext);
            systemClient.startLocating(listener);
        } else {
            if (listener != null) {
                listener.onLocationFailed();
            }
        }
    }

    public void startLocationManager() {

    }

    /**
     * Can be called repeatedly. It leaves mLocationResultListener and mCoordinate untouched.
     */
    public void stopLocating() {
        LocationLogUtil.d("===stopLocating===" + hashCode());
        mListener = null;
        if (mExtraLocationListeners != null) {
            mExtraLocationListeners.clear();
            mExtraLocationListeners = null;
        }
        clearAllTimeout();
        mLocationStatus = LocationStatus.FINISHED;
    }

    public void stopLocationManager() {

    }

    /**
     * 发送定位成功广播
     */
    private void sendCoordinateBroadcast(double latitude, double longitude) {
        if (mContext != null) {
            Intent intent = new Intent("ctrip.location.coordinate.success");
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 发送定位失败广播
     */
    private void sendLocationFailBroadcast(String errorType, String errorMsg) {
        // Sent only when both the code and the reason are non-empty.
        if (mContext != null && !TextUtils.isEmpty(errorType) && !TextUtils.isEmpty(errorMsg)) {
            Intent intent = new Intent("ctrip.location.coordinate.fail");
            intent.putExtra("failType", errorType);
            intent.putExtra("failReason", errorMsg);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 格式化，只保留定位需要的biztype部分
     */
    private String formatLocationBizType() {
        // Drops the text after the last '-': "hotel-list-detail" becomes "hotel-list", while
        // "flight" and null or empty values are returned unchanged.
        String biztypeTemp = mBizType;
        try {
            if (TextUtils.isEmpty(biztypeTemp)) {
                return biztypeTemp;
            }

            if (biztypeTemp.contains("-")) {
                int pos = biztypeTemp.lastIndexOf("-");
                if (pos >= 0) {
                    String biztypeTempFormat = biztypeTemp.substring(0, pos);
                    return biztypeTempFormat;
                }
                return biztypeTemp;
            }
        } catch (Exception e) {
        }
        return biztypeTemp;
    }

    private void gaodeLocation(CTLocation.CTLocationFailType locationFailType, String bdErrorCode) {
    }

    private boolean openGaodeLocation() {
        return false;
    }

    public String getBizType() {
        return mBizType;
    }

    protected long getSequenceId() {
        return mSequenceId;
    }

    public void registerLocationReceivedListener(OnLocationResultListener locationResultListener) {
        mLocationResultListener = locationResultListener;
    }

    public void setBizType(String bizType) {
        mBizType = bizType;
    }

    public void setOnLocationStatusChangeListener(OnLocationStatusChangeListener locationStatusChangeListener) {
        onLocationStatusChangeListener = locationStatusChangeListener;
    }

    protected void setSequenceId(long sequenceId) {
        mSequenceId = sequenceId;
    }

    /**
     * onLocationReceived is called for every coordinate notification, even after the attempt has
     * finished. onLocationFailed is called on the failure path of notifyLcoationFail.
     */
    public interface OnLocationResultListener {
        void onLocationReceived();

        void onLocationFailed();
    }


    public interface OnLocationStatusChangeListener {

        void onLocationStarted(CTBaseLocationClient locationClient);

        void onLocationFinished(CTBaseLocationClient locationClient);

    }
}
