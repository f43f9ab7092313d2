/*
 * Base adapter delegate for city rows. Each row view is built with a fresh CsCityContext that
 * wraps the section context. The new holder and the adapter are then stored back into that
 * context, so later bind and recycle calls can reach them.
 */
package ctrip.business.cityselectorv2.base.business.city

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseItemViewDelegate
import ctrip.business.cityselectorv2.base.business.section.BaseCsAdapter
import ctrip.business.cityselectorv2.base.business.section.turnSectionContext
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel

abstract class BaseCsCityHolderDelegate : BaseItemViewDelegate<CitySelectorCityModel, CsCityHolder>() {

    abstract fun onCreateView(context: Context): View

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): CsCityHolder {
        val cityContext = CsCityContext(context.turnSectionContext())
        // Subclasses must build their view from the context they are given, because CsCityHolder's
        // constructor casts the view's context back to CsCityContext.
        val res = CsCityHolder(onCreateView(cityContext))
        // viewHolder can only be set once the holder exists, and CsCityContext.onBind reads
        // viewHolder.itemView.
        cityContext.viewHolder = res
        cityContext.cityAdapter = adapter as BaseCsAdapter
        return res
    }

    override fun onBindViewHolder(holder: CsCityHolder, item: CitySelectorCityModel, position: Int) {
        holder.onBind(item)
    }

    override fun onViewRecycled(holder: CsCityHolder) {
        holder.onRecycled()
        // The row's own recycle cleanup runs before the base delegate's handling.
        super.onViewRecycled(holder)
    }
}
