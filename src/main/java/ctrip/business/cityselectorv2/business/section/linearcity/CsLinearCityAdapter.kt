/*
 * Builds the city list adapter that draws default-type city entries as CsLinearCityWidget rows. It
 * registers one delegate, keyed by the CityDefault type value, when the adapter is constructed,
 * and each view that delegate creates is a new widget.
 */
package ctrip.business.cityselectorv2.business.section.linearcity

import android.content.Context
import android.view.View
import ctrip.business.cityselectorv2.base.business.city.BaseCsCityHolderDelegate
import ctrip.business.cityselectorv2.base.business.section.BaseCsAdapter
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel

/**
 * 线性布局城市列表Adapter
 */
class CsLinearCityAdapter : BaseCsAdapter() {
    init {
        addDelegate(
            CitySelectorCityModel.Type.CityDefault.value,
            object : BaseCsCityHolderDelegate() {
                override fun onCreateView(context: Context): View {
                    return CsLinearCityWidget(context)
                }
            }
        )
    }
}
