package ctrip.business.cityselectorv2.utils

import com.alibaba.fastjson.JSON
import ctrip.business.cityselectorv2.base.business.city.CsCityContext
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel

object CitySelectorBusinessUtils {

    /** Same city: both present with equal geo category and global id. */
    @JvmStatic
    fun isEqualsCity(left: CitySelectorCityModel?, right: CitySelectorCityModel?): Boolean {
        return left != null && right != null &&
            left.geoCategoryId == right.geoCategoryId && left.globalId == right.globalId
    }

    /** Whether the city is the selector's current (top) city, which is shown as selected. */
    @JvmStatic
    fun isEqualsCity(model: CitySelectorCityModel?, cityContext: CsCityContext): Boolean {
        val config = cityContext.sectionContext.citySelectorContext.config
        return isEqualsCity(model, config.selectorModel?.topCityModel?.cityModel)
    }

    /** The city a search page picked, from its JSON. */
    @JvmStatic
    fun parseCityModel(context: CitySelectorContext?, json: String?): CitySelectorCityModel? {
        if (json.isNullOrEmpty()) return null
        return JSON.parseObject(json, CitySelectorCityModel::class.java)
    }
}
