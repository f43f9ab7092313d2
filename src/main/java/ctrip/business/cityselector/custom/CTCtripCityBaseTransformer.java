/*
 * Converts a located address and its city data into a selector city model. Subclasses decide which
 * recommended position to use and which source type to stamp on the model. The address is also
 * stored on the model as JSON extension data.
 */
package ctrip.business.cityselector.custom;

import androidx.annotation.Nullable;

import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class CTCtripCityBaseTransformer implements CTCtripCityTransformer {
    @Override
    public CTCitySelectorCityModel accept(CTGeoAddress address, CTCtripCity city) {
        // Returns null when either input is null or when model creation yields null.
        if(city == null || address == null) {
            return null;
        }
        CTCitySelectorCityModel model = CTCitySelectorCityModel.create(address, getRecommendPosition(city));
        if(model == null) {
            return null;
        }
        model.setSourceType(getSourceType());

        try {
            // The extension is stored as the string {"address": {...}}; on a JSONException the
            // model is still returned, only without an extension.
            JSONObject addressExtension = address.toJSONObjectForHybrid();
            JSONObject extension = new JSONObject();
            extension.put("address", addressExtension);
            model.setExtension(extension.toString());
        } catch (JSONException ignored) {

        }
        return model;
    }

    /**
     * 转换地址类型
     * @return 转换后的地址类型
     */
    public abstract String getSourceType();

    /**
     * 获取推荐位置
     * @param city 城市
     * @return 推荐位置
     */
    @Nullable
    abstract CTCtripCity.RecommendPosition getRecommendPosition(CTCtripCity city);
}
