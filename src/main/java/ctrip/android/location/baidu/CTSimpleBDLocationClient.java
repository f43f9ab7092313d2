/*
 * Runs a single Baidu SDK location request and turns its first callback into one listener result.
 * startLocating stores the business tag, timeout, sequence id and listener, and creates and
 * configures the SDK client if none exists. It then registers this object as the SDK listener and
 * posts a timeout message to a Handler on the main thread. onReceiveLocation acts on the first
 * callback only: a success stores and reports the coordinate, while a failure falls back to the
 * SDK's cached coordinate or reports a mapped failure type. Either outcome clears the pending
 * timeout and posts a stop message, whose handler unregisters, stops and drops the client.
 */
package ctrip.android.location.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ctrip.android.location.BaseLocation;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.location.LocationLogUtil;

import java.util.HashMap;

public class CTSimpleBDLocationClient extends BDAbstractLocationListener {

    private static final String tag = "CTSimpleBDLocationClient";

    private static final int MSG_COORDINATE_TIMEOUT = 2;
    private static final int MSG_STOP_LOCATION = 3;

    private LocationClient mLocationClient;

    private Context mContext;
    /**
     * The coordinate system requested from the SDK is never changed, so coordinates from this
     * client are gcj02.
     */
    private String coorType = "gcj02";

    private String mBizType = "";

    private CTLocationListener mListener;
    /**
     * Milliseconds; replaced on each startLocating call.
     */
    private int timeOut = 15 * 1000;
    /**
     * Reset to false for each request and set by the first callback handled, so later callbacks
     * for the same request are ignored.
     */
    private boolean mSDKResultNotified = false;
    /**
     * Sequence id of the current request, copied into failure reports; -1 before the first
     * request.
     */
    private long seq = -1;

    public CTSimpleBDLocationClient(Context context) {
        this.mContext = context;
    }

    /**
     * Result code of the most recent SDK callback, kept between callbacks.
     */
    private int bdLocType;

    public void startLocating(String mBizType, int timeOut, long seq, CTLocationListener listener) {

        this.mBizType = mBizType;

        //定位超时，不能小于下层基础库配置的时间。
        this.timeOut = Math.max(timeOut, BaseLocation.getCoordinateTimeOut());

        mListener = listener;

        mSDKResultNotified = false;

        this.seq = seq;

        // The client is created lazily and set to null by stopLocating, so each request after a
        // stop builds a new one. Privacy agreement is set before construction, and if construction
        // fails the method returns before any timeout is posted.
        if (mLocationClient == null) {
            try {
                LocationClient.setAgreePrivacy(true);
                mLocationClient = new LocationClient(mContext);
            } catch (Exception e) {
                Log.e(tag, "LocationClient init exception");
            }
            if (mLocationClient == null) {
                return;
            }
        }


        try {
            initLocation();
            if (mLocationClient != null) {
                // Registration happens on every request and is undone by the unregister call in
                // stopLocating.
                mLocationClient.registerLocationListener(this);
                mLocationClient.start();
            }
            // After timeOut ms this fires fireClientTimeout, unless a notify call removes the
            // message first.
            mHandler.sendEmptyMessageDelayed(MSG_COORDINATE_TIMEOUT, this.timeOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Options are rebuilt on every request for a high-accuracy, GPS-enabled, single-shot fix
     * without address or POI data.
     */
    private void initLocation() {

        if (mLocationClient == null) {
            return;
        }

        LocationClientOption option = new LocationClientOption();
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        option.setCoorType(coorType);

        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(1000);

        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setOpenGps(true);

        //可选，设置是否使用卫星定位
        option.setOpenGnss(true);

        //可选，不需要地址信息
        option.setIsNeedAddress(false);

        //可选，不需要周边POI列表
        option.setIsNeedLocationPoiList(false);

        //可选，需要位置描述信息
        option.setIsNeedLocationDescribe(true);

        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setIgnoreKillProcess(true);

        //可选，设置是否收集Crash信息（崩溃报告），默认收集，即参数为false
        option.SetIgnoreCacheException(true);

        //可选，单次定位
        option.setOnceLocation(true);

        mLocationClient.setLocOption(option);

    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        if (location == null) {
            return;
        }
        try {

            String bdLocID = location.getLocationID();

            bdLocType = location.getLocType();
            // 网络、GPS、离线定位成功的结果类型
            if (bdLocType == 161 ||
                    bdLocType == 61 ||
                    bdLocType == 66) {

                // A getLocationWhere value of 1 maps to WHERE_IN_CN, and any other value maps to
                // WHERE_OUT_CN.
                CTCoordinate2D coordinate = CTLocationUtil.getCoordinateFromLocation(location);

                if (location.getLocationWhere() == 1) {
                    coordinate.fromWhere = CTCoordinate2D.WHERE.WHERE_IN_CN;
                } else {
                    coordinate.fromWhere = CTCoordinate2D.WHERE.WHERE_OUT_CN;
                }

                // The stop is posted to the main Handler, so it runs after this callback returns.
                // The coordinate is stored in both caches before the listener sees it.
                if (!mSDKResultNotified) {
                    mSDKResultNotified = true;
                    mHandler.sendEmptyMessage(MSG_STOP_LOCATION);
                    CTLocationUtil.setCachedCoordinate(coordinate);
                    CTLocationUtil.setOrUpdateLastCoordinate(coordinate);
                    notifyCoordinateSuccess(coordinate, true);
                }

            } else {
                if (!mSDKResultNotified) {
                    mSDKResultNotified = true;
                    // On an SDK failure, a previously cached coordinate is returned as a success
                    // marked fromCache, so the caller receives no failure.
                    CTCoordinate2D lastCachedCoordinate = CTLocationUtil.getSDKCachedCoordinate();
                    if (lastCachedCoordinate != null) {
                        lastCachedCoordinate.fromCache = true;
                        notifyCoordinateSuccess(lastCachedCoordinate, false);
                    } else {
                        //百度sdk定位返回失败
                        logBDLocationStatus("o_bd_location_fail", bdLocType, bdLocID);
                        CTLocation.CTLocationFailType failType = CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate;
                        // Codes from 502 to 699 inclusive are reported as a key error; any other
                        // failure code is reported as a coordinate failure.
                        if (bdLocType > 501 && bdLocType < 700) {
                            failType = CTLocation.CTLocationFailType.CTLocationFailTypeKeyError;
                        }
                        notifyLocationFail(failType);
                    }
                    mHandler.sendEmptyMessage(MSG_STOP_LOCATION);
                }
            }
        } catch (Exception e) {
            // Any exception while handling the result is reported as a coordinate failure.
            e.printStackTrace();
            notifyLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
        }
    }

    private void notifyCoordinateSuccess(CTCoordinate2D coordinate, boolean fromSDK) {
        if (mListener != null) {
            mListener.onCoordinateSuccess(coordinate);
        }
        clearCoordinateTimeout();

    }

    private void notifyLocationFail(CTLocation.CTLocationFailType failType) {
        if (mListener != null) {
            mListener.onLocationFail(failType);
        }
        clearCoordinateTimeout();
    }

    /**
     * Bound to the main looper, so timeout and stop handling run on the main thread whatever
     * thread the SDK callback uses.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COORDINATE_TIMEOUT:
                    fireClientTimeout();
                    break;
                case MSG_STOP_LOCATION:
                    stopLocating();
                    break;
            }
        }
    };

    /**
     * Reports a timeout failure only: the SDK client stays running and mSDKResultNotified is left
     * unchanged.
     */
    private void fireClientTimeout() {
        notifyLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout);
    }

    /**
     * Removes only the pending timeout; a queued stop message is unaffected.
     */
    private void clearCoordinateTimeout() {
        mHandler.removeMessages(MSG_COORDINATE_TIMEOUT);
    }

    /**
     * Setting the field to null makes the next startLocating build a new client. If the SDK throws
     * before that line, the exception is printed and the field keeps its old client.
     */
    private void stopLocating() {
        try {
            if (mLocationClient != null) {
                mLocationClient.unRegisterLocationListener(this);
                mLocationClient.stop();
                mLocationClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接上报
     */
    private void logBDLocationStatus(String eventName, int locType, String bdLocId) {

        // Every tag value here is a string, including the sequence id, and the metric value is a
        // constant 1, so each call counts one failure.
        HashMap<String, Object> map = new HashMap<>();
        map.put("bdLocType", String.valueOf(locType));
        map.put("bdLocID", bdLocId);
        map.put("sequenceId", String.valueOf(seq));
        map.put("provider", "backup_bd");
        map.put("biztype", mBizType);
        LocationLogUtil.logMonitor(eventName, 1, map);

    }


}
