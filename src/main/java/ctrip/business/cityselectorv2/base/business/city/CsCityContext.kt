/*
 * A per-row Context that each city item view is created with. It links the row to its section
 * context, holder, adapter and the shared CitySelectorCommonData. Building the holder calls
 * attachHolder, and bind and recycle then pass the current model to the view. The view must
 * implement ICityWidget for onBind to work.
 */
package ctrip.business.cityselectorv2.base.business.city

import android.view.View
import ctrip.base.ui.base.context.BasePureContext
import ctrip.business.cityselectorv2.base.business.root.CitySelectorCommonData
import ctrip.business.cityselectorv2.base.business.section.BaseCsAdapter
import ctrip.business.cityselectorv2.base.business.section.CsSectionContext
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel

class CsCityContext(val sectionContext: CsSectionContext) : BasePureContext(sectionContext) {
    lateinit var viewHolder: CsCityHolder

    val commonData: CitySelectorCommonData
        get() = sectionContext.citySelectorContext.commonData

    var currentModel: CitySelectorCityModel? = null
        private set

    fun attachHolder(holder: CsCityHolder) {
        // A click listener is set only when the view is an ICityWidget that opts in. The click
        // passes this context, so the callback can read currentModel for the tapped row.
        if (holder.itemView is ICityWidget && (holder.itemView as ICityWidget).useCommmonClick()) {
            holder.itemView.setOnClickListener {
                sectionContext.citySelectorContext.callbackService.onSelectedCity(this)
            }
        }
    }

    var cityAdapter: BaseCsAdapter? = null

    fun onBind(model: CitySelectorCityModel) {
        currentModel = model
        (viewHolder.itemView as ICityWidget).onBind(currentModel!!)
    }

    /**
     * Clears currentModel, so a recycled row holds no model until it is bound again.
     */
    fun onRecycled(itemView: View) {
        if (itemView is ICityWidget) {
            itemView.onRecycled()
        }

        if (currentModel == null) {
            return
        }

        this.currentModel = null
    }
}
