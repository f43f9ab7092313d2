/*
 * A ViewHolder that takes its CsCityContext from the item view's context and hands binding and
 * recycling on to it.
 */
package ctrip.business.cityselectorv2.base.business.city

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel

class CsCityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val context = itemView.context.turnCityContext()
    init {
        // Runs once per holder, so any click listener is set once and is not set again on each
        // bind.
        context.attachHolder(this)
    }

    fun onBind(model: CitySelectorCityModel) {
        context.onBind(model)
    }

    fun onRecycled() {
        context.onRecycled(itemView)
    }
}
