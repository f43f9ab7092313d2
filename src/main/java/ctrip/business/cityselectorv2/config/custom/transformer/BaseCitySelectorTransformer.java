/*
 * Turns a raw map address and its recommend-city result into a CitySelectorCityModel. Subclasses
 * choose which recommended position to use and which source type to tag the model with.
 */
package ctrip.business.cityselectorv2.config.custom.transformer;

import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础定位转换实现，处理通用定位模型处理
 */
public abstract class BaseCitySelectorTransformer implements CitySelectorTransformer {

  @Override
  public CitySelectorCityModel accept(CTGeoAddress geoAddress, CTCtripCity ctCtripCity) {
    // Both inputs must be non-null. The result is also null when create() yields null.
    if (ctCtripCity == null || geoAddress == null) {
      return null;
    }
    CitySelectorCityModel location =
        CitySelectorCityModel.create(geoAddress, getRecommendPosition(ctCtripCity));
    if (location == null) {
      return null;
    }
    location.sourceType = getSourceType();
    // The full address is stored as JSON under "address" in ext. If serialization fails, ext keeps
    // whatever create() set, and the model is still returned.
    try {
      JSONObject addressJson = geoAddress.toJSONObjectForHybrid();
      JSONObject extObj = new JSONObject();
      extObj.put("address", addressJson);
      location.ext = extObj.toString();
    } catch (JSONException e) {
      // ignore this exception
    }
    return location;
  }

  abstract CTCtripCity.RecommendPosition getRecommendPosition(CTCtripCity ctCtripCity);

  public abstract String getSourceType();
}
