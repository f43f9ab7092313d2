/*
 * Per-section context that ties together a holder, its adapter and the bound model. It hands bind
 * and recycle calls to the item view, which must implement ISectionWidget.
 */
package ctrip.business.cityselectorv2.base.business.section

import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.base.ui.base.context.BasePureContext
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext
import ctrip.business.cityselectorv2.business.section.common.widget.list.CsSectionAdapter
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

class CsSectionContext(val citySelectorContext: CitySelectorContext) :
    BasePureContext(citySelectorContext) {
    /**
     * Set by BaseCsSectionHolderDelegate right after the view is created, so calling onBind before
     * that throws.
     */
    lateinit var viewHolder: CsSectionHolder
    var sectionAdapter: CsSectionAdapter? = null

    val fragmentActivity: FragmentActivity get() = citySelectorContext.fragmentActivity

    var currentModel: CitySelectorSectionModel? = null
        private set

    fun onBind(model: CitySelectorSectionModel) {
        currentModel = model
        (viewHolder.itemView as ISectionWidget).onBind(model)
    }

    fun onRecycled(itemView: View) {
        (itemView as ISectionWidget).onRecycled()
        // Cleared after the widget's recycle call, so currentModel is null whenever no model is
        // bound.
        currentModel = null
    }
}
