/*
 * Chooses the hotel recommended position for a located city. When the biztype is named in the
 * remote new-location list, the first entry of the circle recommend list is used. Otherwise the
 * city's HtlCurrentCity is used.
 */
package ctrip.business.cityselector.custom;

import android.text.TextUtils;

import ctrip.android.location.CTCtripCity;
import ctrip.business.basecomponent.BaseComponent;

import java.util.List;

public class CTCtripCityHtlTransformer extends CTCtripCityBaseTransformer {
    /**
     * Stays null with the no-argument constructor, so that instance always takes the
     * HtlCurrentCity path.
     */
    private String biztype;

    public CTCtripCityHtlTransformer() {
    }

    public CTCtripCityHtlTransformer(String bizType) {
        this.biztype = bizType;
    }

    /**
     * 转换地址类型
     *
     * @return 转换后的地址类型
     */
    @Override
    public String getSourceType() {
        return BaseComponent.getConfig().getCityMappingModule().getCityBaseType();
    }

    /**
     * 获取推荐位置
     *
     * @param city 城市
     * @return 推荐位置
     */
    @Override
    CTCtripCity.RecommendPosition getRecommendPosition(CTCtripCity city) {
        if (!TextUtils.isEmpty(biztype)) {
            List<String> newBiztypeList = CTCtripCityTransformers.getNewLocationBiztypeList();
            for (String startWithStr : newBiztypeList) {
                // Matches by exact equality, not by prefix.
                if (biztype.equals(startWithStr)) {
                    List<CTCtripCity.RecommendPosition> hotelCircleRecommendList = city.getCircleRecommendList();
                    // Unlike the GS variant this reads getCircleRecommendList; a null or empty
                    // list yields no position, with no fallback.
                    return hotelCircleRecommendList == null || hotelCircleRecommendList.isEmpty() ? null : hotelCircleRecommendList.get(0);
                }
            }
        }
        if (city.HtlCurrentCity != null) {
            // Clears recReason on the city's own object, so any other holder of this city sees the
            // change.
            city.HtlCurrentCity.recReason = null;
        }
        return city.HtlCurrentCity;
    }
}
