package ctrip.business.cityselectorv2.business.service.location.bean

import ctrip.business.cityselectorv2.config.custom.CitySelectorLocationHandler
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel

/**
 * 定位结果
 */
class CsLocationResult(
    //定位结果状态
    val locationStates: CitySelectorLocationHandler.LocationStatus,
    //定位城市信息，可为null
    val citymodel: CitySelectorCityModel? = null,
)
