/*
 * Renders one section model of a multi-type list as a CityLinearLayoutWidget, which is a title
 * header above a nested city list. Every widget this delegate creates gets the same
 * RecycledViewPool, so city rows scrolled away in one section's inner list can be reused by
 * another section.
 */
package ctrip.business.cityselector.dialog.business.city.linearlayout

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.ui.recyclerview.adapter.BaseItemViewDelegate
import ctrip.business.cityselector.dialog.data.bean.CTCitySelectorDialogSectionModel

class CityLinearLayoutDeletege :
    BaseItemViewDelegate<CTCitySelectorDialogSectionModel, CityLinearLayoutDeletege.ViewHolder>() {

    /**
     * Each inner list uses CityLinearLayoutAdapter with its default view type, so their item
     * holders are interchangeable within this one pool.
     */
    private val cityListRecycledViewPool = RecyclerView.RecycledViewPool()

    class ViewHolder(val widget: CityLinearLayoutWidget) : RecyclerView.ViewHolder(widget)

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val widget = CityLinearLayoutWidget(context, cityListRecycledViewPool).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return ViewHolder(widget)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: CTCitySelectorDialogSectionModel,
        position: Int
    ) {
        // Rebinding replaces the inner list wholesale with this section's cities.
        holder.widget.setData(item)
    }
}
