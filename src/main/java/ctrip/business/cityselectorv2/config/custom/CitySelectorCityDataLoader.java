/*
 * Lets the integrator load city data: start() begins a load whose outcome arrives through
 * Callback.onResult as a Status and a model, and stop() ends it.
 */
package ctrip.business.cityselectorv2.config.custom;

import ctrip.business.cityselectorv2.data.bean.CitySelectorModel;

/**
 * 城市数据加载器，将数据加载交给接入方处理，便于缓存处理和数据处理
 */
public interface CitySelectorCityDataLoader {

  /**
   * 开始拉数据
   *
   * @param callback callback
   */
  void start(Callback callback);

  void stop();

  /**
   * 数据加载回调，加载结束通过异步回调返回结果，失败时忽略data字段
   */
  interface Callback {
    void onResult(Status status, CitySelectorModel data);
  }

  /**
   * 数据加载状态
   */
  enum Status {
    SUCCESS,
    FAIL
  }
}
