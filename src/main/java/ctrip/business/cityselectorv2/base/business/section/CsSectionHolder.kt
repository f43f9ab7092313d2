/*
 * Forwards bind and recycle to the CsSectionContext of its item view. It works only for views
 * built with that context, as BaseCsSectionHolderDelegate builds them.
 */
package ctrip.business.cityselectorv2.base.business.section

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ctrip.business.cityselectorv2.data.bean.CitySelectorSectionModel

class CsSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun onBind(model: CitySelectorSectionModel) {
        itemView.context.turnSectionContext().onBind(model)
    }

    fun onRecycled() {
        val context = itemView.context
        context.turnSectionContext().onRecycled(itemView)
    }
}
