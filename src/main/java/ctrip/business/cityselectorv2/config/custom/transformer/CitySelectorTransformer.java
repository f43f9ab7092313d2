package ctrip.business.cityselectorv2.config.custom.transformer;

import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;

/**
 * 处理定位结果字段和实际使用的目标字段不一致场景，由外部实现转换逻辑
 */
public interface CitySelectorTransformer {

  /**
   * 方案定义，主要由使用方实现
   *
   * @param geoAddress  MAP原始数据
   * @param ctCtripCity 转换后含推荐取值的数据
   * @return 使用方需要的模型数据
   */
  CitySelectorCityModel accept(CTGeoAddress geoAddress, CTCtripCity ctCtripCity);
}
