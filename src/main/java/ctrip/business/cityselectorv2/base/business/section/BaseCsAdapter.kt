/*
 * Base list adapter for one section's cities. It reads each row's view type from its
 * CitySelectorCityModel, and it can replace a single row or the whole list.
 */
package ctrip.business.cityselectorv2.base.business.section

import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseDelegateAdapter
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

open class BaseCsAdapter : BaseDelegateAdapter() {
    override fun getItemViewType(position: Int): Int {
        // Every item must be a CitySelectorCityModel or this cast throws. A null type falls back
        // to CityDefault's value.
        val type = (items[position] as CitySelectorCityModel).type
        return (type ?: CitySelectorCityModel.Type.CityDefault).value
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(position: Int, model: CitySelectorCityModel) {
        items[position] = model
        notifyItemChanged(position)
    }

    open fun onBind(model: CitySelectorSectionModel) {
        items.clear()
        items.addAll(model.cityList ?: arrayListOf())
        notifyDataSetChanged()
    }
}
