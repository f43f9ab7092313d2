/*
 * Shows the device's position on a Baidu map, or passes it to a callback, by combining fixes from
 * a LocationClient with compass heading from the orientation sensor. The constructors register
 * this object as the location listener and start the sensor right away. A click sets the location
 * options and starts the client. Each fix stores latitude, longitude and accuracy and pushes them
 * to the map's location layer, and the first fix after construction or a click also notifies the
 * callback and moves the camera. Sensor events reuse the stored fix so that heading redraws keep
 * the position, and stopLocation undoes the registrations.
 */
package ctrip.android.map.baidu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.foundation.util.LogUtil;
import ctrip.geo.convert.GeoType;

/**
 * 百度地图定位
 */
@Deprecated
public class CBaiduMapLocation implements SensorEventListener, View.OnClickListener, BDLocationListener {
    public interface OnMyLocationCallback {

        void getMyLocation(CtripMapLatLng location);

    }

    /**
     * Null when built with the callback constructor, so every map update below checks it first.
     */
    private BaiduMap mBaiduMap;
    // 定位相关
    private LocationClient mLocationClient;
    private BitmapDescriptor mCurrentMarker;

    /**
     * Set only by the callback constructor; it receives just the first fix after construction or
     * after each click.
     */
    private OnMyLocationCallback mLocationCallback;
    /**
     * True at construction and on every click, and cleared by the first fix that follows, so the
     * callback and camera move run once per start.
     */
    private boolean mFirstLocate;// 首次定位
    /**
     * The last fix is kept in these three fields because onSensorChanged rebuilds the location
     * data from them whenever the heading changes.
     */
    private double mCurrentLat;
    private double mCurrentLng;
    private float mCurrentAccracy;

    private SensorManager mSensorManager;
    /**
     * Previous raw heading reading, used to ignore changes of one degree or less.
     */
    private double mLastSensorX = 0;
    private int mCurrentDirection = 0;

    public CBaiduMapLocation(Context context, BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        mFirstLocate = true;
        mBaiduMap.setMyLocationEnabled(true);
        // 自定义的图标
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_location);
        // NORMAL mode with direction enabled and the custom marker, so the heading set from sensor
        // events rotates the icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
        // If construction throws, mLocationClient stays null; onClick then returns early and
        // stopLocation skips the client.
        try {
            mLocationClient = new LocationClient(context);
        } catch (Exception e) {
            LogUtil.e("CBaiduMapLocation", "CBaiduMapLocation exception", e);
        }
        if (mLocationClient != null) {
            mLocationClient.registerLocationListener(this);// 注册监听函数
        }

        // 注册传感器监听事件，为了获取朝向数据
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The sensor starts before any location request, so heading updates can reach the map
        // before the first fix, using zero coordinates.
        startSensorService();
    }

    /**
     * Without a map, only the callback receives results; every map branch is skipped.
     */
    public CBaiduMapLocation(Context context, OnMyLocationCallback locationCallback) {
        mFirstLocate = true;

        try {
            mLocationClient = new LocationClient(context);
        } catch (Exception e) {
            LogUtil.e("CBaiduMapLocation", "CBaiduMapLocation exception", e);
        }
        if (mLocationClient != null) {
            mLocationClient.registerLocationListener(this);// 注册监听函数
        }
        mLocationCallback = locationCallback;
        // 注册传感器监听事件，为了获取朝向数据
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        startSensorService();
    }

    public void startSensorService() {

        if (mSensorManager != null) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopSensorService() {

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        double x = event.values[SensorManager.DATA_X];

        // The threshold compares consecutive readings because mLastSensorX is updated on every
        // event: 90.4 then 91.0 differ by 0.6 and are ignored, while 90.4 then 91.6 differ by 1.2
        // and set the heading.
        if (Math.abs(x - mLastSensorX) > 1.0) {
            // The cast truncates, so 91.6 becomes 91.
            mCurrentDirection = (int) x;

            if (mBaiduMap != null) {
                MyLocationData locationData = new MyLocationData.Builder().accuracy(mCurrentAccracy)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(mCurrentDirection).latitude(mCurrentLat).longitude(mCurrentLng).build();

                mBaiduMap.setMyLocationData(locationData);

            }
        }
        mLastSensorX = x;
    }

    @Override
    public void onClick(View v) {

        if (mLocationClient == null) {
            return;
        }
        // Re-arming the flag makes the next fix re-centre the map and notify the callback again.
        mFirstLocate = true;
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Fixes are requested every 1000 milliseconds, with GPS on and bd09ll coordinates.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 定位SDK监听函数
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        // A null fix is ignored and the previous values stay in place.
        if (bdLocation == null) {
            return;
        }

        // 构造定位数据
        mCurrentLat = bdLocation.getLatitude();
        mCurrentLng = bdLocation.getLongitude();
        mCurrentAccracy = bdLocation.getRadius();

        // 更新自身位置
        if (mBaiduMap != null) {
            MyLocationData locationData = new MyLocationData.Builder().accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection).latitude(mCurrentLat).longitude(mCurrentLng).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locationData);
        }

        if (mFirstLocate) {
            mFirstLocate = false;

            if (mLocationCallback != null) {
                CtripMapLatLng latLng = new CtripMapLatLng();
                latLng.setLatLng(mCurrentLat, mCurrentLng);
                // Tagged BD09 to match the bd09ll type requested in onClick.
                latLng.setCoordinateType(GeoType.BD09);
                mLocationCallback.getMyLocation(latLng);
            }
            // 刷新地图中心点到个人位置
            if (mBaiduMap != null) {
                // The map's current zoom is passed so that re-centring keeps the zoom the user has
                // chosen.
                animateMapToMyLocation(
                        new LatLng(mCurrentLat, mCurrentLng), mBaiduMap.getMapStatus().zoom);
            }
        }
    }

    private void animateMapToMyLocation(LatLng locationLatLng, float zoom) {
        // 刷新地图中心点到个人位置
        if (locationLatLng != null && mBaiduMap != null) {
            float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
            float minZoomLevel = mBaiduMap.getMinZoomLevel();
            // A zoom outside the map's range falls back to 18; for example, if the maximum is 21,
            // a zoom of 25 becomes 18.
            if (zoom > maxZoomLevel || zoom < minZoomLevel) {
                zoom = 18f;
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(locationLatLng).zoom(zoom);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            mFirstLocate = false;
        }
    }

    /**
     * Disables the location layer, detaches the listener, stops the client and unregisters the
     * sensor.
     */
    public void stopLocation() {

        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }

        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
        }
        stopSensorService();
    }
}
