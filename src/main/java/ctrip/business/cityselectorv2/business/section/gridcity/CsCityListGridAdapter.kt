/*
 * Supplies the city cells for a grid section. onBind copies the model's city list into items and
 * then applies the fold state. Folding caps the reported item count and never removes items. As
 * the fold adapter it recomputes that cap whenever folding toggles. As the clear adapter it either
 * shrinks the section to its leading location city or removes the whole section, then reports the
 * click. Two delegates map the default and location-city types to grid cell widgets.
 */
package ctrip.business.cityselectorv2.business.section.gridcity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ctrip.business.cityselectorv2.base.business.city.BaseCsCityHolderDelegate
import ctrip.business.cityselectorv2.base.business.section.BaseCsAdapter
import ctrip.business.cityselectorv2.base.business.section.CsSectionContext
import ctrip.business.cityselectorv2.business.section.common.widget.clear.ICsClearAdapter
import ctrip.business.cityselectorv2.business.section.common.widget.fold.ICsFoldAdapter
import ctrip.business.cityselectorv2.business.section.gridcity.widget.CsGridCityWidget
import ctrip.business.cityselectorv2.business.section.gridcity.widget.CsGridLocationCityWidget
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

internal class CsCityListGridAdapter(private val sectionContext: CsSectionContext) : BaseCsAdapter(), ICsFoldAdapter, ICsClearAdapter {
    /**
     * Take 10 cities, cityRowCountWhenFold of 2 and a span of 3. Folded, min(10, 6) = 6 cells
     * show; unfolded, all 10 show. With no current model the count drops to 0 and the method
     * returns without notifying.
     */
    override fun setIsFold(isFold: Boolean) {
        val cityCount: Int
        val model = sectionContext.currentModel
        if (model == null) {
            itemCount = 0
            return
        } else {
            cityCount = if (isFold) {
                minOf(items.size, model.foldModel.cityRowCountWhenFold * CsSectionGridCityWidget.SPAN_COUNT)
            } else {
                items.size
            }
            itemCount = cityCount
        }
        notifyDataSetChanged()
    }

    override fun onBind(model: CitySelectorSectionModel) {
        items.clear()
        items.addAll(model.cityList ?: arrayListOf())
        // A model without a foldModel is treated as unfolded.
        setIsFold(model.foldModel?.isFold ?: false)
    }

    /**
     * There are three outcomes. If the only item is a location city, the method returns at once
     * and reports nothing. If a location city leads other items, the list is cut down to that city
     * and the section is rebound. Otherwise the whole section is removed at the holder's adapter
     * position.
     */
    override fun onClear(sectionmodel: CitySelectorSectionModel) {
        val selectedCity = mutableListOf<CitySelectorCityModel>()
        if (items.isNotEmpty()) {
            val locationCity = items[0].takeIf {
                getItemViewType(0) == CitySelectorCityModel.Type.InnerCityLocation.value
            }
            if (locationCity != null && items.size == 1) {
                return
            }
            if (locationCity != null) {
                selectedCity += locationCity as CitySelectorCityModel
            }
        }
        if (selectedCity.isEmpty()) {
            val adapterPosition = sectionContext.viewHolder.adapterPosition
            // With no adapter position there is nothing to remove, so the method returns and skips
            // the clear callback.
            if (adapterPosition == -1) {
                return
            }
            sectionContext.sectionAdapter?.remove(adapterPosition)
        } else {
            val model = sectionContext.currentModel
                    ?: return
            // This replaces the city list on the context's current model, not on the sectionmodel
            // argument, and then rebinds the section.
            model.cityList = selectedCity
            sectionContext.onBind(model)
        }
        sectionContext.citySelectorContext.callbackService.onClickClearBtn(sectionmodel)
    }

    override fun getItemCount(): Int {
        // The method returns the fold-capped count rather than items.size, so a folded grid hides
        // its trailing cells.
        return itemCount
    }

    private var itemCount = 0
    override val spanCount get() = CsSectionGridCityWidget.SPAN_COUNT

    init {

        addDelegate(CitySelectorCityModel.Type.CityDefault.value, object : BaseCsCityHolderDelegate() {
            override fun onCreateView(context: Context): View {
                return CsGridCityWidget(context).apply {
                    // A cell fills the width of its grid column and wraps its height.
                    layoutParams = ViewGroup.LayoutParams(-1, -2)
                }
            }

        })
        addDelegate(CitySelectorCityModel.Type.InnerCityLocation.value, object : BaseCsCityHolderDelegate() {
            override fun onCreateView(context: Context): View {
                return CsGridLocationCityWidget(context).apply {
                    layoutParams = ViewGroup.LayoutParams(-1, -2)
                }
            }

        })
    }
}
