/*
 * GS variant of the transformer. It takes the GsCurrentCity position from the recommend result and
 * tags models with SOURCE_TYPE_GS_DISTRICT. Callers normally get it through
 * CitySelectorTransformers.gs().
 */
package ctrip.business.cityselectorv2.config.custom.transformer;

import ctrip.android.location.CTCtripCity;
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;

/**
 * GS定位转换实现，取GsCurrentCity作为推荐位置
 */
public class CitySelectorGsTransformer extends BaseCitySelectorTransformer {

  @Override
  public String getSourceType() {
    return CitySelectorCityModel.SOURCE_TYPE_GS_DISTRICT;
  }

  @Override
  CTCtripCity.RecommendPosition getRecommendPosition(CTCtripCity ctCtripCity) {
    return ctCtripCity.GsCurrentCity;
  }
}
