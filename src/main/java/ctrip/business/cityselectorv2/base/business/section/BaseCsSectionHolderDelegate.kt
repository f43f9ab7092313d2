/*
 * Item delegate for whole sections. Each new holder gets its own CsSectionContext wrapping the
 * selector context, and subclasses build the section view with it. Bind and recycle calls go to
 * the holder, which reaches the widget through that context.
 */
package ctrip.business.cityselectorv2.base.business.section

import android.content.Context
import android.view.View
import android.view.ViewGroup

import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseItemViewDelegate
import ctrip.business.cityselectorv2.base.business.root.turnCitySelectorContext
import ctrip.business.cityselectorv2.business.section.common.widget.list.CsSectionAdapter
import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

abstract class BaseCsSectionHolderDelegate :
    BaseItemViewDelegate<CitySelectorSectionModel, CsSectionHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): CsSectionHolder {
        val sectionContext = CsSectionContext(context.turnCitySelectorContext())
        // onCreateView runs before viewHolder and sectionAdapter are set, so a subclass must not
        // read them while building its view.
        val sectionHolder = CsSectionHolder(onCreateView(sectionContext))
        sectionContext.viewHolder = sectionHolder
        // The delegate has to be registered with a CsSectionAdapter or this cast throws.
        sectionContext.sectionAdapter = adapter as CsSectionAdapter
        return sectionHolder
    }

    override fun onBindViewHolder(
        holder: CsSectionHolder, item: CitySelectorSectionModel, position: Int
    ) {
        holder.onBind(item)
    }

    abstract fun onCreateView(context: Context): View

    override fun onViewRecycled(holder: CsSectionHolder) {
        holder.onRecycled()
        super.onViewRecycled(holder)
    }
}
