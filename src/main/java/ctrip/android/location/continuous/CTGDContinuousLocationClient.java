/*
 * Adapts the AMap location SDK to the shared continuous-location base. The constructor builds an
 * AMapLocationClient on the application context, sets repeating high-accuracy options and attaches
 * a listener. That listener turns each callback into a CTCoordinate2D success or a failure through
 * the base callbacks. Start and stop act only on a real change of the SDK's started state and keep
 * isLocating in step; release stops and destroys the SDK client.
 */
package ctrip.android.location.continuous;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTLocation;
import ctrip.android.location.gaode.AMapUtils;

public class CTGDContinuousLocationClient extends ContinuousBaseLocation {

  private AMapLocationClient mLocationClient;

  public CTGDContinuousLocationClient(Context context) {
    mContext = context;

    // Any exception here is swallowed; if construction or option setup fails the listener is never
    // attached, and a null client leaves start and stop as no-ops.
    try {
      mLocationClient = new AMapLocationClient(context.getApplicationContext());
      mLocationClient.setLocationOption(getLocationOption());
      setLocationListener();
    } catch (Exception e) {
    }
  }

  private void setLocationListener() {
    mLocationClient.setLocationListener(new AMapLocationListener() {
      @Override public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
          // Error code 0 is the SDK's success value; any other code is passed on as a string
          // together with the SDK's error text.
          if (aMapLocation.getErrorCode() == 0) {
            CTCoordinate2D ctCoordinate2D = new CTCoordinate2D(aMapLocation.getLongitude(),
                aMapLocation.getLatitude(),aMapLocation.getAccuracy());

            ctCoordinate2D.coordinateType = AMapUtils.AMapCoordTypeToCTCoordinateType(aMapLocation);
            // Example: provider "lbs" with location type 5 gives "gaode_lbs_5".
            ctCoordinate2D.provider = "gaode_" + aMapLocation.getProvider() + "_"
                + String.valueOf(aMapLocation.getLocationType());
            // The timestamp is the device clock at callback time, which the base class later
            // checks against the cache validity window.
            ctCoordinate2D.setTimestampFromUpdate(System.currentTimeMillis());
            ctCoordinate2D.setAltitude(aMapLocation.getAltitude());
            // fromWhere follows whatever countryType the new coordinate holds at this point;
            // anything but Domestic maps to WHERE_OUT_CN.
            if (ctCoordinate2D.countryType == CTCountryType.Domestic) {
              ctCoordinate2D.fromWhere = CTCoordinate2D.WHERE.WHERE_IN_CN;
            } else {
              ctCoordinate2D.fromWhere = CTCoordinate2D.WHERE.WHERE_OUT_CN;
            }

            locationSuccessCallback(ctCoordinate2D);
          } else {
            locationFailCallback(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate,String.valueOf(aMapLocation.getErrorCode()),
                    aMapLocation.getErrorInfo(),null);
          }
        } else {
          locationFailCallback(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate,"-1",
                  "AMapLocation is null",null);
        }
      }
    });
  }

  private AMapLocationClientOption getLocationOption() {
    AMapLocationClientOption option = new AMapLocationClientOption();
    //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    //可选，设置定位间隔。默认为2秒
    option.setInterval(1000);
    //可选，设置是否返回逆地理地址信息。默认是true
    option.setNeedAddress(false);
    //可选，设置是否使用缓存定位，默认为true
    option.setLocationCacheEnable(true);
    //可选，设置是否单次定位。默认是false
    option.setOnceLocation(false);
    //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
    option.setWifiActiveScan(true);
    //可选，设置是否开启可以模拟位置。默认为false，不开启，
    option.setMockEnable(false);

    return option;
  }

  @Override public void startContinuousLocation() {
    // The isStarted check keeps a second start from restarting the SDK, so isLocating changes only
    // on a real start.
    if (mLocationClient != null && !mLocationClient.isStarted()) {
      mLocationClient.startLocation();
      isLocating = true;

    }
  }

  @Override public void stopContinuousLocation() {
    if (mLocationClient != null && mLocationClient.isStarted()) {
      mLocationClient.stopLocation();
      isLocating = false;
    }
  }

  /**
   * After this the client is null, so later start and stop calls on this instance do nothing and a
   * new instance is needed to locate again.
   */
  public void release() {
    stopContinuousLocation();

    if (mLocationClient != null) {
      mLocationClient.onDestroy();
      mLocationClient = null;
    }
  }
}
