/*
 * Adapts the Baidu location SDK to the shared continuous-location base. The constructor builds a
 * LocationClient on the application context and registers a listener that turns each fix or
 * diagnostic into the base class's success or failure callback. It then applies options for
 * repeating requests. Start and stop act only when the SDK client exists and its started state
 * differs, and they keep isLocating in step so the manager does not start a running client twice.
 */
package ctrip.android.location.continuous;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationUtil;

public class CTBDContinuousLocationClient extends ContinuousBaseLocation {

  private static final String tag="CTBDContinuousLocationClient";

  private LocationClient mLocationClient;

  public CTBDContinuousLocationClient(Context context) {
    mContext = context;
    try {
      // If this throws, the error is logged and mLocationClient stays null, so option setup is
      // skipped and start and stop do nothing.
      mLocationClient = new LocationClient(context.getApplicationContext());
      mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
        @Override public void onReceiveLocation(BDLocation bdLocation) {

          if (bdLocation == null) {
            // location manager failed callback
            locationFailCallback(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, "-1", "BDLocation is null", null);
          } else {

            int locType = bdLocation.getLocType();

            // Only GPS, offline and network fix types count as a usable coordinate; any other type
            // goes to the failure path with the numeric type as the error code.
            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeNetWorkLocation) {
              CTCoordinate2D coordinate2D = CTLocationUtil.getCoordinateFromLocation(bdLocation);
              // fromWhere comes from the SDK's in-China flag; every other value maps to
              // WHERE_OUT_CN.
              coordinate2D.fromWhere = bdLocation.getLocationWhere() == BDLocation.LOCATION_WHERE_IN_CN ? CTCoordinate2D.WHERE.WHERE_IN_CN : CTCoordinate2D.WHERE.WHERE_OUT_CN;
              locationSuccessCallback(coordinate2D);
            }  else {
              locationFailCallback(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, String.valueOf(locType), bdLocation.getLocTypeDescription(), null);
            }
          }
        }

        // SDK diagnostic messages are also reported as failures, with the diagnostic location type
        // as the error code.
        @Override public void onLocDiagnosticMessage(int diagnosticLocType, int diagnosticType, String diagnosticMessage) {
          locationFailCallback(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate,String.valueOf(diagnosticLocType), diagnosticMessage,null);
        }

      });
    } catch (Exception exception) {
      Log.e(tag, "LocationClient init failed", exception);
    }
    if (mLocationClient != null) {
      initLocationOptions();
    }

  }

  @Override public void startContinuousLocation() {
    // The isStarted check makes repeated start calls no-ops, so isLocating is set only on a real
    // start.
    if (mLocationClient != null && !mLocationClient.isStarted()) {
      mLocationClient.start();

      isLocating = true;
    }
  }

  @Override public void stopContinuousLocation() {
    if (mLocationClient != null && mLocationClient.isStarted()) {
      mLocationClient.stop();

      isLocating = false;
    }
  }

  /**
   * Must run after mLocationClient is built, since it writes the options straight into that
   * client; the constructor calls it only when construction succeeded.
   */
  private void initLocationOptions() {
    LocationClientOption option = new LocationClientOption();

    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
    // LocationMode.Hight_Accuracy：高精度；
    // LocationMode. Battery_Saving：低功耗；
    // LocationMode. Device_Sensors：仅使用设备；

    option.setCoorType("gcj02"); //百度坐标系转高德坐标系

    option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
    // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
    // 如果设置非0，需设置1000ms以上才有效
    option.setIsNeedAddress(false);//get addr
    option.setIsNeedAltitude(true);//获取当前的高度
    option.setIsNeedLocationPoiList(false);//get poi_id
    option.setOpenGps(true);//可选，设置是否使用gps，默认false
    // 使用高精度和仅用设备两种定位模式的，参数必须设置为true
    option.setLocationNotify(true);
    option.setIgnoreKillProcess(true);//定位SDK内部是一个service，并放到了独立进程。
    // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

    mLocationClient.setLocOption(option);

  }



}
