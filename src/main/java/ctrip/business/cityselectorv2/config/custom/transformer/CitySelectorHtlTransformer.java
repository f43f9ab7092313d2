/*
 * Hotel variant of the transformer. It takes the HtlCurrentCity position and tags models with
 * SOURCE_TYPE_BASE. It is the fallback that CitySelectorConfig.Builder.build() applies when no
 * transformer was set.
 */
package ctrip.business.cityselectorv2.config.custom.transformer;

import ctrip.android.location.CTCtripCity;
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;

/**
 * 酒店定位转换实现，用于酒店定位-当前定位
 */
public class CitySelectorHtlTransformer extends BaseCitySelectorTransformer {

  @Override
  public String getSourceType() {
    return CitySelectorCityModel.SOURCE_TYPE_BASE;
  }

  @Override
  CTCtripCity.RecommendPosition getRecommendPosition(CTCtripCity ctCtripCity) {
    return ctCtripCity.HtlCurrentCity;
  }
}
