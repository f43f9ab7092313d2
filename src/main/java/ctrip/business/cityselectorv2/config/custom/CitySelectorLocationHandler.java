/*
 * Lets the business own location lookup: start() takes parameters, a callback and a needLoad flag,
 * reports a LocationStatus and a city model, and stop() ends it.
 */
package ctrip.business.cityselectorv2.config.custom;

import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;

import java.util.Map;

/**
 * 定位处理器，允许业务处理定位的时机和获取后的处理
 */
public interface CitySelectorLocationHandler {

  /**
   * 开始定位逻辑
   *
   * @param startParams startParams
   * @param callback    callback
   */
  void start(Map<String, Object> startParams, Callback callback, boolean needLoad);

  /**
   * 结束定位逻辑
   */
  void stop();

  /**
   * 定位结果回调
   */
  interface Callback {
    void onResult(LocationStatus status, CitySelectorCityModel data);
  }

  /**
   * Besides success and failure, a handler can report an in-progress state or a missing
   * permission.
   */
  enum LocationStatus {
    SUCCESS, LOADING, FAIL, NO_PERMISSION
  }
}
