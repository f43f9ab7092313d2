/*
 * Chooses the GS recommended position for a located city. When the biztype is named in the remote
 * new-location list, the first entry of the circle recommend map list is used. Otherwise the
 * city's GsCurrentCity is used.
 */
package ctrip.business.cityselector.custom;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import ctrip.android.location.CTCtripCity;
import ctrip.business.basecomponent.BaseComponent;

import java.util.List;

public class CTCtripCityGsTransformer extends CTCtripCityBaseTransformer {
    /**
     * Stays null with the no-argument constructor, so that instance always takes the GsCurrentCity
     * path.
     */
    private String biztype;

    public CTCtripCityGsTransformer() {
    }

    public CTCtripCityGsTransformer(String biztype) {
        this.biztype = biztype;
    }

    /**
     * 转换地址类型
     *
     * @return 转换后的地址类型
     */
    @Override
    public String getSourceType() {
        return BaseComponent.getConfig().getCityMappingModule().getCityGsType();
    }

    /**
     * 获取推荐位置
     *
     * @param city 城市
     * @return 推荐位置
     */
    @Nullable
    @Override
    CTCtripCity.RecommendPosition getRecommendPosition(CTCtripCity city) {
        if (!TextUtils.isEmpty(biztype)) {
            List<String> newBiztypeList = CTCtripCityTransformers.getNewLocationBiztypeList();
            for (String startWithStr : newBiztypeList) {
                // Matches by exact equality, not by prefix.
                if (biztype.equals(startWithStr)) {
                    List<CTCtripCity.RecommendPosition> gsRecommendList = city.getCircleRecommendMapList();
                    // A null or empty list yields no position, with no fallback to GsCurrentCity.
                    return gsRecommendList == null || gsRecommendList.isEmpty() ? null : gsRecommendList.get(0);
                }
            }
        }
        if (city.GsCurrentCity != null) {
            // Clears recReason on the city's own object, so any other holder of this city sees the
            // change.
            city.GsCurrentCity.recReason = null;
        }
        return city.GsCurrentCity;
    }
}
